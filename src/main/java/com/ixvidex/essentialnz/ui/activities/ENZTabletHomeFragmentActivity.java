/*
 * Tablet home screen that sends the shared home behaviour of ENZHomeFragmentActivity through
 * whichever parent fragment is current. Back presses, the up button and the drawer-lock state all
 * depend on the child back stack of that fragment. Showing or hiding the map switches the parent's
 * list fragment off or on. The static helpers start the activity with CLEAR_TOP and an optional
 * data URI and action.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZTop10ParentFragment;

public class ENZTabletHomeFragmentActivity extends ENZHomeFragmentActivity {

    public static Intent startWithData(Activity activity, Uri data, String action){
        return startHome(activity, data, action);
    }

    public static Intent start(Activity activity){
        return startHome(activity, null, null);
    }

    private static Intent startHome(Activity activity, Uri data, String action) {
        Intent intent = new Intent(activity, ENZTabletHomeFragmentActivity.class);
        // If an instance already exists in the task, CLEAR_TOP finishes the activities above it
        // and hands this intent to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(data);
        intent.setAction(action);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up unwinds the child stack only while the drawer is locked closed; otherwise
                // control falls through to the default branch.
                boolean drawerLocked = drawerLayout.getDrawerLockMode(drawerView) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
                if (drawerLocked) {
                    ENZParentFragment fragment = getCurrentParentFragment();
                    fragment.trackBackNavigation(true);
                    // Popping with a null name and the inclusive flag unwinds the whole child
                    // stack to its root.
                    fragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }

            // Reached for every other item and, by fall-through, for home when the drawer isn't
            // locked closed.
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected final boolean isBackHandled() {
        boolean result = false;
        ENZParentFragment fragment = getCurrentParentFragment();
        // Each back press pops one child entry; returning false leaves the press to the caller.
        if (fragment.hasBackStackEntries()) {
            fragment.trackBackNavigation(true);
            fragment.getChildFragmentManager().popBackStack();
            result = true;
        }
        return result;
    }

    @Override
    protected final void showMap() {
        getCurrentParentFragment().hideListFragment();
        mapFragment.refreshMap();
    }

    @Override
    protected final void hideMap() {
        getCurrentParentFragment().showListFragment();
    }

    @Override
    protected final boolean isDrawerLocked() {
        // The drawer counts as locked whenever the current parent has child back stack entries,
        // which is also when isBackHandled pops instead of declining.
        return getCurrentParentFragment().hasBackStackEntries();
    }

    @Override
    protected final Fragment createTop10Fragment() {
        return ENZTop10ParentFragment.newInstance();
    }
}
