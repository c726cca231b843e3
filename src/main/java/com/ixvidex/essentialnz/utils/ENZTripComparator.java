/*
 * Sorts trip items by a string key built from each item's type and topmost region label.
 */
package com.ixvidex.essentialnz.utils;

import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.util.Comparator;

public class ENZTripComparator implements Comparator {
    /**
     * Compares by first ENZ region in alphabetical order
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        ENZModel lhsModel = (ENZModel) lhs;
        ENZModel rhsModel = (ENZModel) rhs;
        return sortKey(lhsModel).compareTo(sortKey(rhsModel));
    }

    /**
     * Listings and articles with a region use the root region label as their key. The fallback
     * keys "[", "\" and "]" come after "Z" in that order. Labels that start with an uppercase
     * letter therefore sort first. After them come items without a region or of other types, then
     * activity or top-level articles with an empty regionType, then itineraries. For example:
     * "Auckland" < "[" < "\" < "]".
     */
    private static String sortKey(ENZModel object) {
        String sortKey = "[";
        if (object instanceof ENZListing && ((ENZListing) object).region != null)
            sortKey = ENZModelUtil.getRootRegionName(((ENZListing) object).region);
        else if (object instanceof ENZArticle && ((ENZArticle) object).region != null) {
            ENZArticle article = (ENZArticle) object;
            if (article.regionType != null && (article.regionType.equals(ENZRegion.RegionType.activity.name()) || (article.regionType.equals("") && article.region.parentRegion == null)))
                sortKey = "\\";
            else
                sortKey = ENZModelUtil.getRootRegionName(((ENZArticle) object).region);
        } else if (object instanceof ENZItinerary)
            sortKey = "]";
        return sortKey;
    }
}
