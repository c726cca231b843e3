package com.ixvidex.essentialnz.eo;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAFileUtil;

/**
 * This class manages creation and updates of the static content databases.
 * <p>
 * A new database is copied from the bundled assets; on update a database file already in the
 * data directory is copied into place. Article data from the previous static database is then
 * carried over into the new one.
 */
abstract class ENZOrmSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * createIfMissing is always true and cursorFactory is always null in the shown constructor.
     */
    static class OpenHelperParams {
        final Context context;
        final boolean createIfMissing;
        final String databaseName;
        final String sourceName;
        @Nullable
        final SQLiteDatabase.CursorFactory cursorFactory;
        final int version;
        final boolean update;
        final ENZApplicationModel appModel;

        OpenHelperParams(Context context, String databaseName, String sourceName, int version, boolean update, ENZApplicationModel appModel) {
            this.context = context;
            this.createIfMissing = true;
            this.databaseName = databaseName;
            this.sourceName = sourceName;
            this.cursorFactory = null;
            this.version = version;
            this.update = update;
            this.appModel = appModel;
        }
    }

    /**
     * All file copying happens here, before this helper opens its own connection.
     */
    ENZOrmSQLiteOpenHelper(OpenHelperParams params) {
        super(params.context, params.databaseName, params.cursorFactory, params.version);
        SQLiteDatabase sourceDatabase = null;

        final boolean update = params.update;
        final File destinationFile = params.context.getDatabasePath(params.databaseName);

        // ensure that database files without any metadata rows are deleted
        if (destinationFile.exists() && !update) {
            String databasePath = params.context.getDatabasePath(params.databaseName).getPath();
            SQLiteDatabase destinationDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
            long nonZeroRows = DatabaseUtils.queryNumEntries(destinationDatabase, "enzdbmetadata");
            destinationDatabase.close();
            if (nonZeroRows == 0) {
                params.context.deleteDatabase(params.databaseName);
            }
        }

        // If updating or the database file does not yet exist perform the copies described above in class
        if (update || (!destinationFile.exists() && params.createIfMissing)) {

            try {
                if (update) { //file in data directory

                    // With no source name, the file is copied onto itself.
                    String sourceDBFileName = params.sourceName != null ? params.sourceName : params.databaseName;


                    File sourceFile = new File(params.context.getDatabasePath(sourceDBFileName).getPath());
                    if (!sourceFile.exists()) {
                        throw new FileNotFoundException();
                    }

                    // close the database immediately once created
                    SQLiteDatabase.openOrCreateDatabase(params.context.getDatabasePath(params.databaseName), null).close();
                    // The empty open and close above creates the destination file and its
                    // directory, so the copy has a target to write to.
                    JSAFileUtil.copyFile(new File(sourceFile.getAbsolutePath()), new File(params.context.getDatabasePath(params.databaseName).getPath()));
                    sourceDatabase = SQLiteDatabase.openOrCreateDatabase(params.context.getDatabasePath(params.databaseName), null);

                } else { //schema file is in assets

                    String schemaFile = params.sourceName;

                    Context context = params.context;
                    InputStream stream = context.getAssets().open(schemaFile, AssetManager.ACCESS_RANDOM);
                    if (stream == null) {
                        throw new FileNotFoundException();
                    }
                    // close the database immediately once created
                    SQLiteDatabase.openOrCreateDatabase(params.context.getDatabasePath(params.databaseName), null).close();
                    JSAFileUtil.copyStreamToFile(stream, params.context.getDatabasePath(params.databaseName).getPath());

                    sourceDatabase = SQLiteDatabase.openOrCreateDatabase(params.context.getDatabasePath(params.databaseName), null);
                    Log.d("database hashcode: ", "sqliteopenhelper " + String.valueOf(sourceDatabase.hashCode()));

                }
            } catch (IOException e) {
                //track with crashlytics
                Crashlytics.log(6, "ENZOrmSQLiteOpenHelper", "database filename: "+ params.databaseName + " database version: "+ params.version + " is update: "+ params.update);
                Crashlytics.logException(e);

            }

            // Important to set the database version to match the file version
            if (sourceDatabase != null) {
                // A copied file otherwise reports version 0, and SQLiteOpenHelper would then run
                // onCreate and create tables that already exist.
                sourceDatabase.setVersion(params.version);
            }

            // copy article data from the previous static database into the new one
            if(sourceDatabase != null) {

                final Context context = params.context;
                final ENZApplicationModel appModel = params.appModel;


                // set the nextStaticDBHelper with the latest version and the current content build
                final ENZStaticDbHelper nextStaticDbHelper = new ENZStaticDbHelper(context,
                        ENZStaticDbHelper.latestDbVersion, appModel.getContentBuildId());


                // set the previousStaticDBHelper with the current version and content build,
                // or on update with the latest version and the previous content build

                final ENZStaticDbHelper previousStaticDbHelper = !update
                        ? new ENZStaticDbHelper(context, ENZStaticDbHelper.currentDbVersion, appModel.getContentBuildId())

                        : new ENZStaticDbHelper(context, ENZStaticDbHelper.latestDbVersion, appModel.getPreviousContentBuildId());

                // If the previous file does not exist, opening it creates an empty one through
                // onCreate, so the insert below copies no rows.
                SQLiteDatabase oldStaticDb = previousStaticDbHelper.getWritableDatabase();
                SQLiteDatabase newStaticDb = nextStaticDbHelper.getWritableDatabase();

                if (oldStaticDb != null && newStaticDb != null) {
                    // attach the old db to the new at oldDb
                    newStaticDb.execSQL(("ATTACH DATABASE '" + oldStaticDb.getPath() + "' AS oldDb"));
                    newStaticDb.beginTransaction();

                    //list of enzArticle table columns to be retained on update
                    final List<String> enzArticleUpdateColumns = new ArrayList<>();
                    enzArticleUpdateColumns.add("_id");
                    enzArticleUpdateColumns.add("altIntroText");
                    enzArticleUpdateColumns.add("author");
                    enzArticleUpdateColumns.add("contentString");
                    enzArticleUpdateColumns.add("descriptionText");
                    enzArticleUpdateColumns.add("footerHtml");
                    enzArticleUpdateColumns.add("moreDescriptionText");
                    enzArticleUpdateColumns.add("physicalAddress");
                    enzArticleUpdateColumns.add("primaryAsset");
                    enzArticleUpdateColumns.add("region");
                    enzArticleUpdateColumns.add("tagDescription");
                    enzArticleUpdateColumns.add("baseUrl");
                    enzArticleUpdateColumns.add("nameKey");
                    enzArticleUpdateColumns.add("label");
                    enzArticleUpdateColumns.add("searchable");
                    enzArticleUpdateColumns.add("longitude");
                    enzArticleUpdateColumns.add("latitude");
                    enzArticleUpdateColumns.add("gmapZoom");


                    // Now we have the list of fields that change across updates their names needs to be turned into a comma separated string
                    String insertStatementFragment = JSAArrayUtil.joinCollection(enzArticleUpdateColumns, ",");

                    //INSERT OR IGNORE INTO enzarticle (columns) SELECT columns FROM oldDb.enzarticle
                    String insertSQLFragment = "INSERT OR IGNORE INTO enzarticle (" + insertStatementFragment + ") SELECT " + insertStatementFragment + " FROM oldDb.enzarticle" ;

                        String sqlCommandArticle = insertSQLFragment;
                    try {

                        newStaticDb.execSQL(sqlCommandArticle);

                        // If the insert throws, the transaction rolls back, both databases are
                        // still closed, and the exception leaves the constructor.
                        newStaticDb.setTransactionSuccessful();
                    } finally {
                        newStaticDb.endTransaction();
                        oldStaticDb.close();
                        newStaticDb.close();
                        if (sourceDatabase.isOpen()) {
                            sourceDatabase.close();
                        }
                    }

                }
            }

            // delete the other static databases
            if (sourceDatabase != null) {
                // This also removes the previous database just read from. For example, keeping
                // "essentialnz_static_v8_content_v12" deletes "essentialnz_static_v7_content_v11",
                // while files that start with the kept name, such as its journal, survive.
                deleteOldStaticDatabases(params.context, params.databaseName);
            }

            // Close the database
            if (sourceDatabase != null && sourceDatabase.isOpen()) {
                sourceDatabase.close();
            }
        } else {
            // Reached when not updating and the file already exists; nothing is copied.
            SQLiteDatabase.openOrCreateDatabase(params.context.getDatabasePath(params.databaseName), null).close();
        }
    }

    /**
     * Opens a static database by name without any copying or carry-over.
     */
    ENZOrmSQLiteOpenHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    // delete all databases from data directory that are not the specified database file name argument
    private static void deleteOldStaticDatabases(Context context, String databaseFileName) {
        String staticDbFilePrefix = "essentialnz_static_";

        for (String s : context.databaseList()) {
            if (s.startsWith(staticDbFilePrefix)) {
                if (!s.startsWith(databaseFileName)) {
                    context.deleteDatabase(s);
                }
            }
        }
    }

}
