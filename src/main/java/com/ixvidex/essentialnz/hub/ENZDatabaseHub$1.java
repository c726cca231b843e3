package com.ixvidex.essentialnz.hub;

import com.j256.ormlite.dao.Dao;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.sql.SQLException;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$1 implements Observable.OnSubscribe<ENZRegion> {
    final ENZDatabaseHub hub;
    final Boolean refresh;
    final String regionId;

    ENZDatabaseHub$1(ENZDatabaseHub hub, Boolean refresh, String regionId) {
        this.hub = hub;
        this.refresh = refresh;
        this.regionId = regionId;
    }

    @Override
    public void call(Subscriber<? super ENZRegion> subscriber) {
        try {
            Dao cachedDao = ENZApplication.getDbHelper().createDao(ENZRegion.class);
            // A null refresh counts as false, so related data is fetched only when refresh is
            // explicitly true.
            boolean include = this.refresh != null && this.refresh.booleanValue();
            // regionId must parse as an int; a null or non-numeric id throws
            // NumberFormatException, which the SQLException catch below does not handle.
            ENZRegion region = (ENZRegion) cachedDao.queryForId(Integer.valueOf(this.regionId));
            if (include && region != null) {
                region.fetchRelatedData();
            }
            // When no row matches, null is emitted before completing.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(region);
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
