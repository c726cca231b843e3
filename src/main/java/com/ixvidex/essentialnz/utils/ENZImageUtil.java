/*
 * Builds asset URIs for bundled images and maps, and picks a map signature resource name from the
 * app's version code.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import nz.co.meldavia.android.util.JSAApplicationUtil;

public class ENZImageUtil {

    @Nullable
    public static String getLocalAssetUrl(String url) {

        String uri = null;

        if (url != null) {

            // Only the part after the last slash is kept, so a/b/pic.jpg becomes
            // offline_assets/pic.jpg under the asset root. A url with no slash is used whole.
            uri = "file:///android_asset/";

            int index = url.lastIndexOf('/');

            String segment = url;
            if (index != -1) {
                segment = url.substring(index + 1);
            }
            segment = "offline_assets/" + segment;

            uri += segment;
        }

        return uri;
    }

    public static String getMapSignatureName(Context context) {

        final Integer versionCode = JSAApplicationUtil.getVersionCode(context);
        String fileName = null;

        // Only 37 and 66 are matched exactly; any other code above 36, such as 50, gets
        // map_signature_69.
        if (versionCode <= 36) {
            fileName = "map_signature_pre_37";
        } else if (versionCode == 37) {
            fileName = "map_signature_post_37";
        } else if (versionCode == 66) {
            fileName = "map_signature_55";
        } else {
            fileName = "map_signature_69";
        }

        return fileName;
    }

    public static String getMapAssetUrl(@NonNull String path) {
        return "file:///android_asset/maps/" + path;
    }
}
