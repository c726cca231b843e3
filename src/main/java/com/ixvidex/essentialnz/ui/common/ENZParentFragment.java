/*
 * Hosts a two-pane layout of child fragments: a list pane and an article pane. Navigation requests
 * arrive from child fragments through the listener interfaces. In dual-pane mode a request either
 * replaces the list pane or adds a fragment to the article pane, each on the child back stack. In
 * single-pane mode the request goes to the inherited navigationListener. Host-activity callbacks
 * are wired in onActivityCreated, and back-stack changes are reported as right-pane visibility.
 * trackBackNavigation keeps the analytics page stack in step with these moves, and subclasses
 * supply the first list fragment.
 */
package com.ixvidex.essentialnz.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment;
import com.ixvidex.essentialnz.ui.isite.ENZIsiteFragment;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment;
import com.ixvidex.essentialnz.utils.ENZListeners;

import java.util.List;

import javax.inject.Inject;

public abstract class ENZParentFragment extends ENZBaseNavigationFragment
        implements FragmentManager.OnBackStackChangedListener, ENZMapFragment.FragmentListener,
        ENZRegionFragment.FragmentListener, ENZDestinationViewFragment.FragmentListener,
        ENZDestinationsFragment.FragmentListener, ENZTop10Fragment.FragmentListener, ENZListeners.NavigationListener {

    /**
     * Tag given to every article-pane fragment; onBackStackChanged checks for it to decide whether
     * the right pane is visible.
     */
    private static final String TAG_RIGHT_FRAGMENT = "tag_right_fragment";
    private static final String TAG_LEFT_FRAGMENT = "tag_left_fragment";
    /**
     * Back-stack name for article additions, so the previous article can be popped by name before
     * a new one is added.
     */
    private static final String BACKSTACK_ADD_ARTICLE = "backstack_add_article";
    private static final String BACKSTACK_ADD_LEFT_FRAGMENT = "backstack_add_left_fragment";

    /**
     * The list-pane fragment as last set here, updated by replaceListFragment before its commit
     * runs; getListFragment instead asks the fragment manager.
     */
    protected Fragment listFragment;
    protected ParentFragmentListener parentListener;
    protected ENZListeners.MapControllerListener mapControllerListener;

    /**
     * Set only when the host activity implements OnContentChangedListener.
     */
    private OnContentChangedListener contentChangedListener;

    /**
     * Supplied by the inject adapter; trackBackNavigation reads its analytics page stack.
     */
    @Inject
    ENZApplicationModel mApplicationModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the list_fragment and article_fragment containers; attachToRoot is
        // false because the fragment manager attaches the view.
        return inflater.inflate(R.layout.parent_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each host callback is assigned only when the activity implements that interface,
        // otherwise the field stays null.
        if (getHostActivity() instanceof ParentFragmentListener) {
            parentListener = (ParentFragmentListener) getHostActivity();
        }

        if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapControllerListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        if (getHostActivity() instanceof OnContentChangedListener) {
            contentChangedListener = (OnContentChangedListener) getHostActivity();
        }

        getChildFragmentManager().addOnBackStackChangedListener(this);    // triggered for any backstack change

        // After recreation the child manager restores the list fragment on its own, so a new one
        // is created only when none exists, which avoids a duplicate.
        listFragment = (Fragment) getChildFragmentManager().findFragmentById(R.id.list_fragment);
        if (listFragment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            listFragment = createListFragment();
            ft.replace(R.id.list_fragment, listFragment);
            ft.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isAdded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * True while any entry added by addArticleFragment or replaceListFragment remains on the child
     * back stack.
     */
    public final boolean hasBackStackEntries() {
        return this.getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onBackStackChanged() {
        // Visibility is true exactly when a fragment tagged TAG_RIGHT_FRAGMENT is still present;
        // for example, popping the only article entry makes it false.
        contentChangedListener.onRightPaneVisibilityChanged(
                getChildFragmentManager().findFragmentByTag(TAG_RIGHT_FRAGMENT) != null);
    }

    /**
     * Acts on the listFragment field, which tracks the last list replacement.
     */
    public final void showListFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(listFragment);
        transaction.commit();
    }

    public final void hideListFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(listFragment);
        transaction.commit();
    }

    /**
     * Adds fragment to the article pane as a back-stack entry named BACKSTACK_ADD_ARTICLE, so back
     * removes it.
     */
    protected final void addArticleFragment(ENZBaseFragment fragment, String tag) {
        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tracking runs before the pop, while the old article is still attached, so
        // trackBackNavigation takes its both-panes branch.
        trackBackNavigation(false);
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE: the most recent entry with this name
        // and everything above it are popped, so articles do not pile up; it does nothing if there
        // is no such entry.
        fm.popBackStack(BACKSTACK_ADD_ARTICLE, 1 );
        ft.add(R.id.article_fragment, fragment, tag);
        ft.addToBackStack(BACKSTACK_ADD_ARTICLE);
        ft.commit();
    }

    protected final void replaceListFragment(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Slides from the right when moving forward, and the last two animations reverse it when
        // the entry is popped.
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // Do not track back pressed for NearMeFragment
        if (!(fragment instanceof ENZNearMeFragment)) {
            trackBackNavigation(false);
        }
        // Clears any article entry first, so the right pane does not keep content that belongs to
        // the old list.
        fm.popBackStack(BACKSTACK_ADD_ARTICLE, 1 );
        ft.replace(R.id.list_fragment, fragment, tag);
        // This uses a different name from article entries, so popping by BACKSTACK_ADD_ARTICLE
        // never undoes list replacements.
        ft.addToBackStack(BACKSTACK_ADD_LEFT_FRAGMENT);
        ft.commit();

        // The field is set immediately even though commit is asynchronous, so showListFragment and
        // hideListFragment target the new fragment.
        listFragment = fragment;
    }

    /**
     * Has two cases. When both panes hold fragments, the list fragment is asked to re-record its
     * page view if it implements TrackPageViewEventListener. When the article pane is empty, the
     * list is a near-me fragment and back is true, the last analytics breadcrumb is dropped
     * instead.
     */
    public final void trackBackNavigation(boolean back) {
        Fragment fragmentById = getChildFragmentManager().findFragmentById(R.id.article_fragment);
        // This local shadows the field and reads the fragment actually attached to the list
        // container.
        Fragment listFragment = getChildFragmentManager().findFragmentById(R.id.list_fragment);
        if(fragmentById != null && listFragment != null) {
            if (listFragment instanceof ENZListeners.TrackPageViewEventListener) {
                ((ENZListeners.TrackPageViewEventListener) listFragment).onTrackPageView();
            } else if (listFragment instanceof ENZIsiteFragment) {
                // ignored
            } else {
                if (ENZApplication.isDebugMode()) {
                    Log.e("TAG", "onBackPressed - listFragment? " + listFragment);
                }
            }
        } else if (fragmentById == null && listFragment instanceof ENZNearMeFragment && back) {
            ENZAnalyticsUtil.AnalyticsPageStack pageStack = mApplicationModel.mAnalyticsModel.analyticsPageStack;
            // Breadcrumb lists are keyed by section; only the list of the current section is
            // trimmed.
            List<ENZAnalyticsUtil.Breadcrumb> breadcrumbs = pageStack.mPagesStack.get(pageStack.mLastSection);
            if (breadcrumbs != null && !breadcrumbs.isEmpty()) {
                // Drop the last page and make the section of the remaining last page current
                breadcrumbs.remove(breadcrumbs.size() - 1);
                // Example: if the current section's list is [a, b], it becomes [a], and
                // mLastSection becomes the section of a.
                pageStack.mLastSection = ENZAnalyticsUtil.Breadcrumb.getSection(
                        ENZAnalyticsUtil.AnalyticsPageStack.getLastBreadcrumb(breadcrumbs));
                // The trimmed list is also stored under the new current section key, which may
                // differ from the key it was read from.
                pageStack.mPagesStack.put(pageStack.mLastSection, breadcrumbs);
            }
        }
    }

    @Override
    public final void navigateTo(ENZModel navigatable, View objectView) {
        // Dispatches on the runtime type to the typed overloads; a model matching none of these
        // types is ignored.
        if (navigatable instanceof ENZRegion) {
            // A region always takes the two-argument overload, and the view is not forwarded.
            navigateTo((ENZRegion) navigatable, null);
        }
        else if (navigatable instanceof ENZIntersection) {
            navigateTo((ENZIntersection) navigatable, objectView);
        }
        else if (navigatable instanceof ENZItinerary) {
            navigateTo((ENZItinerary)navigatable);
        }
        else if (navigatable instanceof ENZListing) {
            navigateTo((ENZListing) navigatable, objectView);
        }
        else if (navigatable instanceof ENZArticle) {
            navigateTo((ENZArticle) navigatable);
        }
        else if (navigatable instanceof ENZNearMeFragment.NearMeListing) {
            // A near-me entry wraps either a listing or an article, and isListing chooses which
            // one to open.
            if (((ENZNearMeFragment.NearMeListing) navigatable).isListing) {
                navigateTo(((ENZNearMeFragment.NearMeListing) navigatable).getListing(), objectView);
            } else {
                navigateTo(((ENZNearMeFragment.NearMeListing) navigatable).getArticle());
            }
        }
    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param listing
     * @param objectView: optional
     */
    @Override
    public final void navigateTo(ENZListing listing, View objectView) {
        // dualPane and navigationListener are inherited from ENZBaseNavigationFragment; in
        // dual-pane mode the listing opens in the right pane.
        if (dualPane) {
            ENZListingFragment listingFrag = ENZListingFragment.newInstance(listing);
            addArticleFragment(listingFrag, TAG_RIGHT_FRAGMENT);
        } else {
            navigationListener.navigateTo(listing, objectView);
        }
    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param article
     */
    @Override
    public final void navigateTo(ENZArticle article) {
        if (dualPane) {  // right pane
            ENZArticleFragment artFrag = ENZArticleFragment.newInstance(article);
            addArticleFragment(artFrag, TAG_RIGHT_FRAGMENT);
        } else {  // single pane
            navigationListener.navigateTo(article);
        }

    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param itinerary
     */
    @Override
    public final void navigateTo(ENZItinerary itinerary) {
        if (dualPane) {  // right pane
            ENZItineraryFragment artFrag = ENZItineraryFragment.newInstance(itinerary);
            addArticleFragment(artFrag, TAG_RIGHT_FRAGMENT);
        } else {
            navigationListener.navigateTo(itinerary);
        }
    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param intersection
     * @param objectView: optional
     */
    @Override
    public final void navigateTo(ENZIntersection intersection, View objectView) {
        // An intersection replaces the left pane with a region fragment built for it.
        if (dualPane) {  // left pane
            ENZRegionFragment artFrag = ENZRegionFragment.newInstanceForIntersection(intersection);
            replaceListFragment(artFrag, TAG_LEFT_FRAGMENT);
        } else {
            navigationListener.navigateTo(intersection, objectView);
        }
    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param region: if parent is null, open destination fragment view
     * @param objectView: optional
     */
    @Override
    public final void navigateTo(ENZRegion region, View objectView) {
        if (dualPane) {
            // Because && binds tighter than ||, this is true for an activity region, or for an
            // empty type together with no parent; a null regionType always takes the else branch.
            if (region.regionType != null && (region.regionType.equals(ENZRegion.RegionType.activity.name()) ||
                    region.regionType.equals("") && region.parentRegion == null)) {
                // Example: regionType "" with parentRegion null opens here, while "" with a parent
                // falls through to ENZRegionFragment.
                ENZRegionActivityFragment regionActivity = ENZRegionActivityFragment.newInstance(region);
                addArticleFragment(regionActivity, TAG_RIGHT_FRAGMENT);
            } else {
                Fragment fragment;
                // Regions without a parent get a destination view; child regions get a region
                // list.
                if (region.parentRegion == null) {
                    fragment = ENZDestinationViewFragment.newInstance(region);
                } else {
                    fragment = ENZRegionFragment.newInstance(region);
                }
                replaceListFragment(fragment, TAG_LEFT_FRAGMENT);
            }
        } else {
            navigationListener.navigateTo(region, null);
        }
    }

    /**
     * Opens or replaces fragment depending if dual pane
     *
     * @param region
     */
    @Override
    public final void navigateTo(ENZRegion region) {
        // The single-argument region overload opens an iSite fragment in the left pane.
        if (dualPane) {  // left pane
            ENZIsiteFragment artFrag = ENZIsiteFragment.newInstance(region);
            replaceListFragment(artFrag, TAG_LEFT_FRAGMENT);
        } else {
            navigationListener.navigateTo(region);
        }
    }

    /**
     * Replaces the list fragment with a near-me fragment for the object if dual pane,
     * otherwise hands the object to the navigation listener
     *
     * @param object
     */
    @Override
    public final void navigateTo(ENZPhysicalObject object) {
        if (dualPane) {
            // In dual-pane mode the list pane is replaced with a near-me list built around the
            // object.
            ENZNearMeFragment nearMeFragment = ENZNearMeFragment.newInstanceForListing(object);
            replaceListFragment(nearMeFragment, TAG_LEFT_FRAGMENT);
        } else {
            navigationListener.navigateTo(object);
        }
    }

    public final void applyFilter(ENZFilterType filter) {
        // Reads the attached list fragment from the manager, not the field; only region and
        // near-me lists take filters, and any other fragment ignores the call.
        Fragment listFragment = getChildFragmentManager().findFragmentById(R.id.list_fragment);
        if (listFragment instanceof ENZRegionFragment) {
            ((ENZRegionFragment) listFragment).applyFilter(filter);
        } else if (listFragment instanceof ENZNearMeFragment) {
            ((ENZNearMeFragment) listFragment).applyFilter(filter);
        }
    }

    public final Fragment getListFragment() {
        // Can differ from the listFragment field while a replace is still pending.
        return getChildFragmentManager().findFragmentById(R.id.list_fragment);
    }

    @Override
    public void onResolutionRequired(ResolvableApiException exception) {
        // Passes the resolvable location-settings exception up to the host activity.
        parentListener.onResolutionRequired(exception);
    }

    /**
     * Called from onActivityCreated only when the child manager has no restored list fragment.
     */
    abstract protected Fragment createListFragment();

    public interface OnContentChangedListener {
        /**
         * Called on every child back-stack change.
         */
        void onRightPaneVisibilityChanged(boolean visible);
    }

    public interface ParentFragmentListener {
        /**
         * Implemented by the host activity to resolve the exception passed up from child
         * fragments.
         */
        void onResolutionRequired(ResolvableApiException e);
    }
}
