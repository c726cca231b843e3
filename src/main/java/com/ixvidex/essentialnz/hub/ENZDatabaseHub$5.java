package com.ixvidex.essentialnz.hub;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZItinerary;

import java.sql.SQLException;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$5 implements Observable.OnSubscribe<ENZItinerary> {
    final ENZDatabaseHub hub;
    final String id;

    ENZDatabaseHub$5(ENZDatabaseHub hub, String id) {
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
