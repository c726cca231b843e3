/*
 * Resolves which bundled map image to show for a region, falling back to its parent region's image
 * and then to null.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.util.List;

import nz.co.braranex.android.util.JDHInjectUtil;

public final class ENZAssetUtils {

    private ENZAssetUtils() { }

    public static String getAssetPath(Context context, ENZRegion region) { return getAssetPath(context, region, false); }
    public static String getAssetPath(Context context, ENZRegion region, boolean greyscale) {
        ENZApplicationModel applicationModel = JDHInjectUtil.getInstance(context, ENZApplicationModel.class);
        List<String> mapAssets = applicationModel.mapAssets;
        String path = region.getMapImageName(greyscale);
        // Only the region's own name is checked against mapAssets; the fallback takes the parent's
        // name as it is. A region with no listed image and no parent yields null.
        if (!mapAssets.contains(path)) {
            if (region.parentRegion != null) {
                path = region.parentRegion.getMapImageName(greyscale);
            } else {
                path = null;
            }
        }
        return path;
    }
}
