package com.ixvidex.essentialnz.hub;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZIntersection;

import java.sql.SQLException;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$4 implements Observable.OnSubscribe<ENZIntersection> {
    final ENZDatabaseHub hub;
    final String id;

    ENZDatabaseHub$4(ENZDatabaseHub hub, String id) {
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
