/*
 * Screen shown when there is no user location. start() launches it from the given activity and
 * returns the intent it sent, and the fragment's onConfirm callback closes the screen.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.nouserlocation.ENZNoUserLocationFragment;

/** Shown when there is no user location */
public class ENZNoUserLocationFragmentActivity
    extends FragmentActivity
    implements ENZNoUserLocationFragment.FragmentListener
{
    /**
     * The returned intent has already been passed to startActivity, so changing it afterwards does
     * not alter that launch.
     */
    public static Intent start(final Activity activity) {
        final Intent intent = new Intent(activity, ENZNoUserLocationFragmentActivity.class);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_user_location_activity);
    }

    @Override
    public final void onConfirm() {
        finish();
    }
}
