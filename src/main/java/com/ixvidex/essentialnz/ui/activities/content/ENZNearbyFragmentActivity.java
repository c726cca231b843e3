/*
 * Phone screen that hosts an ENZNearMeFragment created for one physical object, under the
 * map-navigation base that reads it through getContentFragment. When the fragment reports a
 * location-settings problem, onResolutionRequired starts the resolution flow with request code
 * 100. onActivityResult takes that code: an OK result does nothing more, and any other result
 * opens the no-location screen. A missing extra shows an error toast and finishes the activity.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.activities.ENZNoUserLocationFragmentActivity;
import com.ixvidex.essentialnz.ui.base.activities.ENZBasePhoneMapNavigationFragmentActivity;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;

public class ENZNearbyFragmentActivity extends ENZBasePhoneMapNavigationFragmentActivity
        implements ENZNearMeFragment.FragmentListener {

    public static Intent start(Activity activity, ENZPhysicalObject listing) {
        Intent intent = new Intent(activity, ENZNearbyFragmentActivity.class);
        // The object must also be Parcelable for this cast; the key matches the one onCreate
        // reads.
        intent.putExtra("listing", (Parcelable) listing);
        activity.startActivity(intent);
        return intent;
    }

    /**
     * Stays null when the extra was missing; otherwise it holds the created or restored fragment.
     */
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZPhysicalObject listing = (ENZPhysicalObject) getIntent().getParcelableExtra("listing");

        if (listing == null) {
            Toast.makeText(this, R.string.error_viewing_listing, Toast.LENGTH_LONG).show();
            finish();
        } else {
            fragment = null;
            if (savedInstanceState == null) {
                fragment = ENZNearMeFragment.newInstanceForListing(listing);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                transaction.replace(R.id.content_fragment, fragment);
                transaction.commit();
            } else {
                fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code that onResolutionRequired passes; results for it are handled
        // here and never reach super.
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // On OK nothing else is done here.
                    break;
                default:
                    // The user didn't want to share their location.
                    ENZNoUserLocationFragmentActivity.start(this);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public final Fragment getContentFragment() {
        return fragment;
    }

    /**
     * Called through ENZNearMeFragment.FragmentListener when location settings need the user's
     * action.
     */
    @Override
    public final void onResolutionRequired(ResolvableApiException exception) {
        try {
            // Let the user resolve the location settings problem.
            exception.startResolutionForResult(this, 100);
        } catch (IntentSender.SendIntentException sendEx) {
            // If the resolution can't be started, the user is sent to the same no-location screen
            // as when declining.
            Log.e("ENZNearbyFragmentActivi", "exception resolving location settings", sendEx);
            ENZNoUserLocationFragmentActivity.start(this);
        }
    }

}
