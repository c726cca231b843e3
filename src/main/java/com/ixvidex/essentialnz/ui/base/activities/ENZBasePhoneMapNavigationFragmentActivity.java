/*
 * Phone base for screens that hold one content fragment and a map in the navigation_map_activity
 * layout, switched by a toolbar toggle. Subclasses supply the content fragment through
 * getContentFragment. setViewMode hides one fragment, shows the other and updates the toggle icon.
 * The class also answers the navigation callbacks of region and destination fragments by starting
 * the content activity that matches each model type.
 */
package com.ixvidex.essentialnz.ui.base.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.activities.content.ENZArticleFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZIsiteFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZItineraryFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionActivityFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZRegionFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;

public abstract class ENZBasePhoneMapNavigationFragmentActivity extends ENZBaseMapFragmentActivity implements
		ENZRegionFragment.FragmentListener,
		ENZDestinationViewFragment.FragmentListener,
		ENZListeners.NavigationListener {

	// ********************************************************************************************
	// Overridden Activity Methods
	// ********************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already queued the map fragment transaction; commit runs it later, so
		// the R.id.map_fragment container exists by then.
		this.setContentView(R.layout.navigation_map_activity);
		// Must follow setContentView, since the toolbar is looked up in this layout; subclasses
		// can use getSupportActionBar after super.onCreate returns.
		this.initToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_toggle_map:
				// toggle the view
				setViewMode(!isMapShowing() ? 1 : 0);
				return true;
			case android.R.id.home:
				// Up closes with a plain finish(); subclasses that override this handler can
				// choose otherwise.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ********************************************************************************************
	// Abstract Parent Methods
	// ********************************************************************************************
	public abstract Fragment getContentFragment();

	// ********************************************************************************************
	// Interface Methods
	// ********************************************************************************************
	// ------------------------------------------------------
	// NavigationListener
	// ------------------------------------------------------
	@Override
	public final void navigateTo(ENZRegion region) {
		// A region without a view opens ENZIsiteFragmentActivity, not the region screen.
		ENZIsiteFragmentActivity.start(this, region);
	}

	@Override
	public final void navigateTo(ENZListing listing, View previewImage) {
		// previewImage is not used; the listing opens without a shared-element transition.
		ENZListingFragmentActivity.start(this, listing);
	}

	@Override
	public final void navigateTo(ENZArticle article) {
		ENZArticleFragmentActivity.start(this, article, null);
	}

	@Override
	public final void navigateTo(ENZRegion region, View imageView) {
		// && binds tighter than ||, so the test reads: the type is the activity name, or the type
		// is empty and the region has no parent. For example, regionType "" with a parent, or a
		// null regionType, goes to ENZRegionFragmentActivity; imageView is never passed on.
		if(region.regionType != null && (region.regionType.equals(ENZRegion.RegionType.activity.name()) || region.regionType.equals("") && region.parentRegion == null)) {
			ENZRegionActivityFragmentActivity.start(this, region, null);
		} else {
			ENZRegionFragmentActivity.startWithRegion(this, region, null);
		}
	}

	@Override
	public final void navigateTo(ENZIntersection intersection, View imageView) {
		// Intersections reuse the region activity, which picks the intersection fragment from the
		// model's type.
		ENZRegionFragmentActivity.startWithRegion(this, intersection, null);
	}

	@Override
	public final void navigateTo(ENZItinerary itinerary) {
		ENZItineraryFragmentActivity.start(this, itinerary);
	}

	@Override
	public final void navigateTo(ENZPhysicalObject physicalObject) {
		ENZNearbyFragmentActivity.start(this, physicalObject);
	}

	@Override
	public final void navigateTo(ENZModel model, View imageView) {
		// Dispatches by runtime type. Regions reuse the rule above, a NearMeListing opens its
		// listing or article as isListing decides, and any other type opens nothing. The imageView
		// is ignored in every branch.
		if (model instanceof ENZRegion) {
			navigateTo((ENZRegion) model, null);
		} else if (model instanceof ENZIntersection) {
			ENZRegionFragmentActivity.startWithRegion(this, (ENZIntersection) model, null);
		} else if (model instanceof ENZItinerary) {
			ENZItineraryFragmentActivity.start(this, (ENZItinerary) model);
		} else if (model instanceof ENZListing) {
			ENZListingFragmentActivity.start(this, (ENZListing) model);
		} else if (model instanceof ENZArticle) {
			ENZArticleFragmentActivity.start(this, (ENZArticle) model, null);
		} else if (model instanceof ENZNearMeFragment.NearMeListing) {
			if (((ENZNearMeFragment.NearMeListing) model).isListing) {
				ENZListingFragmentActivity.start(this, ((ENZNearMeFragment.NearMeListing) model).getListing());
			} else {
				ENZArticleFragmentActivity.start(this, ((ENZNearMeFragment.NearMeListing) model).getArticle(), null);
			}
		}
	}

	/**
	 * 0 shows the content and hides the map, and 1 does the reverse. Other values change neither
	 * and then reach setToggleMapIcon, which ignores them.
	 */
	public final void setViewMode(int viewMode) {
		// switch between the content and the map
		switch (viewMode) {
			case 0:
				FragmentTransaction listTransaction = this.getSupportFragmentManager().beginTransaction();
				// commitAllowingStateLoss lets the toggle run even after state has been saved, at
				// the cost of this change being lost if the activity is restored.
				listTransaction.show(this.getContentFragment());
				listTransaction.commitAllowingStateLoss();
				this.hideMapFragment();
				// hides the map fragment
				// shows the content fragment
				break;
			case 1:
				// Only switches to the map are tracked.
				ENZApplication.getAnalyticsTracker().trackMapView();

				FragmentTransaction mapTransaction = this.getSupportFragmentManager().beginTransaction();
				mapTransaction.hide(this.getContentFragment());
				mapTransaction.commitAllowingStateLoss();
				// showMapFragment executes pending transactions, so the content hide above also
				// runs before the map refreshes.
				this.showMapFragment();
				// shows the map fragment
				// hides the content fragment
				break;
		}

		// set the toggle map icon
		this.setToggleMapIcon(viewMode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the menu and set up the map toggle
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navigation_spinner_menu, menu);
		// Must follow inflation, since the toggle item is looked up in this menu; returning true
		// shows the menu.
		initToggleMapItem(menu);
		return true;
	}
}
