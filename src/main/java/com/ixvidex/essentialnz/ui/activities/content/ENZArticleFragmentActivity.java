/*
 * Shows one article in a single content fragment, built either from a parcelled ENZArticle or from
 * an id and image URL. Both start helpers can attach a shared-element transition on a preview view
 * under the name "previewImage". onCreate postpones the enter transition, so it waits for a later
 * start call. The fragment field is set on creation or recovered after recreation, and
 * finishAfterTransition reads its photo pager to decide whether the return animation plays.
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
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseContentFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZArticleFragment;

public class ENZArticleFragmentActivity extends ENZBaseContentFragmentActivity {

    public static Intent start(Activity activity, ENZArticle article, @Nullable View previewImage) {
        Intent intent = new Intent(activity, ENZArticleFragmentActivity.class);
        // The cast needs the article to implement Parcelable; onCreate reads it back under the
        // same key.
        intent.putExtra("article", (Parcelable) article);

        Bundle activityOptions = null;
        // Without a preview view the options bundle stays null and the activity starts with no
        // shared-element transition.
        ActivityOptionsCompat options = previewImage != null ?
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, previewImage, "previewImage") : null;

        if (options != null)
            activityOptions = options.toBundle();

        ActivityCompat.startActivity(activity, intent, activityOptions);
        return intent;
    }

    /**
     * onCreate falls back to these two extras only when no "article" extra is present.
     */
    public static Intent start(Activity activity, String id, String imageUrl, @Nullable View previewImage) {
        Intent intent = new Intent(activity, ENZArticleFragmentActivity.class);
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

    /**
     * Read by finishAfterTransition; on recreation it is reassigned to the restored instance.
     */
    private ENZArticleFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ENZArticle article = getIntent().getParcelableExtra("article");
        String id = getIntent().getStringExtra("extra_id");
        String imageUrl = getIntent().getStringExtra("extra_image_url");

        if (article != null) {
            fragment = ENZArticleFragment.newInstance(article);
            // Only the parcelled-article path sets a title here; the id path leaves the title
            // unchanged.
            setTitle(article.getLabel());
        } else {
            fragment = ENZArticleFragment.newInstanceForId(id, imageUrl);
        }

        // The enter transition is held until startPostponedEnterTransition is called for this
        // activity.
        ActivityCompat.postponeEnterTransition(this);

        FragmentManager fm = getSupportFragmentManager();
        // Replace runs only on a first create; on recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_fragment, fragment);
            transaction.commit();
        } else {
            // On recreation the instance built above is discarded for the one the fragment manager
            // restored, so the field matches what is on screen.
            fragment = (ENZArticleFragment) fm.findFragmentById(R.id.content_fragment);
        }
    }

    @Override
    public void finishAfterTransition() {
        // The shared-element return plays only when the pager is on its first page, or when the
        // field is null; on any other page the activity just finishes without it.
        if (fragment != null && fragment.mPhotoPager.getCurrentViewPagerPosition() != 0) {
            finish();
        } else {
            super.finishAfterTransition();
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
