package com.ixvidex.essentialnz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAApplicationUtil;

/**
 * Records the date and version code of the installed app when it is replaced by an update, which
 * the home screen's content-update check compares with the running version.
 */
public class ENZPackageChangeReceiver extends BroadcastReceiver {

    @Inject
    ENZApplicationModel mApplicationModel;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            JDHInjectUtil.inject(context, this);
            mApplicationModel.setAppInstallDate(System.currentTimeMillis());
            mApplicationModel.setAppInstallVersion(JSAApplicationUtil.getVersionCode(context));
        }
    }
}
