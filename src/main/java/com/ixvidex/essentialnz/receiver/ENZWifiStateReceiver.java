package com.ixvidex.essentialnz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

/**
 * Starts the image pre-caching again when the device joins a Wi-Fi network while images still
 * need caching, for example after a lost Wi-Fi connection stopped the last download.
 */
public class ENZWifiStateReceiver extends BroadcastReceiver {

    @Inject
    ENZApplicationModel mApplicationModel;

    @Inject
    ENZDataHub mDataHub;

    public ENZWifiStateReceiver() {
        JDHInjectUtil.inject(ENZApplication.getContext(), this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && JSANetworkUtil.isWifiConnected(context) && mApplicationModel.isImagesNeedCaching()) {
            // The cache job is a single instance, so a job already queued or running is not doubled.
            mDataHub.cacheImages();
        }
    }
}
