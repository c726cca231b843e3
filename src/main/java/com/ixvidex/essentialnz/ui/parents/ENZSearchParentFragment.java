/*
 * Parent container for search that can carry an optional deep-link id. newInstance stores the id
 * in the arguments bundle, onCreate reads it back into a field, and createListFragment passes it
 * to ENZSearchFragment.newInstance. It also implements the destination-view and search listener
 * interfaces.
 */
package com.ixvidex.essentialnz.ui.parents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.ui.search.ENZSearchFragment;

public class ENZSearchParentFragment extends ENZParentFragment implements
        ENZDestinationViewFragment.FragmentListener,
        ENZSearchFragment.FragmentListener {

    /**
     * Stays null unless a non-empty id was given to newInstance.
     */
    private String deepLinkOid;

    public ENZSearchParentFragment() {
        super();
    }

    public static ENZSearchParentFragment newInstance(String deepLinkOid) {
        ENZSearchParentFragment fragment = new ENZSearchParentFragment();

        Bundle args = new Bundle();

        // Null or empty ids are left out of the bundle. For example, newInstance("") yields empty
        // arguments, and deepLinkOid then stays null.
        if (!TextUtils.isEmpty(deepLinkOid)) {
            args.putString("EXTRA_DEEP_LINK_OID", deepLinkOid);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read from arguments, which the framework restores, so it is available again
        // after the fragment is re-created.
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_DEEP_LINK_OID")) {
                deepLinkOid = getArguments().getString("EXTRA_DEEP_LINK_OID");
            }
        }
    }

    @Override
    public final Fragment createListFragment() {
        // Passes whatever deepLinkOid holds at call time, which is null when no id was supplied.
        return ENZSearchFragment.newInstance(deepLinkOid);
    }

}
