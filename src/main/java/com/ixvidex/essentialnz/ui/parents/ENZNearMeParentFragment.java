/*
 * Parent container that supplies a new ENZNearMeFragment as its list content. Its title comes from
 * that child when possible, with the near_me string resource as the fallback.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.support.v4.app.Fragment;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;

public class ENZNearMeParentFragment extends ENZParentFragment {

    public ENZNearMeParentFragment() {
        super();
    }

    public static ENZNearMeParentFragment newInstance() {
        return new ENZNearMeParentFragment();
    }

    @Override
    public final Fragment createListFragment() {
        return ENZNearMeFragment.newInstance();
    }

    public final String getTitle() {
        // The title is built by the list fragment when it is an ENZNearMeFragment. If listFragment
        // is null or of another type, the fixed near_me string is returned.
        if(listFragment != null && listFragment instanceof ENZNearMeFragment) {
            return ((ENZNearMeFragment)listFragment).buildTitle();
        }
        return getString(R.string.near_me);
    }

}
