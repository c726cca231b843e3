/*
 * List-fragment base that carries the injected application model, the dual_pane flag read in
 * onCreate, and a host-activity lookup that goes through the parent fragment when the fragment is
 * nested.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import javax.inject.Inject;

import nz.co.braranex.android.ui.JDHDaggerListFragment;

public abstract class ENZBaseListFragment extends JDHDaggerListFragment {
    @Inject protected ENZApplicationModel mApplicationModel;
    protected boolean dualPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dualPane = getResources().getBoolean(R.bool.dual_pane);
    }

    protected final FragmentActivity getHostActivity() {
        return getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
    }
}
