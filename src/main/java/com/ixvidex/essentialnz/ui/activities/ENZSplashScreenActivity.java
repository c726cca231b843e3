/*
 * Shows a splash layout, checks that Google Play services are usable each time it resumes, and
 * then starts a phone or tablet home activity after a delay before finishing itself. If the check
 * returns missing, update-required, disabled or invalid, a non-cancelable Play services error
 * dialog is shown instead. Its result arrives in onActivityResult, which adds a non-cancelable
 * text dialog if the services are still unavailable. Any event from that text dialog finishes the
 * activity through onDialogEvent. onResume posts the launch runnable on the shared handler and
 * onPause removes it, so leaving the screen before the delay runs out cancels the hand-off.
 * onResume starts the analytics session and onPause ends it.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;

import nz.co.meldavia.android.widget.dialog.JSADialog;
import nz.co.meldavia.android.widget.dialog.JSATextDialog;

public class ENZSplashScreenActivity extends FragmentActivity
        implements JSADialog.DialogFragmentEventListener {

    /**
     * Request code given to the Play services error dialog and matched again in onActivityResult.
     */
    private static final int REQUEST_GOT_PLAY_SERVICES = 999;
    /**
     * Read once in onCreate from a boolean resource; it decides the portrait lock and which home
     * activity the launch runnable starts.
     */
    private boolean dualPane;
    /**
     * A Handler built without a looper binds to the looper of the thread that creates it, so the
     * posted launch runs on the activity's main thread.
     */
    Handler handler = new Handler();
    /**
     * Kept in a field so onPause can remove the same runnable that onResume posted.
     */
    Runnable launchRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.splashscreen);

        dualPane = getResources().getBoolean(R.bool.dual_pane);
        // Single-pane devices are locked to portrait; dual-pane devices keep their default
        // orientation.
        if (!dualPane) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ENZApplication.getAnalyticsTracker().onAppLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean googlePlaySatisfied = false;
        // While the error fragment added in onActivityResult is present, the availability check is
        // skipped and the launch is held back until that dialog is dismissed.
        if (getSupportFragmentManager().findFragmentByTag("playServicesError") == null) {
            int googlePlayResponse = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // Only the four listed results raise the error dialog; every other result, success
            // included, counts as satisfied and lets the launch go ahead.
            switch (googlePlayResponse) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    Dialog playServicesDialog = GooglePlayServicesUtil.getErrorDialog(
                            googlePlayResponse, this, REQUEST_GOT_PLAY_SERVICES);
                    // Back presses and outside taps can't dismiss it; the outcome of its
                    // resolution flow comes back through onActivityResult with
                    // REQUEST_GOT_PLAY_SERVICES.
                    playServicesDialog.setCancelable(false);
                    playServicesDialog.show();
                    break;
                default:
                    googlePlaySatisfied = true;
                    break;
            }
        }

        if (googlePlaySatisfied){
            ENZApplication.getAnalyticsTracker().onActivityResumed(this);
            ENZApplication.getAnalyticsTracker().startSession();

            // A launch that carries intent data starts the home activity at once (0 ms); a plain
            // launch keeps the splash on screen for 1000 ms.
            long delay = (getIntent().getData() != null) ? 0 : 1000;

            launchRunnable = new Runnable() {
                @Override
                public void run() {
                    Uri data = getIntent().getData();
                    String action = getIntent().getAction();
                    // 0x100000 equals 1048576, so this test is true exactly when that single flag
                    // bit is set. In that case the data is dropped and only the action is
                    // forwarded.
                    boolean fromHistory = (getIntent().getFlags() & 0x100000) == 1048576;
                    data = fromHistory ? null : data;
                    if (ENZApplication.isDebugMode()) {
                        Log.d("tag", "startHomeActivity fromHistory: " + fromHistory);
                    }
                    if (dualPane) {
                        ENZTabletHomeFragmentActivity.startWithData(ENZSplashScreenActivity.this, data, action);
                    } else {
                        ENZPhoneHomeFragmentActivity.startWithData(ENZSplashScreenActivity.this, data, action);
                    }
                    getIntent().setData(null);
                    // Finishing here removes the splash from the task, so back navigation from the
                    // home activity doesn't return to it.
                    finish();
                }
            };

            handler.postDelayed(launchRunnable, delay);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing within the delay cancels the pending launch, so the home activity is never
        // started from the background; the next onResume posts a new runnable.
        handler.removeCallbacks(launchRunnable);
        ENZApplication.getAnalyticsTracker().endSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GOT_PLAY_SERVICES:
                // onActivityResult runs before onResume, so on success nothing is added here and
                // the following onResume repeats the check and posts the launch.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                    JSATextDialog.DialogFragment fragment = JSATextDialog.DialogFragment.newInstance(
                            getString(R.string.sorry),
                            getString(R.string.you_must_install_or_update_google_play_services_to_use_this_app_)
                    );
                    // 101 is the id that onDialogEvent matches before it finishes the activity.
                    fragment.setDialogId(101);
                    fragment.setCancelable(false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The tag has the same value as the literal that onResume looks up, so while
                    // this fragment exists, onResume skips the check and posts no launch.
                    transaction.add(fragment, PLAY_SERVICES_ERROR);
                    // State may already be saved when onActivityResult runs, and a plain commit
                    // would throw at that point.
                    transaction.commitAllowingStateLoss();
                }
                break;
        }

    }

    private static final String PLAY_SERVICES_ERROR = "playServicesError";
    @Override
    public final void onDialogEvent(int requestCode, JSADialog.DialogEvent event) {
        switch (requestCode) {
            case 101:
                finish();
                break;
        }
    }

}
