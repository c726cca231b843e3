/*
 * Round-trips an annotated class through the typed database layer. Kiwi's annotated public fields
 * become columns, with id as the primary key. KiwiTable binds that class to a helper, and the
 * helper is then asked for a writable database. The first test inserts, updates and reads back a
 * row, checks that the helper maps the class to the table, and reads the row again from copied
 * database files. The second test empties every table.
 */
package nz.co.meldavia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Date;
import java.util.List;

import nz.co.meldavia.android.util.JSADatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's Application and its databases and model file
@Config(application = android.app.Application.class)
public class JSATypedDbBaseTest {

    public static class Kiwi {
        @JSATypedDbBase.DatabaseColumn(primaryKey = true)
        public long id;
        @JSATypedDbBase.DatabaseColumn
        public String name;
        @JSATypedDbBase.DatabaseColumn
        public double weight;
        @JSATypedDbBase.DatabaseColumn
        public boolean flightless;
        @JSATypedDbBase.DatabaseColumn
        public Date seen;
    }

    public static class KiwiTable extends JSATypedDbBase<Kiwi> {
        KiwiTable(JSATypedDbHelper helper) {
            super(helper, Kiwi.class, 1);
        }
    }

    @Test
    public void typedRowRoundTripsThroughTheDatabaseAndItsCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSATypedDbHelper helper = new JSATypedDbHelper(context, "birds.db", 1) {};
        KiwiTable table = new KiwiTable(helper);
        SQLiteDatabase db = helper.getWritableDatabase();

        Kiwi kiwi = new Kiwi();
        kiwi.name = "Tokoeka";
        kiwi.weight = 2.5;
        kiwi.flightless = true;
        // A fixed millisecond time, so the reloaded Date can be compared exactly.
        kiwi.seen = new Date(1700000000000L);
        // The insert writes the new row id back into the primary-key field, as the next assertion
        // checks. updateItem then finds the row by that id.
        long rowId = table.insertItemReturningRowId(kiwi, db);
        assertEquals(rowId, kiwi.id);
        kiwi.name = "Rowi";
        assertTrue(table.updateItem(kiwi, db));

        // The row is looked up by the decimal string of its id.
        Kiwi loaded = table.getItem(String.valueOf(rowId), db, false);
        assertEquals("Rowi", loaded.name);
        assertEquals(2.5, loaded.weight, 0);
        assertTrue(loaded.flightless);
        assertEquals(kiwi.seen, loaded.seen);
        // findDbForClass returns a pair whose second element is expected to be the table bound to
        // Kiwi.
        assertEquals(table, helper.findDbForClass(Kiwi.class).getSecond());
        // The helper is closed before copying, so no connection is open while the files are
        // copied.
        helper.close();

        // Reads the first copy, expecting birds.db to be the only database at this point.
        List<File> copies = JSADatabaseUtil.copyDatabases(context, context.getCacheDir());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(copies.get(0).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Rowi", table.getAllItems(copy, false).get(0).name);
        copy.close();
    }

    @Test
    public void emptyTablesEmptiesTheTables() throws Exception {
        JSATypedDbHelper helper = new JSATypedDbHelper(RuntimeEnvironment.getApplication(), "nest.db", 1) {};
        KiwiTable table = new KiwiTable(helper);
        SQLiteDatabase db = helper.getWritableDatabase();
        Kiwi kiwi = new Kiwi();
        kiwi.name = "Tokoeka";
        table.insertItemReturningRowId(kiwi, db);
        assertEquals(1, table.getAllItems(db, false).size());

        // Clears the tables of the given database; the row count goes from 1 to 0.
        JSADbBase.emptyTables(db);
        assertTrue(table.getAllItems(db, false).isEmpty());
        helper.close();
    }
}
