/*
 * Shows one listing in a single content fragment, built either from a parcelled ENZListing or from
 * an id and image URL. Only the id-based start can attach a shared-element transition on a
 * "previewImage" view. onCreate postpones the enter transition on both paths, and Up leaves
 * through finishAfterTransition.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseContentFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZListingFragment;

public class ENZListingFragmentActivity extends ENZBaseContentFragmentActivity {

    /**
     * The options stay null, so this path never attaches a shared-element transition.
     */
    public static Intent start(Activity activity, ENZListing listing) {
        Intent intent = new Intent(activity, ENZListingFragmentActivity.class);
        intent.putExtra("listing", (Parcelable) listing);

        Bundle activityOptions = null;

        ActivityCompat.startActivity(activity, intent, activityOptions);
        return intent;
    }

    /**
     * onCreate uses these extras only when the "listing" extra is absent.
     */
    public static Intent start(Activity activity, String id, String imageUrl, @Nullable View previewImage) {
        Intent intent = new Intent(activity, ENZListingFragmentActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_image_url", imageUrl);

        Bundle activityOptions = null;
        ActivityOptionsCompat options = previewImage != null ?
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, previewImage, "previewImage") : null;

        if (options != null)
            activityOptions = options.toBundle();

        ActivityCompat.startActivity(activity, intent, activityOptions);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZListingFragment fragment;
        ENZListing listing = getIntent().getParcelableExtra("listing");
        // On the id path no title is set here.
        if (listing == null) {
            String id = getIntent().getStringExtra("extra_id");
            String imageUrl = getIntent().getStringExtra("extra_image_url");
            // The fragment is built on every create but added only on the first; after recreation
            // this instance goes unused.
            fragment = ENZListingFragment.newInstance(id, imageUrl);
        } else {
            fragment = ENZListingFragment.newInstance(listing);
            setTitle(listing.getLabel());
        }

        // Postponed on both start paths; the enter transition waits until
        // startPostponedEnterTransition is called.
        ActivityCompat.postponeEnterTransition(this);

        // Replace runs only on a first create; on recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // On platforms without activity transitions the compat call falls back to a plain
                // finish.
                ActivityCompat.finishAfterTransition(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
