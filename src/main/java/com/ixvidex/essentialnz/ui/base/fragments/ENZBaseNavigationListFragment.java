/*
 * Gives list fragments the same listener resolution as ENZBaseNavigationFragment: each listener
 * comes from the parent fragment if it implements the interface, otherwise from the host activity,
 * and stays null if neither does.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.os.Bundle;

import com.ixvidex.essentialnz.utils.ENZListeners;

public abstract class ENZBaseNavigationListFragment extends ENZBaseListFragment {

    //region Fields - protected
    protected ENZListeners.NavigationListener navigationListener;
    protected ENZListeners.TransitionListener transitionListener;
    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getHostActivity comes from ENZBaseListFragment, so a nested list fragment falls back to
        // its parent's activity.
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
