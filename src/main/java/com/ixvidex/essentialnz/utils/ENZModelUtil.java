/*
 * Turns collections of join rows into plain lists of ENZModel, and finds the label of a region's
 * topmost ancestor. Each converter passes JSAArrayUtil.mapAll a MapFunction whose apply casts the
 * item to the row type and returns the article or listing field that the row holds. The result has
 * one model per input row, in the order mapAll visits them.
 */
package com.ixvidex.essentialnz.utils;

import com.ixvidex.essentialnz.library.model.ENZIntersectionArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersectionListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.ENZRegionListing;

import java.util.Collection;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

public class ENZModelUtil {
    public static List<ENZModel> toArticleModels(Collection<ENZIntersectionArticle> articles) {
        return JSAArrayUtil.mapAll(articles, new JSAArrayUtil.MapFunction() {
            @Override
            public final Object apply(Object item) {
                return ((ENZIntersectionArticle) item).article;
            }
        });
    }

    public static List<ENZModel> toListingModels(Collection<ENZIntersectionListing> listings) {
        return JSAArrayUtil.mapAll(listings, new JSAArrayUtil.MapFunction() {
            @Override
            public final Object apply(Object item) {
                return ((ENZIntersectionListing) item).listing;
            }
        });
    }

    public static List<ENZModel> toRegionListingModels(Collection<ENZRegionListing> listings) {
        return JSAArrayUtil.mapAll(listings, new JSAArrayUtil.MapFunction() {
            @Override
            public final Object apply(Object item) {
                return ((ENZRegionListing) item).listing;
            }
        });
    }

    /**
     * Follows parentRegion from the given region until it reaches one with no parent, then returns
     * that region's label. For a chain child → parent → top, the result is top's label. The
     * argument must not be null, and a cycle in the parent links would never end.
     */
    public static String getRootRegionName(ENZRegion region) {
        // Loop up through the parent regions until we get to the region with no parent
        while (region.parentRegion != null)
            region = region.parentRegion;

        return region.getLabel();
    }
}
