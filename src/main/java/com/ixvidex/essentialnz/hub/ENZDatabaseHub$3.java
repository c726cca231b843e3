package com.ixvidex.essentialnz.hub;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZArticle;

import java.sql.SQLException;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$3 implements Observable.OnSubscribe<ENZArticle> {
    final ENZDatabaseHub hub;
    final String id;

    ENZDatabaseHub$3(ENZDatabaseHub hub, String id) {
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
