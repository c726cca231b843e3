/*
 * Groups callback interfaces for page tracking, deep links, location permission, shared-element
 * transitions, navigation and map events; the class itself holds no logic.
 */
package com.ixvidex.essentialnz.utils;

import android.location.Location;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;

import java.util.List;

public class ENZListeners {

    /**
     * Declares no methods, so implementing it only tags a type.
     */
    public interface ActionBarNavigationListener {}

    public interface TrackPageViewEventListener { void onTrackPageView();  }
    public interface DeepLinkListener {
        void onDeepLink();
        String getDeepLinkUrl();
    }

    public interface LocationPermissionGrantedListener { void onLocationPermissionGranted(); }

    public interface TransitionListener {
        void onTransition(String transitionName, ENZModelType modelType, String id, View transitionView);
        /**
         * This overload takes no model type and a nullable view, so it can be called when no view
         * is shared.
         */
        void onTransition(String transitionName, String id, @Nullable View transitionView);
    }

    public interface NavigationListener {
        /**
         * The overload is chosen from the argument's static type at compile time. An ENZListing
         * held in an ENZModel variable goes to navigateTo(ENZModel, View), not to the listing
         * overload.
         */
        void navigateTo(ENZModel model, View transitionView);
        void navigateTo(ENZListing listing, @Nullable View transitionView);
        void navigateTo(ENZRegion region);
        void navigateTo(ENZRegion region, @Nullable View transitionView);
        void navigateTo(ENZPhysicalObject model);
        void navigateTo(ENZIntersection intersection, @Nullable View transitionView);
        void navigateTo(ENZArticle model);
        void navigateTo(ENZItinerary itinerary);
    }

    public interface MapControllerListener {
        void onMapReady();
        void onMarkersLoaded(List<? extends ENZModel> models);
        void onLocationChanged(Location location);
        /**
         * IllegalArgumentException is unchecked, so callers are not forced to catch it; the throws
         * clause only documents it.
         */
        void onZoomChanged(ENZMapFragment.ZoomType type, boolean programmatically) throws IllegalArgumentException;
    }
}
