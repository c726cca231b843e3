/*
 * Handles a finished near-me load on the main thread. It flags the fragment so the restored filter
 * is dropped, shows the rows through showListings, then sets the host's map or view mode.
 */
package com.ixvidex.essentialnz.ui.nearme;

import android.view.View;

import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity;

import java.util.List;

import rx.functions.Action1;

class NearMeLoadedAction implements Action1 {
    final ENZNearMeFragment fragment;

    NearMeLoadedAction(ENZNearMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object result) {
        List nearMeListings = (List) result;
        // Set before showListings, because applyFilter checks it while handling this result.
        fragment.clearFilterOnNextLoad = true;
        fragment.mRecyclerView.setVisibility(View.VISIBLE);
        fragment.emptyView.setVisibility(View.VISIBLE);
        fragment.progressView.setVisibility(View.GONE);
        fragment.showListings(nearMeListings);
        if (fragment.getActivity() instanceof ENZPhoneHomeFragmentActivity) {
            if (fragment.phoneHomeActive || fragment.fromPhoneHome) {
                ((ENZPhoneHomeFragmentActivity) fragment.getActivity()).switchMapMode(1);
            }

        } else if(fragment.getActivity() instanceof ENZNearbyFragmentActivity) {
            ((ENZNearbyFragmentActivity)fragment.getActivity()).setViewMode(1);
        }
        // Cleared after each result, so later loads switch the map mode only when fromPhoneHome is
        // set.
        fragment.phoneHomeActive = false;
    }
}
