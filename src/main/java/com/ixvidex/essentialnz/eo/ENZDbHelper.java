/*
 * Opens the app's own SQLite database through ORMLite. The file is named from the app_name string
 * and is at schema version 2. It creates the ENZTripItem table when the database is first created
 * and runs per-version SQL steps on upgrade. getCachedDao builds one DAO per entity class on first
 * request and reuses it afterwards.
 */
package com.ixvidex.essentialnz.eo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nz.co.meldavia.android.util.JSALogUtil;

public class ENZDbHelper extends OrmLiteSqliteOpenHelper {

    private Map<Class<?>, Dao<?, ?>> daoCache = new HashMap<Class<?>, Dao<?, ?>>();

    public ENZDbHelper(Context context) {
        super(context, context.getString(R.string.app_name), null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ENZTripItem.class);
        } catch (SQLException e) {
            if (ENZApplication.isDebugMode()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            // Rethrown so a failed table creation stops the open instead of leaving a database
            // without its table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (ENZApplication.isDebugMode()) {
            JSALogUtil.logError("ENZDbHelper onUpgrade | oldVer : "
                    + oldVersion + " | newVer : " + newVersion);
        }

        // Runs each step after oldVersion up to newVersion in order; for example, going from 1 to
        // 2 runs only case 2, which adds the itinerary column.
        for (int versionNumber = oldVersion + 1; versionNumber <= newVersion; versionNumber++) {
            switch (versionNumber) {
                case 1:
                    break;
                case 2:
                    database.execSQL("ALTER TABLE enztripitem ADD COLUMN itinerary VARCHAR");
            }
        }
    }

    /**
     * Get and cache the DAO for a class
     */
    public final <T, ID> Dao<T, ID> getCachedDao(Class<T> clazz) {
        @SuppressWarnings("unchecked")
        Dao<T, ID> foundDao = (Dao<T, ID>) daoCache.get(clazz);
        if (foundDao == null) {
            try {
                foundDao = getDao(clazz);
                daoCache.put(clazz, foundDao);
            } catch (SQLException e) {
                e.printStackTrace();
                // Nothing is cached on failure, so a later call tries getDao again; callers must
                // handle null.
                return null;
            }
        }
        return foundDao;
    }
}
