/*
 * Sign-in screen. onCreate builds a GoogleApiClient for the Credentials API that is tied to this
 * activity's lifecycle. When the sign-in fragment reports its view ready, onSignInViewReady opens
 * the credential hint picker for Google accounts identified by email, with request code 2.
 * onActivityResult forwards each result to the hosted fragment and then, for codes 2 and 3, reads
 * the chosen Credential and prefills its id as the email if the sign-in fragment is still
 * attached. Signing in or pressing Up finishes the activity, and the connection callbacks only
 * log.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity;
import com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment;

/**
 * To sign in
 */
public class ENZSignInFragmentActivity extends ENZBaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ENZSignInFragment.FragmentListener, ENZSignInFragment.ProvideSignInHintInterface {

    /**
     * Log tag used for every message in this activity.
     */
    private static final String TAG = "ENZSignInActivity";

    public static Intent start(final Activity activity) {
        final Intent intent = new Intent(activity, ENZSignInFragmentActivity.class);
        activity.startActivity(intent);
        return intent;
    }

    /**
     * Set in onCreate and read by onSignInViewReady to build the hint picker intent.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // enableAutoManage(this, this) ties connecting and disconnecting to this activity's
        // lifecycle, with the activity as the failure listener, so the code makes no manual
        // connect calls.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Pass on the activity result to the fragment
        super.onActivityResult(requestCode, resultCode, data);
        // The hosted fragment receives every result, including codes that this method also handles
        // below.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Code 2 is the hint picker request started in onSignInViewReady. Code 3 gets the same
        // handling, though this class starts only code 2.
        switch (requestCode) {
            case 2:
            case 3:
                // On RESULT_OK the data is expected to carry the Credential under EXTRA_KEY; a
                // cancel or any other result only logs.
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);
                    if (frag instanceof ENZSignInFragment) {
                        // Prefills only when the container holds the sign-in fragment and it is
                        // attached, so a result that arrives after it is removed is ignored.
                        if (frag.isAdded()) {
                            ((ENZSignInFragment) frag).prefillEmail(credential.getId());
                        }
                    }
                } else {
                    Log.e(TAG, "Credential Read: NOT OK");
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up closes the activity; any other item goes to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public final void onSignedIn() {
        // A completed sign-in ends the screen.
        finish();
    }

    // region - ENZSignInFragment.ProvideSignInHintInterface

    @Override
    public final void onSignInViewReady() {
        // Prompt the user for a credential for sign in hints
        HintRequest.Builder builder = new HintRequest.Builder();
        CredentialPickerConfig.Builder pickerConfigBuilder = new CredentialPickerConfig.Builder();
        // Adds a cancel button to the picker; cancelling returns a result other than RESULT_OK,
        // which onActivityResult only logs.
        pickerConfigBuilder.setShowCancelButton(true);
        HintRequest.Builder hintRequestBuilder = builder.setHintPickerConfig(pickerConfigBuilder.build());
        hintRequestBuilder.setEmailAddressIdentifierSupported(true);
        // Limits the hints to Google accounts, using the account type string that the Credentials
        // API uses for them.
        hintRequestBuilder.setAccountTypes("https://accounts.google.com");
        HintRequest hintRequest = hintRequestBuilder.build();

        // Needs googleApiClient from onCreate, so it must run after onCreate.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);

        try {
            // Request code 2 matches the case in onActivityResult. The call passes no fill-in
            // intent and zero flags.
            startIntentSenderForResult(intent.getIntentSender(),
                    2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Could not start hint picker Intent", e);
        }
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        // Connection events only log here; the hint request does not wait for onConnected.
        Log.d(TAG, "onConnected");
    }

    @Override
    public final void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended:" + i);
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Registered through enableAutoManage; it only logs the failure and takes no other action.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    // endregion

}
