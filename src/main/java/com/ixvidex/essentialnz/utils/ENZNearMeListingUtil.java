/*
 * Builds and reads the "near me" query, then prunes the resulting list. buildNearMeSql produces a
 * single SQL UNION of listings and articles inside a latitude/longitude box. listingsFromCursor
 * turns each result row into a NearMeListing. The two remove methods then edit that list in place.
 * Both halves of the union use the same column aliases, so one reader handles both kinds, and
 * isListing tells them apart. removeDistantListings also fills in each listing's distance, so it
 * must run before any code reads that field.
 */
package com.ixvidex.essentialnz.utils;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;

import java.util.ArrayList;

import nz.co.meldavia.android.util.JSALocationUtil;

public class ENZNearMeListingUtil {

    /**
     * The bound values are joined straight into the SQL text. BETWEEN is inclusive and needs south
     * ≤ north and west ≤ east; a box where west > east matches no longitude. The listing half
     * leaves out tours. The article half fills listing-only columns with 0 or empty strings.
     * Subquery B takes one asset url per item from its asset join rows. Subquery C uses
     * GROUP_CONCAT to join all filter type labels, ids and name keys into comma-separated strings.
     * UNION drops any rows that are identical in every column.
     */
    public static String buildNearMeSql(ENZMapUtil.NearMeBounds bounds) {
        return "SELECT enzlisting._id as _id, enzlisting.label as label, enzlisting.latitude as latitude, enzlisting.longitude as longitude, enzlisting.priceLow as priceLow, enzlisting.priceHigh as priceHigh, enzlisting.isTour as isTour, enzlisting.tagDescription as tagDescription, enzregion.label as regionLabel, enzlisting.qualmarkUrl as qualmarkUrl, A.url as url, B.firstAsset as firstAsset, C.typeLabelGroup as typeLabelGroup, C.typeIdGroup as typeIdGroup, C.typeNameKeyGroup as typeNameKeyGroup, enzlisting.phone as phone, enzlisting.email as email, enzlisting.websiteLink as websiteLink, enzlisting.descriptionText as descriptionText, enzlisting.mapIcon as mapIcon, 1 as isListing  FROM enzlisting, enzregion  LEFT OUTER JOIN enzasset A ON A._id = enzlisting.primaryAsset  LEFT OUTER JOIN  (SELECT * FROM  (SELECT enzasset.url as firstAsset,enzassetlistingjoin.listing_id from enzasset,enzassetlistingjoin WHERE enzasset._id=enzassetlistingjoin.asset_id ORDER BY enzassetlistingjoin._id DESC)  GROUP BY listing_id)  B ON B.listing_id=enzlisting._id LEFT OUTER JOIN  (SELECT listing_id, GROUP_CONCAT(typeLabel) AS typeLabelGroup, GROUP_CONCAT(typeId) AS typeIdGroup, GROUP_CONCAT(name_key) AS typeNameKeyGroup  FROM  (SELECT enzfiltertype._id as typeId, enzfiltertype.label as typeLabel, enzfiltertype.name_key, enzfiltertypejoin.listing_id from enzfiltertype, enzfiltertypejoin WHERE enzfiltertype._id=enzfiltertypejoin.type_id)  GROUP BY listing_id)  C ON C.listing_id=enzlisting._id  WHERE ( (enzlisting.latitude BETWEEN " +
                bounds.south + " AND " + bounds.north + ") AND (enzlisting.longitude BETWEEN " + bounds.west + " AND " + bounds.east +
                ")  AND enzregion._id = enzlisting.region  AND enzlisting.isTour = 0)  UNION SELECT enzarticle._id as _id, enzarticle.label as label, enzarticle.latitude as latitude, enzarticle.longitude as longitude, 0 as priceLow, \"\" as priceHigh, 0 as isTour, enzarticle.tagDescription as tagDescription, enzregion.label as regionLabel, \"\" as qualmarkUrl, A.url as url, B.firstAsset as firstAsset, C.typeLabelGroup as typeLabelGroup, C.typeIdGroup as typeIdGroup, C.typeNameKeyGroup as typeNameKeyGroup, \"\" as phone, \"\" as email, \"\" as websiteLink, enzarticle.descriptionText as descriptionText, enzarticle.mapIcon as mapIcon, 0 as isListing  FROM enzarticle, enzregion  LEFT OUTER JOIN enzasset A ON A._id = enzarticle.primaryAsset  LEFT OUTER JOIN  (SELECT * FROM  (SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset,enzassetarticlejoin WHERE enzasset._id=enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC)  GROUP BY article_id)  B ON B.article_id=enzarticle._id LEFT OUTER JOIN  (SELECT article_id, GROUP_CONCAT(typeLabel) AS typeLabelGroup, GROUP_CONCAT(typeId) AS typeIdGroup, GROUP_CONCAT(name_key) AS typeNameKeyGroup  FROM  (SELECT enzfiltertype._id as typeId, enzfiltertype.label as typeLabel, enzfiltertype.name_key, enzfiltertypearticlejoin.article_id from enzfiltertype, enzfiltertypearticlejoin WHERE enzfiltertype._id=enzfiltertypearticlejoin.type_id)  GROUP BY article_id)  C ON C.article_id=enzarticle._id  WHERE ( (enzarticle.latitude BETWEEN " +
                bounds.south + " AND " + bounds.north + ") AND (enzarticle.longitude BETWEEN " + bounds.west + " AND " + bounds.east +
                ")  AND enzregion._id = enzarticle.region) ";
    }

    /**
     * Scans from the end of the list and removes only the last element whose id equals listingId,
     * then stops. If nothing matches, the list is unchanged. Each element's id must be non-null,
     * because equals is called on it.
     */
    public static void removeListingById(ArrayList<ENZNearMeFragment.NearMeListing> listings, String listingId) {
        for (int i = listings.size() - 1; i >= 0; i--) {
            if (listings.get(i).id.equals(listingId)) {
                listings.remove(i);
                return;
            }
        }
    }

    /**
     * Stores each listing's straight-line distance from finalLatLng in kilometres, then removes
     * any listing farther than 100 km. For example, 150000 m becomes 150.0 and is removed, while
     * exactly 100.0 stays. The loop runs backwards so that remove(i) never shifts elements that
     * have not been visited yet.
     */
    public static void removeDistantListings(ArrayList<ENZNearMeFragment.NearMeListing> listingsToClean, LatLng finalLatLng) {
        for (int i = listingsToClean.size() - 1; i >= 0; i--) {
            ENZNearMeFragment.NearMeListing listing = listingsToClean.get(i);
            Location listingLocation = JSALocationUtil.newLocation(listing.latitude, listing.longitude);
            Location fromLocation = JSALocationUtil.newLocation(finalLatLng.latitude, finalLatLng.longitude);
            listing.distance = fromLocation.distanceTo(listingLocation) / 1000.0f; // Convert metres to km
            if (listing.distance > 100) {
                listingsToClean.remove(i);
            }
        }
    }

    /**
     * Moves the cursor to its first row and reads every row until it passes the last one. The
     * cursor's starting position therefore does not matter, and an empty cursor yields an empty
     * list. The column names must match the aliases from buildNearMeSql, because getColumnIndex
     * gives -1 for a name the cursor lacks.
     */
    public static ArrayList<ENZNearMeFragment.NearMeListing> listingsFromCursor(Cursor c) {
        ArrayList<ENZNearMeFragment.NearMeListing> listings = new ArrayList<>();

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String listingId = c.getString(c.getColumnIndex("_id"));

            ENZNearMeFragment.NearMeListing listing = new ENZNearMeFragment.NearMeListing(listingId);
            listing.latitude = c.getDouble(c.getColumnIndex("latitude"));
            listing.longitude = c.getDouble(c.getColumnIndex("longitude"));
            listing.label = c.getString(c.getColumnIndex("label"));
            listing.priceLow = c.getDouble(c.getColumnIndex("priceLow"));
            listing.priceHigh = c.getString(c.getColumnIndex("priceHigh"));
            listing.tagDescription = c.getString(c.getColumnIndex("tagDescription"));
            listing.tagDescription = c.getString(c.getColumnIndex("tagDescription"));
            listing.regionLabel = c.getString(c.getColumnIndex("regionLabel"));
            listing.qualmarkUrl = c.getString(c.getColumnIndex("qualmarkUrl"));
            listing.imageUrl = c.getString(c.getColumnIndex("url"));
            listing.firstAsset = c.getString(c.getColumnIndex("firstAsset"));
            listing.phone = c.getString(c.getColumnIndex("phone"));
            listing.email = c.getString(c.getColumnIndex("email"));
            listing.websiteLink = c.getString(c.getColumnIndex("websiteLink"));
            listing.descriptionText = c.getString(c.getColumnIndex("descriptionText"));
            listing.isTour = c.getInt(c.getColumnIndex("isTour")) == 1;
            listing.mapIcon = c.getString(c.getColumnIndex("mapIcon"));

            // This value is null when the item has no filter types, because the LEFT OUTER JOIN to
            // C found no row. In that case typeId and typeNameKey keep whatever the NearMeListing
            // constructor set.
            String typeLabelGroup = c.getString(c.getColumnIndex("typeLabelGroup"));
            if (typeLabelGroup != null) {
                listing.typeLabel = typeLabelGroup;
                listing.typeId = c.getString(c.getColumnIndex("typeIdGroup"));
                listing.typeNameKey = c.getString(c.getColumnIndex("typeNameKeyGroup"));
            } else {
                listing.typeLabel = null;
            }

            // The value is 1 for rows from the listing half of the union and 0 for rows from the
            // article half.
            listing.isListing = c.getInt(c.getColumnIndex("isListing")) == 1;

            listings.add(listing);
        }
        return listings;
    }

}
