/*
 * Handles a failed near-me load by logging the throwable; the progress view and the rest of the
 * screen are left as they are.
 */
package com.ixvidex.essentialnz.ui.nearme;

import android.util.Log;

import rx.functions.Action1;

class NearMeErrorAction implements Action1 {
    final ENZNearMeFragment fragment;

    NearMeErrorAction(ENZNearMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object throwable) {
        Log.e("ENZNearMeFragment", "exception retrieving near me:", (Throwable) throwable);
    }
}
