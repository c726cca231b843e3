/*
 * Resolves, once in onActivityCreated, which object handles navigation and transition requests:
 * the parent fragment if it implements the interface, otherwise the host activity. A field stays
 * null when neither one implements it.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.os.Bundle;

import com.ixvidex.essentialnz.utils.ENZListeners;

/**
 * Base fragment that takes its navigation and transition listeners from the parent fragment or the host activity.
 */
public abstract class ENZBaseNavigationFragment extends ENZBaseFragment {

    //region Fields - public
    public ENZListeners.NavigationListener navigationListener;
    public ENZListeners.TransitionListener transitionListener;
    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent is checked first, so a nested fragment reports to its container rather than
        // directly to the activity.
        if (getParentFragment() instanceof ENZListeners.NavigationListener)
            navigationListener = (ENZListeners.NavigationListener) getParentFragment();
        else if (getHostActivity() instanceof ENZListeners.NavigationListener)
            navigationListener = (ENZListeners.NavigationListener) getHostActivity();

        if (getParentFragment() instanceof ENZListeners.TransitionListener)
            transitionListener = (ENZListeners.TransitionListener) getParentFragment();
        else if (getHostActivity() instanceof ENZListeners.TransitionListener)
            transitionListener = (ENZListeners.TransitionListener) getHostActivity();
    }
    //endregion
}
