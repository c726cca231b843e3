/*
 * Parent container for the destinations list. Its only specialisations are to supply a new
 * ENZDestinationsFragment through createListFragment and to ignore ResolvableApiException
 * resolution requests. Everything else comes from ENZParentFragment.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.support.v4.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment;

public class ENZDestinationsParentFragment extends ENZParentFragment {

    public ENZDestinationsParentFragment() {
        super();
    }

    public static ENZDestinationsParentFragment newInstance() {
        return new ENZDestinationsParentFragment();
    }

    @Override
    public final Fragment createListFragment() {
        return ENZDestinationsFragment.newInstance();
    }

    /**
     * Resolution requests are dropped here, and no resolution flow is started from this parent.
     */
    @Override
    public final void onResolutionRequired(ResolvableApiException resolvable) {
        //do nothing
    }

}
