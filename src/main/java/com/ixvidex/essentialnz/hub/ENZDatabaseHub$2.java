package com.ixvidex.essentialnz.hub;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.sql.SQLException;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$2 implements Observable.OnSubscribe<ENZListing> {
    final ENZDatabaseHub hub;
    final String id;

    ENZDatabaseHub$2(ENZDatabaseHub hub, String id) {
        this.hub = hub;
        this.id = id;
    }

    @Override
    public void call(Subscriber<? super ENZListing> subscriber) {
        try {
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
