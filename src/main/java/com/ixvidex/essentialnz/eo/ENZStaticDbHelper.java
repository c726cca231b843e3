/*
 * Opens the static content database, whose file name is built from a schema version and a content
 * build id. The boolean constructor goes through the parent's copying constructor. It names the
 * file for the latest version and the current content build. Its source is the bundled asset on a
 * fresh copy, or a per-build file in the data directory on update. The three-argument constructor
 * only opens a named version; the parent uses it to read the old and new databases when carrying
 * article rows across. onCreate builds every content table, onUpgrade does nothing, and createDao
 * returns a DAO or null.
 */
package com.ixvidex.essentialnz.eo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixvidex.essentialnz.BuildConfig;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZDbMetaData;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZIntersectionArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersectionListing;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZLanguageSupport;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.ENZRegionListing;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZIsiteListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZLanguageListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZParentRegion;
import com.ixvidex.essentialnz.library.model.joins.ENZTop10Destination;

import java.sql.SQLException;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class ENZStaticDbHelper extends ENZOrmSQLiteOpenHelper {

    /**
     * Values set at build time; on a fresh copy the parent reads old articles from
     * currentDbVersion with the current content build, and on update from latestDbVersion with the
     * previous build.
     */
    public static final int currentDbVersion = BuildConfig.CURRENT_STATIC_DB_VERSION;
    public static final int latestDbVersion = BuildConfig.LATEST_STATIC_DB_VERSION;

    public ENZStaticDbHelper(Context context, boolean update) {
        // The source is the asset essentialnz_static_db.db on a fresh copy; on update it is a
        // data-directory file named with the current build, so build 42 gives
        // essentialnz_static_db_42.db.
        super(new ENZOrmSQLiteOpenHelper.OpenHelperParams(context,
                buildDatabaseName(context, latestDbVersion, JDHInjectUtil.getInstance(context, ENZApplicationModel.class).getContentBuildId()),
                !update ? "essentialnz_static_db.db"
                        : "essentialnz_static_db_" + JDHInjectUtil.getInstance(context, ENZApplicationModel.class).getContentBuildId() + ".db",
                latestDbVersion, update,
                JDHInjectUtil.getInstance(context, ENZApplicationModel.class)));
    }

    public ENZStaticDbHelper(Context context, int databaseVersion, int contentBuildId) {
        // Skips the parent's metadata check, copy and cleanup, and passes only the built name and
        // version to ORMLite.
        super(context, buildDatabaseName(context, databaseVersion, contentBuildId), databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The parent deletes an existing non-update file whose enzdbmetadata table has no
            // rows, so this table is what marks a database as filled.
            TableUtils.createTable(connectionSource, ENZDbMetaData.class);
            TableUtils.createTable(connectionSource, ENZArticle.class);
            TableUtils.createTable(connectionSource, ENZAsset.class);
            TableUtils.createTable(connectionSource, ENZIntersection.class);
            TableUtils.createTable(connectionSource, ENZItinerary.class);
            TableUtils.createTable(connectionSource, ENZIntersectionArticle.class);
            TableUtils.createTable(connectionSource, ENZIntersectionListing.class);
            TableUtils.createTable(connectionSource, ENZLanguageSupport.class);
            TableUtils.createTable(connectionSource, ENZListing.class);
            TableUtils.createTable(connectionSource, ENZRegion.class);
            TableUtils.createTable(connectionSource, ENZRegionListing.class);
            TableUtils.createTable(connectionSource, ENZIsiteListingJoin.class);
            TableUtils.createTable(connectionSource, ENZAssetArticleJoin.class);
            TableUtils.createTable(connectionSource, ENZAssetListingJoin.class);
            TableUtils.createTable(connectionSource, ENZAssetItineraryJoin.class);
            TableUtils.createTable(connectionSource, ENZLanguageListingJoin.class);
            TableUtils.createTable(connectionSource, ENZTop10Destination.class);
            TableUtils.createTable(connectionSource, ENZParentRegion.class);
            TableUtils.createTable(connectionSource, ENZArticlePopularThing.class);
            TableUtils.createTable(connectionSource, ENZArticlePopularLocation.class);
            TableUtils.createTable(connectionSource, ENZFilterType.class);
            TableUtils.createTable(connectionSource, ENZFilterTypeJoin.class);
            TableUtils.createTable(connectionSource, ENZFilterTypeArticleJoin.class);
            TableUtils.createTable(connectionSource, ENZFilterTypeItineraryJoin.class);
        } catch (SQLException e) {
            if (ENZApplication.isDebugMode()) {
                JSALogUtil.logException("Unable to create tables", e, getClass().getName());
            }
            Crashlytics.logException(e);
            // Rethrown so a schema that could not be fully created fails the open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {}

    /**
     * Create a DAO for a class, or null if it cannot be created
     */
    public final <T, ID> Dao<T, ID> createDao(Class<T> clazz) {
        Dao<T, ID> dao;
        try {
            dao = DaoManager.createDao(getConnectionSource(), clazz);
        } catch (SQLException e) {
            // The failure is only printed, and null is returned, so callers must check the result.
            e.printStackTrace();
            dao = null;
        }
        return dao;
    }

    // static database versions below 7 are named after the app, later ones include the content build
    private static String buildDatabaseName(Context context, Integer databaseVersion, int contentBuildId) {
        // For example, version 6 gives the app_name string followed by _static_v6, while version 8
        // with build 42 gives essentialnz_static_v8_content_v42.
        return databaseVersion < 7 ? context.getString(R.string.app_name) + "_static_v" + databaseVersion
                : "essentialnz_static_v" + databaseVersion + "_content_v" + contentBuildId;
    }
}
