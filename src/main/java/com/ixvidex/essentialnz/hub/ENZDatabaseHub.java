/*
 * Reads the app's content from the local ORMLite/SQLite database as RxJava Observables. Each
 * public query wraps a static OnSubscribe class, so nothing is read until someone subscribes. On
 * subscription it emits one value, which may be null, and then completes; a SQL failure is sent as
 * onError instead. Every lookup goes through the static ENZApplication.getDbHelper(), and each
 * emit first checks isUnsubscribed so a departed subscriber receives nothing. The near-me query
 * skips the DAOs: it runs raw SQL over a bounding box around a location, then trims the rows by
 * distance and by one excluded id.
 */
package com.ixvidex.essentialnz.hub;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZNearMeListingUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;

import rx.Observable;
import rx.Subscriber;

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
        // Fills mContext, mApplicationModel and mDbHelper through the injection helper using the
        // given context; the constructor takes no other arguments.
        JDHInjectUtil.inject(context, this);
    }

    /**********
     * QUERIES
     */

    @NonNull
    public Observable<ENZRegion> getRegion(@Nullable Boolean refresh, @NonNull String regionId) {
        // A null refresh counts as false, so only an explicit TRUE loads the region's related
        // data.
        return Observable.create(new RegionOnSubscribe(this, refresh, regionId));
    }

    @NonNull
    public Observable<ENZListing> getListing(@NonNull String id) {
        // Emits null rather than an error when no listing has this id.
        return Observable.create(new ListingOnSubscribe(this, id));
    }

    @NonNull
    public Observable<ENZArticle> getArticle(@NonNull String id) {
        return Observable.create(new ArticleOnSubscribe(this, id));
    }

    @NonNull
    public Observable<ENZIntersection> getIntersection(@NonNull String id) {
        return Observable.create(new IntersectionOnSubscribe(this, id));
    }

    @NonNull
    public Observable<ENZItinerary> getItinerary(@NonNull String id) {
        return Observable.create(new ItineraryOnSubscribe(this, id));
    }

    @NonNull
    public Observable<ENZArticle> getArticleByBaseUrl(@NonNull String baseUrl) {
        // Looks the article up by its baseUrl column instead of its primary key.
        return Observable.create(new ArticleByBaseUrlOnSubscribe(this, baseUrl));
    }

    @NonNull
    public Observable<List<ENZNearMeFragment.NearMeListing>> getNearMeListings(@Nullable Location location, @Nullable String excludedListingId) {
        // A null location yields an empty list rather than an error.
        return Observable.create(new NearMeListingsOnSubscribe(this, location, excludedListingId));
    }

    /**
     * Runs a single region lookup each time it is subscribed, so resubscribing queries the
     * database again.
     */
    static class RegionOnSubscribe implements Observable.OnSubscribe<ENZRegion> {
        final ENZDatabaseHub hub;
        final Boolean refresh;
        final String regionId;

        RegionOnSubscribe(ENZDatabaseHub hub, Boolean refresh, String regionId) {
            this.hub = hub;
            this.refresh = refresh;
            this.regionId = regionId;
        }

        @Override
        public void call(Subscriber<? super ENZRegion> subscriber) {
            try {
                // Gets the DAO from the application-wide helper on every call instead of keeping
                // one.
                Dao cachedDao = ENZApplication.getDbHelper().createDao(ENZRegion.class);
                // Null-safe unboxing: refresh null or FALSE both give include false.
                boolean include = this.refresh != null && this.refresh.booleanValue();
                // Regions are keyed by integer, so the string id is parsed first; for example "12"
                // looks up row 12.
                ENZRegion region = (ENZRegion) cachedDao.queryForId(Integer.valueOf(this.regionId));
                // Skipped when no row matched, so a missing region is emitted as null without a
                // fetch.
                if (include && region != null) {
                    region.fetchRelatedData();
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(region);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                // The error goes only to a subscriber that is still attached; otherwise it is
                // dropped.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class ListingOnSubscribe implements Observable.OnSubscribe<ENZListing> {
        final ENZDatabaseHub hub;
        final String id;

        ListingOnSubscribe(ENZDatabaseHub hub, String id) {
            this.hub = hub;
            this.id = id;
        }

        @Override
        public void call(Subscriber<? super ENZListing> subscriber) {
            try {
                // Unlike regions, listings are queried with the string id as given.
                ENZListing listing = (ENZListing) ENZApplication.getDbHelper().createDao(ENZListing.class).queryForId(this.id);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(listing);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class ArticleOnSubscribe implements Observable.OnSubscribe<ENZArticle> {
        final ENZDatabaseHub hub;
        final String id;

        ArticleOnSubscribe(ENZDatabaseHub hub, String id) {
            this.hub = hub;
            this.id = id;
        }

        @Override
        public void call(Subscriber<? super ENZArticle> subscriber) {
            try {
                ENZArticle article = (ENZArticle) ENZApplication.getDbHelper().createDao(ENZArticle.class).queryForId(this.id);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(article);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class IntersectionOnSubscribe implements Observable.OnSubscribe<ENZIntersection> {
        final ENZDatabaseHub hub;
        final String id;

        IntersectionOnSubscribe(ENZDatabaseHub hub, String id) {
            this.hub = hub;
            this.id = id;
        }

        @Override
        public void call(Subscriber<? super ENZIntersection> subscriber) {
            try {
                ENZIntersection intersection = (ENZIntersection) ENZApplication.getDbHelper().createDao(ENZIntersection.class).queryForId(this.id);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(intersection);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class ItineraryOnSubscribe implements Observable.OnSubscribe<ENZItinerary> {
        final ENZDatabaseHub hub;
        final String id;

        ItineraryOnSubscribe(ENZDatabaseHub hub, String id) {
            this.hub = hub;
            this.id = id;
        }

        @Override
        public void call(Subscriber<? super ENZItinerary> subscriber) {
            try {
                ENZItinerary itinerary = (ENZItinerary) ENZApplication.getDbHelper().createDao(ENZItinerary.class).queryForId(this.id);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(itinerary);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class ArticleByBaseUrlOnSubscribe implements Observable.OnSubscribe<ENZArticle> {
        final ENZDatabaseHub hub;
        final String baseUrl;

        ArticleByBaseUrlOnSubscribe(ENZDatabaseHub hub, String baseUrl) {
            this.hub = hub;
            this.baseUrl = baseUrl;
        }

        @Override
        public void call(Subscriber<? super ENZArticle> subscriber) {
            try {
                // Matches rows whose "baseUrl" column equals the argument exactly.
                List articles = ENZApplication.getDbHelper().createDao(ENZArticle.class).queryForEq("baseUrl", this.baseUrl);
                // No match emits null; if several rows match, only the first in query order is
                // emitted.
                if (JSAArrayUtil.isNullOrEmpty(articles)) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                } else if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext((ENZArticle) articles.get(0));
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (SQLException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

    static class NearMeListingsOnSubscribe implements Observable.OnSubscribe<List<ENZNearMeFragment.NearMeListing>> {
        final ENZDatabaseHub hub;
        final Location location;
        final String excludedListingId;

        NearMeListingsOnSubscribe(ENZDatabaseHub hub, Location location, String excludedListingId) {
            this.hub = hub;
            this.location = location;
            this.excludedListingId = excludedListingId;
        }

        @Override
        public void call(Subscriber<? super List<ENZNearMeFragment.NearMeListing>> subscriber) {
            ArrayList<ENZNearMeFragment.NearMeListing> listings = new ArrayList<>();
            // A missing fix or a zero coordinate short-circuits to an empty list with no query.
            // For example, latitude 0.0 with longitude 174.7 is treated as no location.
            if (this.location == null || this.location.getLongitude() == 0.0d || this.location.getLatitude() == 0.0d) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(listings);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
                return;
            }
            try {
                // Uses raw SQL on the readable database because the query is built from map bounds
                // rather than a DAO filter.
                SQLiteDatabase readableDatabase = ENZApplication.getDbHelper().getReadableDatabase();
                LatLng latLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
                // Bounds come from ENZMapUtil around latLng and are turned into a SQL string; no
                // bind arguments are passed.
                Cursor cursor = readableDatabase.rawQuery(ENZNearMeListingUtil.buildNearMeSql(ENZMapUtil.getNearMeBounds(latLng)), null);
                listings.clear();
                listings.addAll(ENZNearMeListingUtil.listingsFromCursor(cursor));
                // The cursor is closed once its rows have been copied into listings.
                cursor.close();
                // Filtering is skipped when the SQL query found nothing.
                if (!JSAArrayUtil.isNullOrEmpty(listings)) {
                    // Narrows the box-shaped SQL result in place, measured against the same latLng
                    // used to build the bounds.
                    ENZNearMeListingUtil.removeDistantListings(listings, latLng);
                }
                // A non-empty excludedListingId drops that listing from the results.
                if (!TextUtils.isEmpty(this.excludedListingId)) {
                    // Typically the listing already on screen, so it is not suggested as near
                    // itself.
                    ENZNearMeListingUtil.removeListingById(listings, this.excludedListingId);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(listings);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }

}
