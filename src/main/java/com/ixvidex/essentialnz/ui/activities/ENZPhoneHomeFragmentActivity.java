/*
 * Phone variant of the home activity. The factory methods start it with FLAG_ACTIVITY_CLEAR_TOP
 * and optional data and action, and the overrides supply the phone behaviour the base class calls.
 * The fragment back stack acts as the drawer lock: any entry locks it, and back then pops one
 * entry. The map toggle swaps visibility between the content_frame fragment and the map fragment
 * and keeps the icon in step: 0 while the map is hidden and 1 while it is shown.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment;

public class ENZPhoneHomeFragmentActivity extends ENZHomeFragmentActivity
{
    // region - Factory methods
    public static Intent startWithData(final Activity activity, final Uri data, final String action) {
        // With CLEAR_TOP, if an instance is already in the task, the activities above it are
        // cleared; start() passes null data and a null action for a plain launch.
        return launchIntent(activity, data, action);
    }

    public static Intent start(final Activity activity) {
        return launchIntent(activity, null, null);
    }
    // endregion

    private static Intent launchIntent(final Activity activity, final Uri data, final String action) {
        final Intent intent = new Intent(activity, ENZPhoneHomeFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(data);
        intent.setAction(action);
        activity.startActivity(intent);
        return intent;
    }

    // Behaviour on back button press.
    @Override
    protected final boolean isBackHandled() {
        final boolean handled;
        // Pops one entry and reports back as handled whenever the stack is non-empty; with an
        // empty stack it returns false and leaves back to the caller.
        if (isDrawerLocked()) {
            final FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            handled = true;
        }
        else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected final void hideMap() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment map = fragmentManager.findFragmentById(R.id.content_frame);
        // Shows the content fragment again before hiding the map fragment, so content stays
        // visible after the toggle.
        fragmentTransaction.show(map);
        // Allowing state loss lets the toggle run after state has been saved, but the change is
        // lost if the activity is then recreated.
        fragmentTransaction.commitAllowingStateLoss();
        hideMapFragment();
        setToggleMapIcon(0);
    }

    @Override
    protected final void showMap() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment map = fragmentManager.findFragmentById(R.id.content_frame);
        // Hides the content fragment under the map, the reverse of hideMap.
        fragmentTransaction.hide(map);
        fragmentTransaction.commitAllowingStateLoss();
        showMapFragment();
        setToggleMapIcon(1);
    }

    @Override
    protected final boolean isDrawerLocked() {
        final FragmentManager fm = getSupportFragmentManager();
        final int stackSize = fm.getBackStackEntryCount();
        // For example, one pushed fragment gives a size of 1, which locks the drawer; an empty
        // stack gives 0 and leaves it unlocked.
        return stackSize > 0;
    }

    @Override
    protected final Fragment createTop10Fragment() {
        return ENZTop10Fragment.newInstance();
    }

    @Override
    protected final void onFragmentChanged() {
        super.onFragmentChanged();
        // Keeps the icon consistent with hideMap and showMap after a fragment change: 0 while the
        // current fragment is visible, 1 otherwise.
        if (isCurrentFragmentVisible()) {
            setToggleMapIcon(0);
        }
        else {
            setToggleMapIcon(1);
        }
    }

}
