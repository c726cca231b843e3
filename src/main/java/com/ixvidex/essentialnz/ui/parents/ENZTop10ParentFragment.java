/*
 * Parent container for the top 10 list. It only overrides createListFragment to return a new
 * ENZTop10Fragment, and the rest comes from ENZParentFragment.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.support.v4.app.Fragment;

import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment;

public class ENZTop10ParentFragment extends ENZParentFragment {

    public ENZTop10ParentFragment() {
        super();
    }

    public static ENZTop10ParentFragment newInstance() {
        return new ENZTop10ParentFragment();
    }

    @Override
    public final Fragment createListFragment() {
        return ENZTop10Fragment.newInstance();
    }

}
