/*
 * Looks up image and Qualmark URLs for one listing or article by id. Each lookup goes through an
 * ORMLite DAO created from the application's database helper. The two image lookups run the same
 * left-join query shape and prefer the asset from the join table over the primary asset. The
 * Qualmark lookup uses a query builder instead. On a SQLException, the stack trace is printed and
 * the method returns null.
 */
package com.ixvidex.essentialnz.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.sql.SQLException;

public class ENZQueryUtil {
    /**
     * The id is joined into the SQL text, and Integer.toString unboxes it, so a null listingId
     * throws NullPointerException. Result columns come back as strings in select order: 0 is the
     * id, 1 is the primary asset url and 2 is firstAsset. If no row matches, the method returns
     * null.
     */
    public static String getListingImageUrl(Integer listingId) {
        Dao listingDao = ENZApplication.getDbHelper().createDao(ENZListing.class);

        String query = "SELECT enzlisting._id, A.url, B.firstAsset " +
                "FROM enzlisting " +
                "LEFT OUTER JOIN enzasset A ON A._id = enzlisting.primaryAsset " +
                "LEFT OUTER JOIN " +
                "(SELECT * FROM " +
                "(SELECT enzasset.url as firstAsset,enzassetlistingjoin.listing_id from enzasset,enzassetlistingjoin WHERE enzasset._id=enzassetlistingjoin.asset_id ORDER BY enzassetlistingjoin._id DESC) GROUP BY listing_id) " +
                "B ON B.listing_id=enzlisting._id " +
                "WHERE " +
                "(enzlisting._id=" + Integer.toString(listingId) + ")";

        String url = null;
        try {
            GenericRawResults<String[]> rawResults = listingDao.queryRaw(query);
            if (rawResults == null) return null;
            String[] result = rawResults.getFirstResult();
            if (result == null) return null;
            // Prefers firstAsset and falls back to the primary asset url. If both are null, url
            // stays null.
            if (result[2] != null) {
                url = result[2];
            } else if (result[1] != null) {
                url = result[1];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getListingQualmarkUrl(Integer listingId) {
        Dao listingDao = ENZApplication.getDbHelper().createDao(ENZListing.class);
        String url = null;
        try {
            QueryBuilder queryBuilder = listingDao.queryBuilder();
            queryBuilder.selectColumns("qualmarkUrl");
            Where where = queryBuilder.where();
            where.idEq(listingId);
            // queryRawFirst returns the first matching row as strings, or null if there is none.
            // Only qualmarkUrl is selected, so it is at index 0.
            String[] result = queryBuilder.queryRawFirst();
            if (result != null) url = result[0];
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Does the same as getListingImageUrl for articles, with the same column order and preference.
     * Here a null articleId is joined as the text null, so the WHERE matches no row and the method
     * returns null.
     */
    public static String getArticleImageUrl(Integer articleId) {
        Dao articleDao = ENZApplication.getDbHelper().createDao(ENZArticle.class);

        String query = "SELECT enzarticle._id, A.url, B.firstAsset " +
                "FROM enzarticle " +
                "LEFT OUTER JOIN enzasset A ON A._id = enzarticle.primaryAsset " +
                "LEFT OUTER JOIN " +
                "(SELECT * FROM " +
                "(SELECT enzasset.url as firstAsset,enzassetarticlejoin.article_id from enzasset,enzassetarticlejoin WHERE enzasset._id=enzassetarticlejoin.asset_id ORDER BY enzassetarticlejoin._id DESC)" +
                "GROUP BY article_id) " +
                "B ON B.article_id=enzarticle._id " +
                "WHERE " +
                "(enzarticle._id=" + articleId + ")";

        String url = null;
        try {
            GenericRawResults<String[]> rawResults = articleDao.queryRaw(query);
            if (rawResults == null) return null;
            String[] result = rawResults.getFirstResult();
            if (result == null) return null;
            if (result[2] != null) {
                url = result[2];
            } else if (result[1] != null) {
                url = result[1];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return url;
    }
}
