package com.ixvidex.essentialnz.hub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZNearMeListingUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$7 implements Observable.OnSubscribe<List<ENZNearMeFragment.NearMeListing>> {
    final ENZDatabaseHub hub;
    final Location location;
    final String excludedListingId;

    ENZDatabaseHub$7(ENZDatabaseHub hub, Location location, String excludedListingId) {
        this.hub = hub;
        this.location = location;
        this.excludedListingId = excludedListingId;
    }

    @Override
    public void call(Subscriber<? super List<ENZNearMeFragment.NearMeListing>> subscriber) {
        ArrayList<ENZNearMeFragment.NearMeListing> listings = new ArrayList<>();
        // A missing location, or one with a zero latitude or longitude, counts as unknown and
        // yields an empty list without querying the database.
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
            SQLiteDatabase readableDatabase = ENZApplication.getDbHelper().getReadableDatabase();
            LatLng latLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            // The SQL only covers the bounds computed around this point; removeDistantListings
            // below filters the rows the cursor returned.
            Cursor cursor = readableDatabase.rawQuery(ENZNearMeListingUtil.buildNearMeSql(ENZMapUtil.getNearMeBounds(latLng)), null);
            listings.clear();
            listings.addAll(ENZNearMeListingUtil.listingsFromCursor(cursor));
            cursor.close();
            // Filtering is skipped when the SQL query found nothing.
            if (!JSAArrayUtil.isNullOrEmpty(listings)) {
                ENZNearMeListingUtil.removeDistantListings(listings, latLng);
            }
            // A non-empty excludedListingId drops that listing from the results.
            if (!TextUtils.isEmpty(this.excludedListingId)) {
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
