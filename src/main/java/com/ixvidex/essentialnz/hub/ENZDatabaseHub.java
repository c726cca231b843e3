package com.ixvidex.essentialnz.hub;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;

import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;

import rx.Observable;

/**
 * class for accessing data from the ORMLite database helper
 */
public class ENZDatabaseHub {

    /**********
     * MEMBERS
     */

    @Inject
    Context mContext;
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZDbHelper mDbHelper;

    /**********
     * INITIALISATION
     */

    public ENZDatabaseHub(@NonNull final Context context) {
        // The injected fields stay null until this call returns, so nothing in the constructor may
        // read mContext, mApplicationModel or mDbHelper before it.
        JDHInjectUtil.inject(context, this);
    }

    /**********
     * QUERIES
     */

    @NonNull
    public Observable<ENZRegion> getRegion(@Nullable Boolean refresh, @NonNull String regionId) {
        return Observable.create(new ENZDatabaseHub$1(this, refresh, regionId));
    }

    @NonNull
    public Observable<ENZListing> getListing(@NonNull String id) {
        return Observable.create(new ENZDatabaseHub$2(this, id));
    }

    @NonNull
    public Observable<ENZArticle> getArticle(@NonNull String id) {
        return Observable.create(new ENZDatabaseHub$3(this, id));
    }

    @NonNull
    public Observable<ENZIntersection> getIntersection(@NonNull String id) {
        return Observable.create(new ENZDatabaseHub$4(this, id));
    }

    @NonNull
    public Observable<ENZItinerary> getItinerary(@NonNull String id) {
        return Observable.create(new ENZDatabaseHub$5(this, id));
    }

    @NonNull
    public Observable<ENZArticle> getArticleByBaseUrl(@NonNull String baseUrl) {
        return Observable.create(new ENZDatabaseHub$6(this, baseUrl));
    }

    @NonNull
    public Observable<List<ENZNearMeFragment.NearMeListing>> getNearMeListings(@Nullable Location location, @Nullable String excludedListingId) {
        return Observable.create(new ENZDatabaseHub$7(this, location, excludedListingId));
    }

}
