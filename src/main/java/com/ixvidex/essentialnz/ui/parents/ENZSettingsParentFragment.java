/*
 * Parent container for settings. Its only specialisation is to supply a new ENZSettingsFragment
 * through createListFragment, and the rest of its behaviour comes from ENZParentFragment.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.support.v4.app.Fragment;

import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.settings.ENZSettingsFragment;

public class ENZSettingsParentFragment extends ENZParentFragment {

    public ENZSettingsParentFragment() {
        super();
    }

    public static ENZSettingsParentFragment newInstance() {
        return new ENZSettingsParentFragment();
    }

    @Override
    public final Fragment createListFragment() {
        return ENZSettingsFragment.newInstance();
    }

}
