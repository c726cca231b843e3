/*
 * Base activity for phone layouts that turns each navigation request into the start of a separate
 * activity. onCreate inflates navigation_activity and sets up the toolbar, and the Up button
 * finishes the activity. Fragments call the navigateTo overloads through NavigationListener or the
 * fragment listener interfaces, and each overload starts the activity that fits the model type.
 * The overloads are final, so subclasses keep this routing, and none of them uses its View
 * argument.
 */
package com.ixvidex.essentialnz.ui.base.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixvidex.essentialnz.R;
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

/**
 * Base activity that handles navigation when running on a phone.
 */
public abstract class ENZBasePhoneNavigationFragmentActivity extends ENZBaseFragmentActivity implements ENZRegionFragment.FragmentListener, ENZDestinationViewFragment.FragmentListener, ENZListeners.NavigationListener {

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initToolbar runs after setContentView, so the navigation_activity layout is already in
        // place when it is called.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_activity);

        initToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up in the action bar closes this activity rather than opening a parent screen, and
            // the item is reported as handled.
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
    //endregion

    //region NavigationListener
    @Override
    public final void navigateTo(ENZRegion region) {
        // A region given without a view opens ENZIsiteFragmentActivity, unlike the two-argument
        // overload, which picks between the two region screens.
        ENZIsiteFragmentActivity.start(this, region);
    }

    @Override
    public final void navigateTo(ENZListing listing, View view) {
        ENZListingFragmentActivity.start(this, listing);
    }

    @Override
    public final void navigateTo(ENZArticle article) {
        ENZArticleFragmentActivity.start(this, article, null);
    }

    @Override
    public final void navigateTo(ENZRegion region, View view) {
        // Precedence groups this as regionType not null AND (type is activity OR (type empty AND
        // no parent)). A region of type activity, or an empty-type region with no parent region,
        // opens ENZRegionActivityFragmentActivity. A null regionType, any other type, or an empty
        // type with a parent opens ENZRegionFragmentActivity.
        if (region.regionType != null && (region.regionType.equals(ENZRegion.RegionType.activity.name()) || region.regionType.equals("") && region.parentRegion == null))
            ENZRegionActivityFragmentActivity.start(this, region, null);
        else
            ENZRegionFragmentActivity.startWithRegion(this, region, null);
    }

    @Override
    public final void navigateTo(ENZIntersection intersection, View view) {
        // Intersections use the region screen through startWithRegion.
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
    public final void navigateTo(ENZModel model, View view) {
        // Dispatches a generic model by its runtime type. Regions go through the two-argument
        // region overload so the rule above applies, and a NearMeListing opens a listing or an
        // article depending on isListing. A model of any other type starts nothing.
        if (model instanceof ENZRegion)
            navigateTo((ENZRegion) model, null);

        else if (model instanceof ENZIntersection)
            ENZRegionFragmentActivity.startWithRegion(this, (ENZIntersection) model, null);

        else if (model instanceof ENZItinerary)
            ENZItineraryFragmentActivity.start(this, (ENZItinerary) model);

        else if (model instanceof ENZListing)
            ENZListingFragmentActivity.start(this, (ENZListing) model);

        else if (model instanceof ENZArticle)
            ENZArticleFragmentActivity.start(this, (ENZArticle) model, null);

        else if (model instanceof ENZNearMeFragment.NearMeListing)
            if (((ENZNearMeFragment.NearMeListing) model).isListing)
                ENZListingFragmentActivity.start(this, ((ENZNearMeFragment.NearMeListing) model).getListing());
            else
                ENZArticleFragmentActivity.start(this, ((ENZNearMeFragment.NearMeListing) model).getArticle(), null);
    }
    //endregion
}
