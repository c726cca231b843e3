package nz.co.meldavia.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.tuple.JSATuple;

/**
 * Open helper for a database of JSATypedDbBase tables. Each table registers itself with its
 * helper when it is constructed; the helper creates and upgrades them, and finds the table (in
 * this or any other live helper) that stores a given item class.
 */
public abstract class JSATypedDbHelper extends SQLiteOpenHelper {

    private static final List<WeakReference<JSATypedDbHelper>> helpers = new ArrayList<>();

    private final List<JSATypedDbBase<?>> mTables = new ArrayList<>();

    public JSATypedDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        synchronized (helpers) {
            helpers.add(new WeakReference<>(this));
        }
    }

    /**
     * Every helper that is still alive, in creation order.
     */
    public static List<JSATypedDbHelper> getHelpers() {
        List<JSATypedDbHelper> result = new ArrayList<>();
        synchronized (helpers) {
            for (WeakReference<JSATypedDbHelper> reference : helpers) {
                JSATypedDbHelper helper = reference.get();
                if (helper != null) result.add(helper);
            }
        }
        return result;
    }

    final void addTable(JSATypedDbBase<?> table) {
        synchronized (mTables) {
            mTables.add(table);
        }
    }

    private JSATypedDbBase<?> findTable(Class<?> cls) {
        synchronized (mTables) {
            for (JSATypedDbBase<?> table : mTables) {
                if (table.mCls.equals(cls)) return table;
            }
        }
        return null;
    }

    /**
     * The helper and table storing items of the class, this helper's own tables first; null when
     * no table stores it.
     */
    public JSATuple<JSATypedDbHelper, JSATypedDbBase<?>> findDbForClass(Class<?> cls) {
        JSATypedDbBase<?> table = findTable(cls);
        if (table != null) return new JSATuple<JSATypedDbHelper, JSATypedDbBase<?>>(this, table);
        for (JSATypedDbHelper helper : getHelpers()) {
            table = helper.findTable(cls);
            if (table != null) return new JSATuple<JSATypedDbHelper, JSATypedDbBase<?>>(helper, table);
        }
        return null;
    }

    private List<JSATypedDbBase<?>> tables() {
        synchronized (mTables) {
            return new ArrayList<>(mTables);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (JSATypedDbBase<?> table : tables()) {
            try {
                table.createTable(db);
            } catch (Exception e) {
                throw new SQLException("error creating table " + table.getTableName(), e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (JSATypedDbBase<?> table : tables()) {
            try {
                table.upgradeTable(db, oldVersion, newVersion);
            } catch (Exception e) {
                throw new SQLException("error upgrading table " + table.getTableName(), e);
            }
        }
    }
}
