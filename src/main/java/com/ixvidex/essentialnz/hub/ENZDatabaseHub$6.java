package com.ixvidex.essentialnz.hub;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZArticle;

import java.sql.SQLException;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

import rx.Observable;
import rx.Subscriber;

class ENZDatabaseHub$6 implements Observable.OnSubscribe<ENZArticle> {
    final ENZDatabaseHub hub;
    final String baseUrl;

    ENZDatabaseHub$6(ENZDatabaseHub hub, String baseUrl) {
        this.hub = hub;
        this.baseUrl = baseUrl;
    }

    @Override
    public void call(Subscriber<? super ENZArticle> subscriber) {
        try {
            // baseUrl is matched exactly; when several articles share it, only the first row
            // returned is emitted.
            List articles = ENZApplication.getDbHelper().createDao(ENZArticle.class).queryForEq("baseUrl", this.baseUrl);
            // No match emits null rather than an empty stream, so a subscriber still receives one
            // value before completion.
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
