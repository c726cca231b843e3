package com.ixvidex.essentialnz.hub;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Data Hub interface.
 * <p/>
 * Provides access to the app's content and trip data.
 */

public interface ENZDataHub {

    // Methods

    void removeAllFromTrip(@NonNull ArrayList<ENZModel> items);


    /**
     * The item must not be null.
     */
    void addToTrip(@NonNull ENZModel item);


    void removeFromTrip(@NonNull ENZModel item);


    void leaveBreadcrumb(@Nullable ENZAnalyticsUtil.Breadcrumb breadcrumb);


    void syncTrip();


    void reloadTripItems();


    void cacheImages();

    /**
     * Lookups by id each return an Observable that emits the matching model type.
     */
    @NonNull Observable<ENZListing> getListing(@NonNull String listingId);


    @NonNull
    Observable<ENZRegion> getRegion(@NonNull String regionId);


    @NonNull
    Observable<ENZArticle> getArticle(@NonNull String id);


    @NonNull
    Observable<ENZArticle> getArticleByBaseUrl(@NonNull String baseUrl);


    @NonNull
    Observable<ENZItinerary> getItinerary(@NonNull String itineraryId);


    @NonNull
    Observable<ENZIntersection> getIntersection(@NonNull String intersectionId);


    @NonNull
    Observable<ENZNetworkHub.ContentUpdateResponse> fetchContentUpdate(int contentBuildId, @NonNull String contentBuildDate);


    // Trip specific

    @NonNull
    Observable<Boolean> signInWithFacebook(@NonNull String facebookToken);


    /**
     * Like signInWithFacebook, but signs in with an email and password, and both arguments must be
     * non-null.
     */
    @NonNull
    Observable<Boolean> signInWithEmail(@NonNull String email, @NonNull String password);


    /**
     * All three of name, category and message are required to be non-null. Only email may be
     * null.
     */
    @NonNull
    Observable<Boolean> sendFeedback(@NonNull String name,
                                     @NonNull String category,
                                     @NonNull String message,
                                     @Nullable String email);


    // Near Me specific

    /**
     * Builds a list of {@link ENZNearMeFragment.NearMeListing} for the given location, without the
     * listing whose id is excludedListingId
     */
    @NonNull
    Observable<List<ENZNearMeFragment.NearMeListing>> getNearMeListings(@Nullable Location location, @Nullable String excludedListingId);

}
