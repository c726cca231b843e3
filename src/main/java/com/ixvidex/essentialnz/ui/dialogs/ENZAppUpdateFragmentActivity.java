/*
 * Host activity for the app-update fragment. startUpdate launches it with the offered version as
 * an int extra, and onCreate reads that extra back. The activity then serves the version, and
 * finish() as close, to the fragment through FragmentListener.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;

/**
 * This activity is used to display the new app version release dialog.
 */
public class ENZAppUpdateFragmentActivity extends FragmentActivity implements ENZAppUpdateFragment.FragmentListener {

    // The extras used
    private static final String EXTRA_APP_VERSION = "extra_app_version";

    // The member variables
    private int appVersion;

    /**
     * Start the update dialog.
     */
    public static Intent startUpdate(Activity activity, int appVersion) {
        // Launches the activity from the caller and returns the same intent, which carries the
        // version under EXTRA_APP_VERSION.
        Intent intent = new Intent(activity, ENZAppUpdateFragmentActivity.class)
            .putExtra(EXTRA_APP_VERSION, appVersion);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);
        // Bundle.getInt returns 0 when the key is absent from a non-null bundle.
        appVersion = getIntent().getExtras().getInt(EXTRA_APP_VERSION);
    }

    @Override
    public final int getAppVersion() {
        return appVersion;
    }

    @Override
    public final void close() {
        finish();
    }
}
