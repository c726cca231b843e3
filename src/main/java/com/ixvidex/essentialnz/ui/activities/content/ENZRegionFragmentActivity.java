/*
 * Shows a region, an intersection, or a model loaded by type and id, in one content fragment
 * placed in R.id.content_fragment of the layout the parent class sets up. Callers start it through
 * one of three static starters. Each starter packs either a Parcelable model, or a model type, id
 * and image URL, into the intent, and adds a "previewImage" shared-element animation when a source
 * view is given. onCreate reads those extras back and picks the fragment, or looks up the restored
 * fragment after recreation. The chosen fragment is kept in currentFragment, which
 * getContentFragment hands to the parent for map/list toggling and which finishAfterTransition
 * checks before animating out.
 */
package com.ixvidex.essentialnz.ui.activities.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.base.activities.ENZBasePhoneMapNavigationFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZRegionFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

public class ENZRegionFragmentActivity extends ENZBasePhoneMapNavigationFragmentActivity implements ENZRegionFragment.FragmentListener, ENZListeners.TransitionListener {
	// ********************************************************************************************
	// Class Properties
	// ********************************************************************************************
	private static final String EXTRA_MODEL_TYPE = "extra_model_type";
	/**
	 * Intent extra keys: EXTRA_REGION carries a Parcelable model, while EXTRA_MODEL_TYPE, EXTRA_ID
	 * and EXTRA_IMAGE_URL describe a model that the fragment loads by id. EXTRA_IMAGE_URL can also
	 * travel alongside a model.
	 */
	private static final String EXTRA_ID = "extra_id";
	private static final String EXTRA_IMAGE_URL = "extra_image_url";
	private static final String EXTRA_REGION = "extra_region";

	// ********************************************************************************************
	// Instance Properties
	// ********************************************************************************************
	public Fragment currentFragment;
	
	// ********************************************************************************************
	// Public Class Methods
	// ********************************************************************************************
	public static Intent startWithRegion(Activity activity, ENZModel model, View imageView) {
		// Starts the activity at once and returns the intent it used. With a null imageView the
		// activity starts with no transition options.
		Intent intent = new Intent(activity, ENZRegionFragmentActivity.class);
		// The model must implement Parcelable or this cast throws; onCreate reads it back under
		// the same key.
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_REGION, (Parcelable) model);
		// The shared element is named "previewImage", so the started screen's view must carry that
		// transition name for the animation to pair up.
		ActivityOptionsCompat options = (imageView != null) ? ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "previewImage") : null;
		ActivityCompat.startActivity(activity, intent ,(options != null) ? options.toBundle() : null);
		return intent;
	}

	public static Intent startWithModelType(Activity activity, ENZModelType modelType, String id, String imageUrl, View imageView) {
		// Used when only a type and id are known; onCreate then finds no model and builds the
		// fragment with newInstanceForModel.
		Intent intent = new Intent(activity, ENZRegionFragmentActivity.class);
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_MODEL_TYPE, modelType);
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_ID, id);
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_IMAGE_URL, imageUrl);
		ActivityOptionsCompat options = (imageView != null) ? ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "previewImage") : null;
		ActivityCompat.startActivity(activity, intent, (options != null) ? options.toBundle() : null);
		return intent;
	}

	public static Intent startWithModelAndImage(Activity activity, ENZModel model, String imageUrl, View imageView) {
		// Like startWithRegion plus an image URL, which onCreate passes on only when the model is
		// a top-level ENZRegion.
		Intent intent = new Intent(activity, ENZRegionFragmentActivity.class);
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_REGION, (Parcelable) model);
		intent.putExtra(ENZRegionFragmentActivity.EXTRA_IMAGE_URL, imageUrl);
		ActivityOptionsCompat options = (imageView != null) ? ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "previewImage") : null;
		ActivityCompat.startActivity(activity, intent, (options != null) ? options.toBundle() : null);
		return intent;
	}

	// ********************************************************************************************
	// Overridden Activity Methods
	// ********************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up arrow this enables is handled in onOptionsItemSelected below, through
		// finishAfterTransition.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// postpone the enter transition
		ActivityCompat.postponeEnterTransition(this);

		// get extras
		ENZModel model = (ENZModel) getIntent().getParcelableExtra(ENZRegionFragmentActivity.EXTRA_REGION);
		// Both groups of extras are read; a given starter sets only one group, so the other keys
		// come back null.
		ENZModelType modelType = (ENZModelType) getIntent().getSerializableExtra(EXTRA_MODEL_TYPE);
		String id = getIntent().getStringExtra(EXTRA_ID);
		String imageUrl = getIntent().getStringExtra(ENZRegionFragmentActivity.EXTRA_IMAGE_URL);

		// initialize the fragment
		this.currentFragment = null;

		// if we have a model instance
		if(model != null) {
			// Only a fresh start creates and commits a fragment; after recreation the fragment
			// manager has already restored one into R.id.content_fragment, and adding another
			// would stack a second copy. For example, an ENZRegion with a null parentRegion gets
			// ENZDestinationViewFragment with the image URL, while an ENZRegion with a parent gets
			// ENZRegionFragment.newInstance and the URL is dropped.
			if(savedInstanceState == null) {
				// if this is a top-level region, we will use the destination view fragment...
				if (model instanceof ENZRegion && ((ENZRegion) model).parentRegion == null) {
					// it's a top-level region
					this.currentFragment = ENZDestinationViewFragment.newInstanceWithImage((ENZRegion) model, imageUrl);
				} else if (model instanceof ENZIntersection) {
					// create a new instance with the specified model
					this.currentFragment = ENZRegionFragment.newInstanceForIntersection((ENZIntersection) model);
				} else {
					// create a new instance with the specified model
					this.currentFragment = ENZRegionFragment.newInstance((ENZRegion) model);
				}

				// get the transaction
				FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
				// replace swaps out whatever already sits in the container.
				fragmentTransaction.replace(R.id.content_fragment, this.currentFragment);
				fragmentTransaction.commit();
			}
			else {
				// retrieve instance
				this.currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			}
		}
		// else we are instantiating with a model type and id
		else {
			// Reached when no Parcelable model was sent, as with startWithModelType.
			if(savedInstanceState == null) {
				// we are instantiating for a model and id
				this.currentFragment = ENZRegionFragment.newInstanceForModel(modelType, id, imageUrl);

				// get the transaction
				FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_fragment, this.currentFragment);
				fragmentTransaction.commit();
			}
			else {
				// retrieve instance
				this.currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			}
		}
	}

	/**
	 * When currentFragment is null or not a PhotoPagerListener, the activity closes with a plain
	 * finish() and no reverse shared-element animation.
	 */
	@Override
	public void finishAfterTransition() {
		// only run the exit transition when the fragment's photo pager allows it
		if((this.currentFragment instanceof ENZPhotoPager.PhotoPagerListener) && ((ENZPhotoPager.PhotoPagerListener) this.currentFragment).isPhotoPagerAtStart()) {
			super.finishAfterTransition();
		}
		else {
			this.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Routing up through finishAfterTransition lets the override above choose the
				// exit; the parent's home handler would call finish() directly.
				ActivityCompat.finishAfterTransition(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// ********************************************************************************************
	// Abstract Parent Methods
	// ********************************************************************************************
	@Override
	public final Fragment getContentFragment() {
		// Null until onCreate runs; the parent's setViewMode shows and hides this fragment.
		return this.currentFragment;
	}
	
	// ********************************************************************************************
	// Interface Methods
	// ********************************************************************************************
	// ------------------------------------------------------
	// TransitionListener
	// ------------------------------------------------------
	@Override
	public final void onTransition(String principalObjectId, String principalObjectPhotoUrl, View thumbView) {
		// open this activity
		ENZRegionFragmentActivity.startWithModelAndImage(this, new ENZRegion(principalObjectId), principalObjectPhotoUrl, thumbView);
	}
	/**
	 * Routes by type: listings and articles open their own activities, while regions and
	 * intersections reopen this activity in type-and-id mode. The overload above instead wraps the
	 * id in a new ENZRegion and reopens this activity in model mode.
	 */
	@Override
	public final void onTransition(String principalObjectId, ENZModelType principalObjectType, String principalObjectPhotoUrl, View imageView) {
		switch (principalObjectType) {
			case LISTING:
				// open this activity
				ENZListingFragmentActivity.start(this, principalObjectId, principalObjectPhotoUrl, imageView);
				break;
			case ARTICLE:
				// open this activity
				ENZArticleFragmentActivity.start(this, principalObjectId, principalObjectPhotoUrl, imageView);
				break;
			case REGION:
				ENZRegionFragmentActivity.startWithModelType(this, ENZModelType.REGION, principalObjectId, principalObjectPhotoUrl, imageView);
				break;
			case INTERSECTION:
				ENZRegionFragmentActivity.startWithModelType(this, ENZModelType.INTERSECTION, principalObjectId, principalObjectPhotoUrl, imageView);
				break;
		}
	}
}
