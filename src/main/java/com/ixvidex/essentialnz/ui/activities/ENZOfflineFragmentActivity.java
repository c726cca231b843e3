/*
 * Offline screen launched through start(). It closes when its fragment confirms and also whenever
 * it stops, so it never stays in the back stack once the user leaves it.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.offline.ENZOfflineFragment;

/**
 * Fragment activity shown offline
 */
public class ENZOfflineFragmentActivity
    extends FragmentActivity
    implements ENZOfflineFragment.FragmentListener
{
    public static Intent start(final Activity activity) {
        final Intent intent = new Intent(activity, ENZOfflineFragmentActivity.class);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_activity);
    }

    @Override
    public final void onConfirm() {
        finish();
    }

    /**
     * Finishing in onStop means that leaving the screen, for example with Home, removes it, and
     * returning to the app does not show it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
