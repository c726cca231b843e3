/*
 * Phone screen that hosts an ENZIsiteFragment for one region, under the map-navigation base that
 * reaches the fragment through getContentFragment. The region comes in as a parcelled extra and
 * sets the title. Without the extra the activity finishes at once. Up finishes the activity.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.activities.ENZBasePhoneMapNavigationFragmentActivity;
import com.ixvidex.essentialnz.ui.isite.ENZIsiteFragment;

public class ENZIsiteFragmentActivity extends ENZBasePhoneMapNavigationFragmentActivity {

    public static Intent start(Activity activity, ENZRegion region) {
        Intent intent = new Intent(activity, ENZIsiteFragmentActivity.class);
        // The cast needs ENZRegion to be Parcelable; onCreate reads it back under "extra_region".
        intent.putExtra("extra_region", (Parcelable) region);
        activity.startActivity(intent);
        return intent;
    }

    private ENZIsiteFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZRegion region = getIntent().getParcelableExtra("extra_region");

        if (region == null) {
            // finish() doesn't return early from onCreate; with a null region the field stays null
            // and no fragment is added.
            finish();
        } else {
            setTitle(region.getLabel());

            FragmentManager fm = getSupportFragmentManager();

            // The field is kept for getContentFragment. On recreation it is the restored fragment.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                fragment = ENZIsiteFragment.newInstance(region);

                transaction.replace(R.id.content_fragment, fragment);
                transaction.commit();
            } else {
                fragment = (ENZIsiteFragment) fm.findFragmentById(R.id.content_fragment);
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

    @Override
    public final Fragment getContentFragment() {
        return fragment;
    }

}
