/*
 * Shows an ENZRegionActivityFragment for one region, built from a parcelled ENZRegion extra, with
 * the region label as the title. The start helper can attach a shared-element transition on a
 * given view. onCreate doesn't postpone the enter transition, and Up uses a plain finish. A
 * missing extra shows a long error toast and finishes.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseContentFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment;

public class ENZRegionActivityFragmentActivity extends ENZBaseContentFragmentActivity {

    public static Intent start(Activity activity, ENZRegion region, View view) {
        Intent intent = new Intent(activity, ENZRegionActivityFragmentActivity.class);
        // The cast needs ENZRegion to be Parcelable; onCreate reads it back under "region".
        intent.putExtra("region", (Parcelable) region);

        Bundle activityOptions = null;
        // A null view gives null options, and the activity starts without a shared-element
        // transition.
        ActivityOptionsCompat options = view != null ?
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "previewImage") : null;

        if (options != null)
            activityOptions = options.toBundle();

        ActivityCompat.startActivity(activity, intent, activityOptions);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZRegion region = getIntent().getParcelableExtra("region");

        if (region == null) {
            // The toast outlives the activity, so the user still sees why the screen closed.
            Toast.makeText(this, R.string.error_viewing_listing, Toast.LENGTH_LONG).show();
            finish();
        } else {
            setTitle(region.getLabel());
            // Replace runs only on a first create; on recreation the restored fragment is kept.
            if (savedInstanceState == null) {
                ENZRegionActivityFragment fragment = ENZRegionActivityFragment.newInstance(region);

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
                // A plain finish, unlike finishAfterTransition in the article and listing screens,
                // so Up doesn't run the shared-element return transition.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
