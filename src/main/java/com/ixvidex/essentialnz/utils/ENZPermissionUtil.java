/*
 * Helpers for runtime permissions: one checks a permission result array, the other builds an
 * intent that opens this app's system details settings.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import nz.co.meldavia.android.util.JSAApplicationUtil;

public abstract class ENZPermissionUtil {
    /**
     * Returns false for an empty array. Otherwise it returns true only when every entry is
     * PERMISSION_GRANTED.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:<name>" URI tells the settings screen which app's details page to open.
        Uri uri = Uri.fromParts("package", JSAApplicationUtil.getPackageInfo(context).packageName, null);
        intent.setData(uri);
        return intent;
    }
}
