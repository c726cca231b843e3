/*
 * Shows one itinerary in a single content fragment built from a parcelled ENZItinerary extra. If
 * the extra is missing, a long error toast appears and the activity finishes without adding a
 * fragment. Up finishes the activity rather than navigating to a parent screen.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseContentFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZItineraryFragment;

public class ENZItineraryFragmentActivity extends ENZBaseContentFragmentActivity {

    public static Intent start(Activity activity, ENZItinerary itinerary) {
        Intent intent = new Intent(activity, ENZItineraryFragmentActivity.class);
        // The key must match the one onCreate reads, and the cast needs the itinerary to be
        // Parcelable.
        intent.putExtra("itinerary", (Parcelable) itinerary);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZItinerary itinerary = getIntent().getParcelableExtra("itinerary");


        if (itinerary == null) {
            // The toast outlives the activity, so the user still sees why the screen closed.
            Toast.makeText(this, R.string.error_viewing_listing, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The title is set on every create, recreation included, while the fragment is added
            // only on the first.
            setTitle(itinerary.getLabel());
            // Replace runs only on a first create; on recreation the restored fragment is kept.
            if (savedInstanceState == null) {
                ENZItineraryFragment fragment = ENZItineraryFragment.newInstance(itinerary);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_fragment, fragment);
                transaction.commit();
            }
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

}
