/*
 * Base for Android SQLite table helpers. A subclass describes one table: its name, its key
 * columns, how to turn an item into ContentValues and how to turn a cursor row back into an item.
 * In return it inherits insert, update, upsert, insert-or-ignore, query, delete, existence, schema
 * and debug-print operations built on those hooks. List writes go through processItems, which runs
 * all items in one transaction, or processChunkedItems, which splits the list into time-bounded
 * transactions with a sleep between them; both send each item to insertItem, updateItem,
 * insertOrUpdateItem or insertOrIgnoreItem. An item's identity is a possibly composite key, with
 * getUniqueColumnNames and getUniqueIds paired by position, and selection values are passed as
 * bound ? arguments. Methods that return items close the cursors they open, while methods that
 * return a Cursor leave it to the caller to close.
 */
package nz.co.meldavia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.meldavia.android.tuple.JSATuple;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAFilterUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAStringUtil;
import nz.co.meldavia.android.util.JSATimeUtil;

/**
 * Generic over the item type T and the QueryParams/UpdateParams subtypes Q and U, which are handed
 * unchanged to the subclass hooks; overloads that omit them pass null, so the hooks must accept
 * null params.
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public abstract class JSADbBase<T, Q extends JSADbBase.QueryParams, U extends JSADbBase.UpdateParams> {

    // ------------------------------------------------------------------------
    // internal declarations
    // ------------------------------------------------------------------------

    public static class QueryParams {
        public QueryParams() {}
    }

    // UpdateParams, like QueryParams above, carries no state here; subclasses extend them to pass
    // extra context through the insert, update and load paths into their own hook implementations.
    public static class UpdateParams {
        public UpdateParams() {}
    }

    // Convenience base for tables that need no extra query or update context: it fixes Q and U to
    // the empty base parameter classes, so a subclass only has to supply T.
    public static abstract class SimpleDbBase <T> extends JSADbBase <T, QueryParams, UpdateParams> {
        public SimpleDbBase() {}
    }

    // ------------------------------------------------------------------------
    // constants
    // ------------------------------------------------------------------------

    protected static final long MIN_CHUNK_OPERATION_TIME = 100;
    // Chunked writes clamp the caller's per-transaction time budget up to the 100 ms minimum; the
    // overloads without explicit times use the 1000 ms default.
    protected static final long DEFAULT_CHUNK_OPERATION_TIME = 1000;

    // Pause between chunk transactions, clamped up to at least 100 ms and 500 ms by default; the
    // previous chunk's transaction has already ended when this pause starts.
    protected static final long MIN_CHUNK_SLEEP_TIME = 100;
    protected static final long DEFAULT_CHUNK_SLEEP_TIME = 500;

    protected static final int MIN_CHUNK_SIZE = 1;

    // Dispatch codes read by processItems and processChunkedItems; any other value matches no
    // case, leaves the per-item result false and so fails and rolls back the batch.
    protected static final int PROCESS_INSERT = 0;
    protected static final int PROCESS_INSERT_OR_UPDATE = 1;
    protected static final int PROCESS_INSERT_OR_IGNORE = 2;
    protected static final int PROCESS_UPDATE = 3;

    // ------------------------------------------------------------------------
    // columns types
    // ------------------------------------------------------------------------

    protected static final String SQLITE_TEXT = "TEXT";
    // Column-definition fragments for the second element of the tuples given to
    // buildCreateTableSQL, e.g. SQLITE_INTEGER + " " + SQLITE_PRIMARY_KEY gives "INTEGER PRIMARY
    // KEY".
    protected static final String SQLITE_NOT_NULL = "NOT NULL";
    protected static final String SQLITE_UNIQUE = "UNIQUE";
    protected static final String SQLITE_PRIMARY_KEY = "PRIMARY KEY";
    protected static final String SQLITE_AUTOINCREMENT = "AUTOINCREMENT";
    protected static final String SQLITE_INTEGER = "INTEGER";
    protected static final String SQLITE_REAL = "REAL";
    protected static final String SQLITE_BLOB = "BLOB";

    // ------------------------------------------------------------------------
    // fields
    // ------------------------------------------------------------------------

    protected final boolean mLogTimings;

    // ------------------------------------------------------------------------
    // constructor
    // ------------------------------------------------------------------------

    public JSADbBase() {
        this(false);
    }

    // When logTimings is true, the batch and cursor-loading methods reset and log elapsed time
    // through JSALogUtil; the no-argument constructor leaves it off.
    public JSADbBase(boolean logTimings) {
        mLogTimings = logTimings;
    }

    // ------------------------------------------------------------------------
    // abstract methods
    // ------------------------------------------------------------------------

    public abstract void createTable(SQLiteDatabase database) throws Exception;

    public abstract void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) throws Exception;

    // The returned name is concatenated directly into every generated SQL statement, so it has to
    // be a valid SQLite table identifier.
    public abstract String getTableName();

    // Single key column used by the single-id methods such as getItem by string, getItemsCursor,
    // updateRow, deleteRow, deleteRows and exists by string; the item-based methods go through
    // getUniqueColumnNames instead.
    protected abstract String getUniqueColumnName();

    // Default key is just the single column; override this together with getUniqueIds for a
    // composite key. Both arrays must have the same length and order, or
    // buildWhereClauseForEqualColumns throws IllegalArgumentException. The first name also serves
    // as the null-column hack for inserts.
    protected String[] getUniqueColumnNames() {
        return new String[] {
            getUniqueColumnName()
        };
    }

    // Returns the item's key value as text; a null id becomes an IS NULL test in the generated
    // WHERE clause instead of a bound argument.
    protected abstract String getUniqueId(T item);

    // Default one-element id array, paired by position with getUniqueColumnNames; it is also
    // joined with commas into the error message when a batch item fails.
    protected String[] getUniqueIds(T item) {
        return new String[] {
            getUniqueId(item)
        };
    }

    // ------------------------------------------------------------------------
    // insert general
    // ------------------------------------------------------------------------

    public boolean insertItems(List<? extends T> items, SQLiteDatabase database) {
        // The list overloads for insert, update, upsert and insert-or-ignore only pick a PROCESS_
        // code and fill in defaults; the null updateParams is forwarded to the per-item hooks.
        return insertItems(items, database, null);
    }

    public boolean insertItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return processItems(PROCESS_INSERT, items, database, updateParams);
    }

    // Chunked variants default to a 1000 ms transaction budget and a 500 ms sleep; unlike
    // insertItems, items committed in earlier chunks stay committed if a later chunk fails.
    public boolean insertChunkedItems(List<? extends T> items, SQLiteDatabase database) {
        return insertChunkedItems(items, database, null);
    }

    public boolean insertChunkedItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return insertChunkedItems(items, database, DEFAULT_CHUNK_OPERATION_TIME, DEFAULT_CHUNK_SLEEP_TIME, updateParams);
    }

    public boolean insertChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime) {
        return insertChunkedItems(items, database, maxOperationTime, sleepTime, null);
    }

    public boolean insertChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime, U updateParams) {
        return processChunkedItems(PROCESS_INSERT, items, database, maxOperationTime, sleepTime, updateParams);
    }

    // ------------------------------------------------------------------------
    // update general
    // ------------------------------------------------------------------------

    public boolean updateItems(List<? extends T> items, SQLiteDatabase database) {
        return updateItems(items, database, null);
    }

    public boolean updateItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return processItems(PROCESS_UPDATE, items, database, updateParams);
    }

    public boolean updateChunkedItems(List<? extends T> items, SQLiteDatabase database) {
        return updateChunkedItems(items, database, null);
    }

    public boolean updateChunkedItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return updateChunkedItems(items, database, DEFAULT_CHUNK_OPERATION_TIME, DEFAULT_CHUNK_SLEEP_TIME, updateParams);
    }

    public boolean updateChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime) {
        return updateChunkedItems(items, database, maxOperationTime, sleepTime, null);
    }

    public boolean updateChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime, U updateParams) {
        return processChunkedItems(PROCESS_UPDATE, items, database, maxOperationTime, sleepTime, updateParams);
    }

    // ------------------------------------------------------------------------
    // insert or update general
    // ------------------------------------------------------------------------

    public boolean insertOrUpdateItems(List<? extends T> items, SQLiteDatabase database) {
        return insertOrUpdateItems(items, database, null);
    }

    public boolean insertOrUpdateItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return processItems(PROCESS_INSERT_OR_UPDATE, items, database, updateParams);
    }

    public boolean insertOrUpdateChunkedItems(List<? extends T> items, SQLiteDatabase database) {
        return insertOrUpdateChunkedItems(items, database, null);
    }

    public boolean insertOrUpdateChunkedItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return insertOrUpdateChunkedItems(items, database, DEFAULT_CHUNK_OPERATION_TIME, DEFAULT_CHUNK_SLEEP_TIME, updateParams);
    }

    public boolean insertOrUpdateChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime) {
        return insertOrUpdateChunkedItems(items, database, maxOperationTime, sleepTime, null);
    }

    public boolean insertOrUpdateChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime, U updateParams) {
        return processChunkedItems(PROCESS_INSERT_OR_UPDATE, items, database, maxOperationTime, sleepTime, updateParams);
    }

    // ------------------------------------------------------------------------
    // insert or ignore general
    // ------------------------------------------------------------------------

    public boolean insertOrIgnoreItems(List<? extends T> items, SQLiteDatabase database) {
        return insertOrIgnoreItems(items, database, null);
    }

    public boolean insertOrIgnoreItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return processItems(PROCESS_INSERT_OR_IGNORE, items, database, updateParams);
    }

    public boolean insertOrIgnoreChunkedItems(List<? extends T> items, SQLiteDatabase database) {
        return insertOrIgnoreChunkedItems(items, database, null);
    }

    public boolean insertOrIgnoreChunkedItems(List<? extends T> items, SQLiteDatabase database, U updateParams) {
        return insertOrIgnoreChunkedItems(items, database, DEFAULT_CHUNK_OPERATION_TIME, DEFAULT_CHUNK_SLEEP_TIME, updateParams);
    }

    public boolean insertOrIgnoreChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime) {
        return insertOrIgnoreChunkedItems(items, database, maxOperationTime, sleepTime, null);
    }

    public boolean insertOrIgnoreChunkedItems(List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime, U updateParams) {
        return processChunkedItems(PROCESS_INSERT_OR_IGNORE, items, database, maxOperationTime, sleepTime, updateParams);
    }

    // ------------------------------------------------------------------------
    // processing
    // ------------------------------------------------------------------------

    protected boolean processItems(int processType, List<? extends T> items, SQLiteDatabase database, U updateParams) {
        // A null or closed database or a null list counts as failure, while an empty list counts
        // as success without any transaction being opened.
        if (database == null || !database.isOpen() || items == null) {
            return false;
        } else if (items.size() == 0) {
            return true;
        }

        if (mLogTimings)
            JSALogUtil.resetTiming(JSADbBase.class);
        if (mLogTimings)
            JSALogUtil.logElapsed(JSADbBase.class, "processing " + items.size() + " item(s)");

        // All items share one transaction. A false result or exception from any item skips
        // setTransactionSuccessful, so endTransaction rolls back every item written before it.
        database.beginTransaction();
        try {
            for (T i : items) {
                boolean success = false;
                // An unknown processType matches no case, leaving success false, which fails the
                // whole batch.
                switch (processType) {
                    case PROCESS_INSERT:
                        success = insertItem(i, database, updateParams);
                        break;
                    case PROCESS_INSERT_OR_UPDATE:
                        success = insertOrUpdateItem(i, database, updateParams);
                        break;
                    case PROCESS_INSERT_OR_IGNORE:
                        success = insertOrIgnoreItem(i, database, updateParams);
                        break;
                    case PROCESS_UPDATE:
                        success = updateItem(i, database, updateParams);
                        break;
                }
                // A failed item is turned into an exception so the catch block logs it and returns
                // false; the message carries the item's key values joined by commas, e.g.
                // (42,abc).
                if (!success)
                    throw new Exception("error processing item: (" + JSAArrayUtil.joinArray(getUniqueIds(i), ",") + ")");
            }
            if (mLogTimings)
                JSALogUtil.logElapsed(JSADbBase.class, "complete");
            // Marked successful only after the loop finishes; the actual commit happens in
            // endTransaction in the finally block.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Exceptions thrown by the subclass hooks land here as well, so callers only ever see
            // false, and the rollback still follows in finally.
            JSALogUtil.logExceptionForClass("error processing items", e, JSADbBase.class, getClass());
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    // Processes the list as a series of separate transactions, each bounded in time, and returns
    // true only when every chunk reports success. Example: 10 items with a 1000 ms budget; the
    // first call gets through items 0-3 before the budget runs out and returns 4, the loop sleeps,
    // then resumes at index 4. A failure stops the loop with false, and chunks already committed
    // are not undone.
    protected boolean processChunkedItems(int processType, List<? extends T> items, SQLiteDatabase database, long maxOperationTime, long sleepTime, U updateParams) {
        if (database == null || !database.isOpen() || items == null) {
            return false;
        } else if (items.size() == 0) {
            return true;
        }

        // operation time
        maxOperationTime = Math.max(MIN_CHUNK_OPERATION_TIME, maxOperationTime);
        // Both times are clamped up to their minimums, so a zero or negative budget becomes 100 ms
        // and the inner method's negative-time check never trips from this path.
        sleepTime = Math.max(MIN_CHUNK_SLEEP_TIME, sleepTime);

        // db operation
        int index = 0;
        int itemsCount = items.size();
        // Each pass starts where the previous chunk stopped. The thread sleeps after every chunk,
        // the last one included, and an InterruptedException just ends that pause early.
        while (index < itemsCount) {
            // -1 means the chunk was rolled back or its inputs were rejected; otherwise count is
            // the number of items committed in that chunk, added to index below.
            int count = processChunkedItems(processType, items, database, index, maxOperationTime, updateParams);
            if (count == -1)
                return false;

            // update items count
            index += count;

            // sleep
            try { Thread.sleep(sleepTime); } catch (InterruptedException ignored) {}
        }

        return true;
    }

    // Processes items from startIndex onward in one transaction until the list ends or
    // maxOperationTime ms have passed. It returns how many items were committed, 0 for an empty
    // list, or -1 for bad arguments or any item failure (after rollback). Example: startIndex 4,
    // size 10, and the budget runs out before index 7: items 4-6 commit and 7 - 4 = 3 is returned.
    protected int processChunkedItems(int processType, List<? extends T> items, SQLiteDatabase database, int startIndex, long maxOperationTime, U updateParams) {
        if (database == null || !database.isOpen() || items == null) {
            return -1;
        } else if (items.size() == 0) {
            return 0;
        } else if (startIndex < 0 || startIndex >= items.size() || maxOperationTime < 0) {
            return -1;
        }

        if (mLogTimings)
            JSALogUtil.resetTiming(JSADbBase.class);
        if (mLogTimings)
            JSALogUtil.logElapsed(JSADbBase.class, "processing chunked items for " + JSATimeUtil.formatDuration(maxOperationTime, true));

        // The clock starts before beginTransaction, so time spent waiting to begin the transaction
        // counts against the budget.
        long startTime = System.currentTimeMillis();
        database.beginTransaction();
        try {
            int index = startIndex;
            int size = items.size();
            // Time is checked before each item, so an item that has started runs to completion and
            // a single item can run past the budget; a break leaves index on the first unprocessed
            // item.
            for (; index < size; ++index) {
                // exit if process time exceeded
                if (System.currentTimeMillis() - startTime >= maxOperationTime)
                    break;

                boolean success = false;
                switch (processType) {
                    case PROCESS_INSERT:
                        success = insertItem(items.get(index), database, updateParams);
                        break;
                    case PROCESS_INSERT_OR_UPDATE:
                        success = insertOrUpdateItem(items.get(index), database, updateParams);
                        break;
                    case PROCESS_INSERT_OR_IGNORE:
                        success = insertOrIgnoreItem(items.get(index), database, updateParams);
                        break;
                    case PROCESS_UPDATE:
                        success = updateItem(items.get(index), database, updateParams);
                        break;
                }

                // Any failure rolls back every item of this chunk, including those processed
                // before it in the same transaction.
                if (!success)
                    throw new Exception("error processing chunked item: (" + JSAArrayUtil.joinArray(getUniqueIds(items.get(index)), ",") + ")");
            }
            if (mLogTimings)
                JSALogUtil.logElapsed(JSADbBase.class, "complete");
            // Marking success after a time-based break commits the partial chunk, so index -
            // startIndex counts exactly the committed items.
            database.setTransactionSuccessful();

            // return number of items processed
            return index - startIndex;
        } catch (Exception e) {
            JSALogUtil.logExceptionForClass("error processing chunked items", e, JSADbBase.class, getClass());
            // -1 tells the outer loop to stop; endTransaction in finally runs before the value
            // reaches the caller.
            return -1;
        } finally {
            database.endTransaction();
        }
    }

    // ------------------------------------------------------------------------
    // add general
    // ------------------------------------------------------------------------

    public boolean insertOrUpdateItem(T item, SQLiteDatabase database) {
        return insertOrUpdateItem(item, database, null);
    }

    // Upsert by existence check: exists runs a SELECT on the item's key, then either updateItem or
    // insertItem runs; inside processItems both share the batch transaction. A null item gives
    // false.
    public boolean insertOrUpdateItem(T item, SQLiteDatabase database, U updateParams) {
        return (item == null ? false : (exists(item, database) ? updateItem(item, database, updateParams) : insertItem(item, database, updateParams)));
    }

    public boolean insertOrIgnoreItem(T item, SQLiteDatabase database) {
        return insertOrIgnoreItem(item, database, null);
    }

    // An item whose key already exists counts as success without anything being written; otherwise
    // it is inserted. A null item gives false.
    public boolean insertOrIgnoreItem(T item, SQLiteDatabase database, U updateParams) {
        return (item == null ? false : (exists(item, database) ? true : insertItem(item, database, updateParams)));
    }

    public boolean insertItem(T item, SQLiteDatabase database) {
        return insertItem(item, database, null);
    }

    // Success means the insert returned a row id other than -1.
    public boolean insertItem(T item, SQLiteDatabase database, U updateParams) {
        return (insertItemReturningRowId(item, database, updateParams) != -1);
    }

    public long insertItemReturningRowId(T item, SQLiteDatabase database) {
        return insertItemReturningRowId(item, database, null);
    }

    // Returns the new row id, or -1 for a null or closed database, a null item or a failed insert,
    // since SQLiteDatabase.insert reports errors as -1 rather than throwing. The first key column
    // name is passed as the null-column hack, which SQLite uses when the content values are empty.
    public long insertItemReturningRowId(T item, SQLiteDatabase database, U updateParams) {
        if (database == null || !database.isOpen() || item == null)
            return -1;

        // get content values
        ContentValues contentValues = getContentValuesForInsert(item, database, updateParams);

        // insert
        return database.insert(getTableName(), getUniqueColumnNames()[0], contentValues);
    }

    // ------------------------------------------------------------------------
    // update general
    // ------------------------------------------------------------------------

    public boolean updateItem(T item, SQLiteDatabase database) {
        return updateItem(item, database, (U) null);
    }

    // Updates the row matched by all key columns with the values from getContentValuesForUpdate.
    // It succeeds only if exactly one row changed; zero matches and several matches (which are
    // still updated) both give false.
    public boolean updateItem(T item, SQLiteDatabase database, U updateParams) {
        if (database == null || !database.isOpen() || item == null)
            return false;

        // get content values
        ContentValues contentValues = getContentValuesForUpdate(item, database, updateParams);

        // create parameters
        String[] uniqueIds = getUniqueIds(item);
        // Null ids are dropped from the bound arguments because the WHERE clause renders them as
        // IS NULL with no placeholder. Example: keys {a, b} with ids {"x", null} give "a = ?  AND
        // b IS NULL " with arguments {"x"}.
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(uniqueIds, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);

        // update
        int rowsUpdated = database.update(getTableName(), contentValues, buildWhereClauseForEqualColumns(getUniqueColumnNames(), uniqueIds), whereArgs);

        // verify that just one row was updated
        return (rowsUpdated == 1);
    }

    public boolean updateItem(T item, SQLiteDatabase database, String[] updateColumns) {
        return updateItem(item, database, updateColumns, null);
    }

    // Same as the update above, but the content values are first reduced to the names in
    // updateColumns, so only those columns are written.
    public boolean updateItem(T item, SQLiteDatabase database, String[] updateColumns, U updateParams) {
        if (database == null || !database.isOpen() || item == null)
            return false;

        // get content values
        ContentValues contentValues = getContentValuesForUpdate(item, database,
                updateColumns, updateParams);

        // create parameters
        String[] uniqueIds = getUniqueIds(item);
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(uniqueIds, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);

        // update
        int rowsUpdated =  database.update(getTableName(), contentValues, buildWhereClauseForEqualColumns(getUniqueColumnNames(), uniqueIds), whereArgs);

        // verify that just one row was updated
        return (rowsUpdated == 1);
    }

    // Updates by the single key column with values built by the caller; true only when exactly one
    // row changed.
    public boolean updateRow(String uniqueId, ContentValues contentValues, SQLiteDatabase database) {
        if (database == null || !database.isOpen() || uniqueId == null || contentValues == null)
            return false;

        // update
        int rowsUpdated = database.update(getTableName(), contentValues,
                getUniqueColumnName() + " =? ", new String[] {uniqueId});

        // verify that just one row was updated
        return (rowsUpdated == 1);
    }

    // Updates every row whose key is in uniqueIds and returns the count of changed rows. A null or
    // empty list, null values or a null or closed database return 0 without touching the database.
    public int updateSelectedRows(List<String> uniqueIds, ContentValues contentValues,
            SQLiteDatabase database) {
        if (database == null || !database.isOpen() || uniqueIds == null || uniqueIds.size() == 0 || contentValues == null)
            return 0;

        // update
        List<String> questionList = JSAArrayUtil.mapAll(uniqueIds, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                return "?";
            }
        });
        // One ? per id keeps placeholders and arguments aligned; ids {"a","b","c"} produce "key IN
        // (?,?,?)" with the ids bound in list order.
        String[] whereArgs = JSAArrayUtil.toArray(uniqueIds, String.class);
        String questionMarks = JSAArrayUtil.joinCollection(questionList, ",");
        int rowsUpdated = database.update(getTableName(), contentValues,
                getUniqueColumnName() + " IN (" + questionMarks + ")", whereArgs);

        // return number of rows updated
        return rowsUpdated;
    }

    // Updates all rows where column equals value and returns the changed-row count; the column
    // name is concatenated into the SQL and the value is bound.
    public int updateSelectedRows(String column, String value, ContentValues contentValues,
            SQLiteDatabase database) {
        if (database == null || !database.isOpen() || column == null ||
                contentValues == null)
            return 0;

        // update
        int rowsUpdated = database.update(getTableName(), contentValues, column + " =? ",
                new String[]{ value });

        // return number of rows updated
        return rowsUpdated;
    }

    // ------------------------------------------------------------------------
    // query
    // ------------------------------------------------------------------------

    public T getItem(String uniqueId, SQLiteDatabase database, boolean isRawQuery) {
        return getItem(uniqueId, database, isRawQuery, null);
    }

    // Looks up by the single key column and returns the first match or null; the underlying query
    // has no limit, so every matching row is loaded before the first is picked.
    public T getItem(String uniqueId, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (uniqueId == null || database == null || !database.isOpen())
            return null;

        // retrieve list
        List<T> itemList = getSelectedItems(getUniqueColumnName(), uniqueId, database, isRawQuery, queryParams);

        // return list item
        return (itemList == null || itemList.size() == 0 ? null : itemList.get(0));
    }

    public T getItem(T item, SQLiteDatabase database, boolean isRawQuery) {
        return getItem(item, database, isRawQuery, null);
    }

    // Looks up by the item's full key, composite if overridden, so nulls in the key become IS NULL
    // tests; returns a freshly loaded item or null.
    public T getItem(T item, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (item == null || database == null || !database.isOpen())
            return null;

        // retrieve list
        List<T> itemList = getSelectedItems(getUniqueColumnNames(), getUniqueIds(item), database, isRawQuery, queryParams);

        // return list item
        return (itemList == null || itemList.size() == 0 ? null : itemList.get(0));
    }

    public Cursor getItemCursor(String uniqueId, SQLiteDatabase database, boolean isRawQuery) {
        return getItemCursor(uniqueId, database, isRawQuery, null);
    }

    public Cursor getItemCursor(String uniqueId, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getItemCursor(uniqueId, database, isRawQuery, true, queryParams);
    }

    public Cursor getItemCursor(String uniqueId, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields) {
        return getItemCursor(uniqueId, database, isRawQuery, nullifyFields, null);
    }

    // Returns a cursor on the matching rows, positioned on the first row when there is one; the
    // caller must close it. Null comes back only for a null id or a null or closed database.
    public Cursor getItemCursor(String uniqueId, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        if (uniqueId == null || database == null || !database.isOpen())
            return null;

        // retrieve cursor
        Cursor cursor = getSelectedItemsCursor(getUniqueColumnName(), uniqueId, database, isRawQuery, nullifyFields, queryParams);

        // move to first record if there is one
        if (cursor.getCount() != 0)
            cursor.moveToFirst();

        // return cursor
        return cursor;
    }

    // Composite-key version of the cursor lookup above, with the same first-row positioning and
    // the same caller-owned cursor.
    public Cursor getItemCursor(T item, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        if (item == null || database == null || !database.isOpen())
            return null;

        // retrieve cursor
        Cursor cursor = getSelectedItemsCursor(getUniqueColumnNames(), getUniqueIds(item), database, isRawQuery, nullifyFields, queryParams);

        // move to first record if there is one
        if (cursor.getCount() != 0)
            cursor.moveToFirst();

        // return cursor
        return cursor;
    }

    public List<T> getItems(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery) {
        return getItems(uniqueIds, database, isRawQuery, null);
    }

    public List<T> getItems(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getItems(JSAArrayUtil.toArrayList(uniqueIds), database, isRawQuery, queryParams);
    }

    public List<T> getItems(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery) {
        return getItems(uniqueIds, database, isRawQuery, null);
    }

    // Loads every row whose key is in uniqueIds. The cursor is closed in finally whether loading
    // succeeds or throws, and a query with no rows gives an empty list rather than null.
    public List<T> getItems(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (uniqueIds == null || database == null || !database.isOpen())
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getItemsCursor(uniqueIds, database, false, isRawQuery, queryParams);

            // load items from cursor
            return loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public Cursor getItemsCursor(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery) {
        return getItemsCursor(uniqueIds, database, isRawQuery, (Q) null);
    }

    public Cursor getItemsCursor(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getItemsCursor(uniqueIds, database, isRawQuery, true, queryParams);
    }

    public Cursor getItemsCursor(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields) {
        return getItemsCursor(uniqueIds, database, isRawQuery, nullifyFields, (Q) null);
    }

    public Cursor getItemsCursor(String[] uniqueIds, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        return getItemsCursor(JSAArrayUtil.toArrayList(uniqueIds), database, isRawQuery, nullifyFields, queryParams);
    }

    public Cursor getItemsCursor(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery) {
        return getItemsCursor(uniqueIds, database, isRawQuery, (Q) null);
    }

    public Cursor getItemsCursor(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getItemsCursor(uniqueIds, database, isRawQuery, true, queryParams);
    }

    public Cursor getItemsCursor(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields) {
        return getItemsCursor(uniqueIds, database, isRawQuery, nullifyFields, (Q) null);
    }

    // Builds "SELECT ... WHERE key IN (?,...)" with one bound placeholder per id and returns the
    // open cursor to the caller. With isRawQuery the select list adds _ROWID_ aliased as _id, the
    // column name Android's CursorAdapter expects.
    public Cursor getItemsCursor(List<String> uniqueIds, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        if (database == null || !database.isOpen())
            return null;

        // process list
        List<String> questionList = JSAArrayUtil.mapAll(uniqueIds, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                return "?";
            }
        });
        String[] whereArgs = JSAArrayUtil.toArray(uniqueIds, String.class);
        String questionMarks = JSAArrayUtil.joinCollection(questionList, ",");

        // create query
        String query = "SELECT " + (isRawQuery ? "*, _ROWID_ as _id" : "*") + " FROM " + getTableName()
                + " WHERE " + getUniqueColumnName() + " IN (" + questionMarks + ")";

        // retrieve cursor
        Cursor cursor = database.rawQuery(query, whereArgs);

        // return cursor
        return cursor;
    }

    public List<T> getAllItems(SQLiteDatabase database, boolean isRawQuery) {
        return getAllItems(database, isRawQuery, null);
    }

    // Loads every row of the table into items; the cursor opened here is closed in finally.
    public List<T> getAllItems(SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (database == null || !database.isOpen())
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getAllItemsCursor(database, false, isRawQuery, queryParams);

            // load items from cursor
            return loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public int getAllItemsCount(SQLiteDatabase database, boolean isRawQuery) {
        return getAllItemsCount(database, isRawQuery, null);
    }

    // Counts all rows with SELECT COUNT(*). -1 signals a null or closed database, so it cannot be
    // confused with an empty table's 0, and the long result is narrowed to int.
    public int getAllItemsCount(SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (database == null || !database.isOpen())
            return -1;

        // create query
        String query = "SELECT COUNT(*) FROM " + getTableName();

        // execute query
        long count = DatabaseUtils.longForQuery(database, query, null);

        // return number of selected items
        return (int) count;
    }

    public Cursor getAllItemsCursor(SQLiteDatabase database, boolean isRawQuery) {
        return getAllItemsCursor(database, isRawQuery, null);
    }

    public Cursor getAllItemsCursor(SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getAllItemsCursor(database, isRawQuery, true, queryParams);
    }

    public Cursor getAllItemsCursor(SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields) {
        return getAllItemsCursor(database, isRawQuery, nullifyFields, null);
    }

    // Full-table cursor owned by the caller; with isRawQuery the query becomes "SELECT *, _ROWID_
    // as _id FROM table".
    public Cursor getAllItemsCursor(SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        if (database == null || !database.isOpen())
            return null;

        // create query
        String query = "SELECT " + (isRawQuery ? "*, _ROWID_ as _id" : "*") + " FROM " + getTableName();

        // retrieve cursor
        Cursor cursor = database.rawQuery(query, null);

        // return cursor
        return cursor;
    }

    public T getAllItemsItem(SQLiteDatabase database, int position, boolean isRawQuery) {
        return getAllItemsItem(database, position, isRawQuery, null);
    }

    // Loads only the row at position from a full-table query; moveToPosition returns false for a
    // negative or too large position, which yields null.
    public T getAllItemsItem(SQLiteDatabase database, int position, boolean isRawQuery, Q queryParams) {
        if (database == null || !database.isOpen())
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getAllItemsCursor(database, false, isRawQuery, queryParams);

            // move to desired position
            if (!cursor.moveToPosition(position))
                return null;

            // return item
            return loadItemFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public T getSelectedItem(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItem(selectionName, selectionValue, database, isRawQuery, null);
    }

    public T getSelectedItem(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getSelectedItem(new String[] { selectionName }, new String[] { selectionValue },
                database, isRawQuery, queryParams);
    }

    public T getSelectedItem(String[] selectionNames, String[] selectionValues,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItem(selectionNames, selectionValues, database, isRawQuery, null);
    }

    // Returns the first row where each name equals its paired value, or null; the query carries
    // LIMIT 1, so at most one row is read. Mismatched or empty arrays return null before any query
    // runs.
    public T getSelectedItem(String[] selectionNames, String[] selectionValues,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (database == null || !database.isOpen() || selectionNames == null ||
                selectionNames.length == 0 || selectionValues == null ||
                selectionValues.length != selectionNames.length)
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getSelectedItemsCursor(selectionNames, selectionValues,
                    database, false, isRawQuery, queryParams, 1);

            // load items from cursor
            List<T> items = loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
            return (items.size() != 0 ? items.get(0) : null);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public List<T> getSelectedItems(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItems(selectionName, selectionValue, database, isRawQuery, null);
    }

    public List<T> getSelectedItems(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getSelectedItems(selectionName, selectionValue, database, isRawQuery, queryParams, -1);
    }

    public List<T> getSelectedItems(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams, int limit) {
        return getSelectedItems(new String[] { selectionName }, new String[] { selectionValue },
                database, isRawQuery, queryParams, limit);
    }

    public List<T> getSelectedItems(String[] selectionNames, String[] selectionValues,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItems(selectionNames, selectionValues, database, isRawQuery, null);
    }

    public List<T> getSelectedItems(String[] selectionNames, String[] selectionValues,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getSelectedItems(selectionNames, selectionValues, database, isRawQuery, queryParams, -1);
    }

    // Loads rows matching all name/value pairs with an optional limit (-1 for none). Failed
    // argument checks return null, whereas a query with no matches returns an empty list.
    public List<T> getSelectedItems(String[] selectionNames, String[] selectionValues, SQLiteDatabase database,
            boolean isRawQuery, Q queryParams, int limit) {
        if (database == null || !database.isOpen() || selectionNames == null ||
                selectionNames.length == 0 || selectionValues == null ||
                selectionValues.length != selectionNames.length)
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getSelectedItemsCursor(selectionNames, selectionValues,
                    database, false, isRawQuery, queryParams, limit);

            // load items from cursor
            return loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public List<T> getSelectedItems(String selectionName, String[] selectionValues,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItems(selectionName, selectionValues, database, true, isRawQuery, null);
    }

    public List<T> getSelectedItems(String selectionName, String[] selectionValues, SQLiteDatabase database,
            boolean nullifyFields, boolean isRawQuery, Q queryParams) {
        return getSelectedItems(selectionName, selectionValues, database, nullifyFields, isRawQuery,
                queryParams, -1);
    }

    // Here selectionName is a complete WHERE expression rather than a column name, and
    // selectionValues are bound to its ? placeholders in order, as in the cursor method it
    // delegates to.
    public List<T> getSelectedItems(String selectionName, String[] selectionValues,
            SQLiteDatabase database, boolean nullifyFields, boolean isRawQuery, Q queryParams, int limit) {
        if (database == null || !database.isOpen() || selectionName == null || selectionValues == null)
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getSelectedItemsCursor(selectionName, selectionValues,
                    database, false, isRawQuery, queryParams, limit);

            // load items from cursor
            return loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public List<T> getSelectedItemsIn(String selectionName, List<String> selectionValues,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItemsIn(selectionName, selectionValues, database, true, isRawQuery, null);
    }

    public List<T> getSelectedItemsIn(String selectionName, List<String> selectionValues, SQLiteDatabase database,
            boolean nullifyFields, boolean isRawQuery, Q queryParams) {
        return getSelectedItemsIn(selectionName, selectionValues, database, nullifyFields, isRawQuery,
                queryParams, -1);
    }

    // Loads rows whose selectionName column is in selectionValues and closes the cursor
    // afterwards.
    public List<T> getSelectedItemsIn(String selectionName, List<String> selectionValues,
            SQLiteDatabase database, boolean nullifyFields, boolean isRawQuery, Q queryParams, int limit) {
        if (database == null || !database.isOpen() || selectionName == null || selectionValues == null)
            return null;

        // retrieve cursor
        Cursor cursor = null;
        try {
            cursor = getSelectedItemsCursorIn(selectionName, selectionValues,
                    database, false, isRawQuery, queryParams, limit);

            // load items from cursor
            return loadItemsFromCursor(cursor, database, isRawQuery, queryParams);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public int getSelectedItemsCount(String selectionName, String selectionValue,
            SQLiteDatabase database) {
        return getSelectedItemsCount(selectionName, selectionValue, database, false);
    }

    public int getSelectedItemsCount(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItemsCount(selectionName, selectionValue, database, isRawQuery, null);
    }

    // Counts rows where selectionName equals selectionValue; a null value counts rows where the
    // column IS NULL, with no bound argument. Returns -1 for a null name or a null or closed
    // database.
    public int getSelectedItemsCount(String selectionName, String selectionValue,
            SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        if (database == null || !database.isOpen() || selectionName == null)
            return -1;

        // create parameters
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(new String[] {
                selectionValue
        }, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);

        // build where clause
        String whereClause = buildWhereClauseForEqualColumns(new String[] {
                selectionName
        }, new String[] {
                selectionValue
        });

        // create query
        String query = "SELECT COUNT(*) FROM " + getTableName() + " WHERE " + whereClause;

        // execute query
        long count = DatabaseUtils.longForQuery(database, query, whereArgs);

        // return number of selected items
        return (int) count;
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String selectionValue, SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItemsCursor(selectionName, selectionValue, database, isRawQuery, null);
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String selectionValue, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return getSelectedItemsCursor(selectionName, selectionValue, database, isRawQuery, true, queryParams);
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String selectionValue, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields) {
        return getSelectedItemsCursor(selectionName, selectionValue, database, isRawQuery, nullifyFields, null);
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String selectionValue, SQLiteDatabase database, boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        return getSelectedItemsCursor(new String[] {
                selectionName
        }, new String[] {
                selectionValue
        }, database, isRawQuery, nullifyFields, queryParams);
    }

    public Cursor getSelectedItemsCursor(String[] selectionNames,
            String[] selectionValues, SQLiteDatabase database,
            boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        return getSelectedItemsCursor(selectionNames, selectionValues, database, isRawQuery, nullifyFields, queryParams, -1);
    }

    // Builds and runs the general equality query. Example: names {"type","owner"}, values {"a",
    // null}, limit 5 give "SELECT * FROM table WHERE type = ?  AND owner IS NULL  LIMIT 5" with
    // arguments {"a"}. The cursor is returned unread and belongs to the caller.
    public Cursor getSelectedItemsCursor(String[] selectionNames,
            String[] selectionValues, SQLiteDatabase database,
            boolean isRawQuery, boolean nullifyFields, Q queryParams, int limit) {
        if (database == null || !database.isOpen() || selectionNames == null ||
                selectionNames.length == 0 || selectionValues == null ||
                selectionValues.length != selectionNames.length)
            return null;

        // -1 means no limit and adds no LIMIT clause; 0 is accepted and gives LIMIT 0, which
        // returns no rows; anything below -1 throws.
        if (limit < -1)
            throw new IllegalArgumentException("limit must either be a positive integer or -1");

        // create query
        String select = (isRawQuery ? "*, _ROWID_ as _id" : "*");
        // Null values are filtered out of the arguments to match the IS NULL terms, which take no
        // placeholder.
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(selectionValues, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);
        String whereClause = buildWhereClauseForEqualColumns(selectionNames, selectionValues);
        String limitString = (limit != -1 ? "LIMIT " + limit : "");
        String query = "SELECT " + select + " FROM " + getTableName() + " WHERE " + whereClause + " " + limitString;

        // retrieve cursor
        Cursor cursor = database.rawQuery(query, whereArgs);

        // return cursor
        return cursor;
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String[] selectionValues, SQLiteDatabase database, boolean isRawQuery) {
        return getSelectedItemsCursor(selectionName, selectionValues, database, isRawQuery, true, null);
    }

    public Cursor getSelectedItemsCursor(String selectionName,
            String[] selectionValues, SQLiteDatabase database, boolean isRawQuery,
            boolean nullifyFields, Q queryParams) {
        return getSelectedItemsCursor(selectionName, selectionValues, database, isRawQuery, nullifyFields, queryParams, -1);
    }

    // Raw-selection variant: the text of selectionName is placed after WHERE as is, e.g. "age > ?
    // AND city = ?", and selectionValues fill its placeholders in order, so their count must match
    // the number of ? marks.
    public Cursor getSelectedItemsCursor(String selectionName,
            String[] selectionValues, SQLiteDatabase database, boolean isRawQuery,
            boolean nullifyFields, Q queryParams, int limit) {
        if (database == null || !database.isOpen() || selectionName == null)
            return null;

        if (limit < -1)
            throw new IllegalArgumentException("limit must either be a positive integer or -1");

        // create query
        String select = (isRawQuery ? "*, _ROWID_ as _id" : "*");
        String limitString = (limit != -1 ? "LIMIT " + limit : "");
        String query = "SELECT " + select + " FROM " + getTableName() + " WHERE " + selectionName + " " + limitString;

        // retrieve cursor
        Cursor cursor = database.rawQuery(query, selectionValues);

        // return cursor
        return cursor;
    }

    public Cursor getSelectedItemsCursorIn(String selectionName,
            List<String> selectionValues, SQLiteDatabase database,
            boolean isRawQuery, boolean nullifyFields, Q queryParams) {
        return getSelectedItemsCursorIn(selectionName, selectionValues, database, isRawQuery, nullifyFields, queryParams, -1);
    }

    // IN-list variant: builds "WHERE column IN (?,?,...)" with one placeholder per value, adds
    // LIMIT when limit is not -1, and returns the open cursor.
    public Cursor getSelectedItemsCursorIn(String selectionName,
            List<String> selectionValues, SQLiteDatabase database,
            boolean isRawQuery, boolean nullifyFields, Q queryParams, int limit) {
        if (database == null || !database.isOpen())
            return null;

        if (limit < -1)
            throw new IllegalArgumentException("limit must either be a positive integer or -1");

        // process list
        List<String> questionList = JSAArrayUtil.mapAll(selectionValues, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                return "?";
            }
        });
        String[] whereArgs = JSAArrayUtil.toArray(selectionValues, String.class);
        String questionMarks = JSAArrayUtil.joinCollection(questionList, ",");

        // create query
        String select = (isRawQuery ? "*, _ROWID_ as _id" : "*");
        String limitString = (limit != -1 ? "LIMIT " + limit : "");
        String query = "SELECT " + select + " FROM " + getTableName()
                + " WHERE " + selectionName + " IN (" + questionMarks + ") " + limitString;

        // retrieve cursor
        Cursor cursor = database.rawQuery(query, whereArgs);

        // return cursor
        return cursor;
    }

    // ------------------------------------------------------------------------
    // item loading general
    // ------------------------------------------------------------------------

    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase database, boolean isRawQuery) {
        return loadItemsFromCursor(cursor, database, isRawQuery, null);
    }

    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase database, boolean isRawQuery, Q queryParams) {
        return loadItemsFromCursor(cursor, database, isRawQuery, false, queryParams);
    }

    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase database, boolean isRawQuery, boolean closeCursor) {
        return loadItemsFromCursor(cursor, database, isRawQuery, closeCursor, null);
    }

    // Reads every row of the cursor starting from the first, whatever its current position, and
    // calls the abstract loadItemFromCursor once per row. A null or empty cursor gives a new empty
    // list, never null. The cursor is closed only when closeCursor is true; the other overloads
    // pass false, leaving it with the caller.
    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase database, boolean isRawQuery, boolean closeCursor, Q queryParams) {
        try {
            // check for empty cursor
            if (cursor == null || cursor.getCount() == 0)
                return new ArrayList<>();

            // Timing is reset here so the logged elapsed time covers only this load.
            if (mLogTimings)
                JSALogUtil.resetTiming(JSADbBase.class);
            if (mLogTimings)
                JSALogUtil.logElapsed(JSADbBase.class, "load " + cursor.getCount() + " item(s) from cursor");

            // create list
            List<T> list = new ArrayList<>();

            // move to first record
            cursor.moveToFirst();

            // process all records
            while (!cursor.isAfterLast()) {
                // add record to list
                list.add(loadItemFromCursor(cursor, database, isRawQuery, queryParams));

                // move to next record
                cursor.moveToNext();
            }
            if (mLogTimings)
                JSALogUtil.logElapsed(JSADbBase.class, "complete");

            // return list
            return list;
        } finally {
            // The close is in finally, so closeCursor is honoured even when a hook throws partway
            // through the load.
            if (closeCursor && cursor != null)
                cursor.close();
        }
    }

    public T loadItemFromCursor(Cursor cursor, SQLiteDatabase database, int moveToPosition, boolean isRawQuery) {
        return loadItemFromCursor(cursor, database, moveToPosition, isRawQuery, null);
    }

    // Positions the cursor at moveToPosition and loads that row; a null cursor, an out-of-range
    // position or a failed move returns null. Unlike the list loader, it leaves the cursor on that
    // row.
    public T loadItemFromCursor(Cursor cursor, SQLiteDatabase database, int moveToPosition, boolean isRawQuery, Q queryParams) {
        return (cursor == null || moveToPosition < 0 || moveToPosition >= cursor.getCount() ? null
                : (cursor.moveToPosition(moveToPosition) ? loadItemFromCursor(cursor, database, isRawQuery, queryParams) : null));
    }

    // Subclass hook that builds one item from the cursor's current row. The list loader moves the
    // cursor itself, so an implementation that advanced it would cause rows to be skipped. With
    // isRawQuery the row may also carry the _id alias column.
    public abstract T loadItemFromCursor(Cursor cursor, SQLiteDatabase database, boolean isRawQuery, Q queryParams);

    // ------------------------------------------------------------------------
    // object deletion
    // ------------------------------------------------------------------------

    public int deleteRow(String uniqueId, SQLiteDatabase database) {
        // Deletes by the single key column through deleteSelectedRows and returns the deleted-row
        // count; a null id returns 0 rather than deleting rows with a null key.
        if (uniqueId == null || database == null || !database.isOpen())
            return 0;

        // delete row
        int rowsDeleted = deleteSelectedRows(getUniqueColumnName(), uniqueId, database);

        // return number of rows deleted
        return rowsDeleted;
    }

    public int deleteRows(String[] uniqueIds, SQLiteDatabase database) {
        return deleteRows(JSAArrayUtil.toArrayList(uniqueIds), database);
    }

    // Deletes every row whose key is in uniqueIds with a "key IN (?,...)" clause; null or empty
    // input or a closed database gives 0.
    public int deleteRows(List<String> uniqueIds, SQLiteDatabase database) {
        if (uniqueIds == null || uniqueIds.size() == 0 || database == null ||
                !database.isOpen())
            return 0;

        // delete rows
        List<String> questionList = JSAArrayUtil.mapAll(uniqueIds, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                return "?";
            }
        });
        String[] whereArgs = JSAArrayUtil.toArray(uniqueIds, String.class);
        String questionMarks = JSAArrayUtil.joinCollection(questionList, ",");
        int rowsDeleted = database.delete(getTableName(), getUniqueColumnName() + " IN ("
                + questionMarks + ")", whereArgs);

        // return number of rows deleted
        return rowsDeleted;
    }

    // Deletes rows where selectionName equals selectionValue, or where it IS NULL when the value
    // is null. A null column name throws IllegalArgumentException, checked before the database
    // state.
    public int deleteSelectedRows(String selectionName, String selectionValue,
            SQLiteDatabase database) {
        if (selectionName == null)
            throw new IllegalArgumentException();
        if (database == null || !database.isOpen())
            return 0;

        // create parameters
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(new String[] {
                selectionValue
        }, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);

        // execute deletion
        int rowsDeleted = database.delete(getTableName(), buildWhereClauseForEqualColumns(new String[] {
                selectionName
        }, new String[] {
                selectionValue
        }), whereArgs);

        // return number of rows deleted
        return rowsDeleted;
    }

    // A null column or null value list throws, and an empty list returns 0 without a query;
    // otherwise one placeholder is bound per value.
    public int deleteSelectedRowsIn(String selectionName,
            List<String> selectionValues, SQLiteDatabase database) {
        if (selectionName == null || selectionValues == null)
            throw new IllegalArgumentException();
        if (selectionValues.size() == 0 || database == null || !database.isOpen())
            return 0;

        // delete rows
        List<String> questionList = JSAArrayUtil.mapAll(selectionValues, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                return "?";
            }
        });
        String[] whereArgs = JSAArrayUtil.toArray(selectionValues, String.class);
        String questionMarks = JSAArrayUtil.joinCollection(questionList, ",");
        int rowsDeleted = database.delete(getTableName(), selectionName + " IN ("
                + questionMarks + ")", whereArgs);

        // return number of rows deleted
        return rowsDeleted;
    }

    // The where clause "1" is true for every row, so all rows are deleted and their count
    // returned; the table itself stays.
    public int deleteAllRows(SQLiteDatabase database) {
        if (database == null || !database.isOpen())
            return 0;

        // delete all rows
        int rowsDeleted = database.delete(getTableName(), "1", new String[] {});

        return rowsDeleted;
    }

    // Deletes by the item's full key, with null ids matched by IS NULL; the count can exceed 1
    // when several rows share the key.
    public int deleteItem(T item, SQLiteDatabase database) {
        if (item == null || database == null || !database.isOpen())
            return 0;

        // create parameters
        String[] uniqueIds = getUniqueIds(item);
        String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(uniqueIds, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);

        // delete row
        int rowsDeleted = database.delete(getTableName(), buildWhereClauseForEqualColumns(getUniqueColumnNames(), uniqueIds), whereArgs);

        // return number of rows deleted
        return rowsDeleted;
    }

    // ------------------------------------------------------------------------
    // item existence
    // ------------------------------------------------------------------------

    public boolean exists(T item, SQLiteDatabase database) {
        // True when at least one row matches the item's full key; a null item or closed database
        // gives false. insertOrUpdateItem and insertOrIgnoreItem rely on this to choose between
        // insert and update.
        if (database == null || !database.isOpen() || item == null)
            return false;

        // retrieve cursor
        Cursor cursor = null;
        try {
            // Ids and filtered arguments are built the same way as in updateItem, so the existence
            // check and the update match the same rows.
            String[] uniqueIds = getUniqueIds(item);
            String[] whereArgs = JSAArrayUtil.toArray(JSAArrayUtil.filterArray(uniqueIds, new JSAFilterUtil.NonNullFilterFunction<String>()), String.class);
            // The query fetches every column of the matching rows only to read their count; the
            // cursor is closed in finally.
            cursor = database.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + buildWhereClauseForEqualColumns(getUniqueColumnNames(), uniqueIds), whereArgs);

            // return whether the cursor is not empty
            return (cursor.getCount() != 0);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    // Single-column version: compares getUniqueColumnName with uniqueId, bound as the only
    // argument.
    public boolean exists(String uniqueId, SQLiteDatabase database) {
        if (database == null || !database.isOpen() || uniqueId == null)
            return false;

        // retrieve cursor
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] {
                    uniqueId
            };
            cursor = database.rawQuery("SELECT * FROM " + getTableName() +
                    " WHERE " + getUniqueColumnName() + " =? ", selectionArgs);

            // return whether the cursor is not empty
            return (cursor.getCount() != 0);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    // ------------------------------------------------------------------------
    // cursor values loading
    // ------------------------------------------------------------------------

    public static List<Map<String, String>> getCursorValues(Cursor cursor) {
        // A null cursor throws. Rows are read from the first one regardless of the current
        // position, each value through getString and keyed by column name. The cursor is left past
        // the last row and still open for the caller to close, and an empty cursor gives an empty
        // list.
        if (cursor == null)
            throw new IllegalArgumentException();

        // create return list
        List<Map<String, String>> valuesList = new ArrayList<Map<String, String>>();

        // retrieve column names
        String[] columnNames = cursor.getColumnNames();

        // move to first row
        cursor.moveToFirst();

        // process all rows
        while (!cursor.isAfterLast()) {
            // create map
            Map<String, String> valuesMap = new HashMap<String, String>();

            // add values
            for (String name : columnNames)
                valuesMap.put(name, cursor.getString(cursor.getColumnIndex(name)));

            // add values map
            valuesList.add(valuesMap);

            // move to next row
            cursor.moveToNext();
        }

        // return values map
        return valuesList;
    }

    // ------------------------------------------------------------------------
    // content values
    // ------------------------------------------------------------------------

    protected abstract ContentValues getContentValuesForInsert(T item, SQLiteDatabase database, U updateParams);

    // Hooks that map an item to column values for insert and update; U is passed through unchanged
    // and may be null.
    protected abstract ContentValues getContentValuesForUpdate(T item, SQLiteDatabase database, U updateParams);

    protected ContentValues getContentValuesForUpdate(T item, SQLiteDatabase database, String[] updateColumns) {
        return getContentValuesForUpdate(item, database, updateColumns, null);
    }

    // Starts from the full update values and drops every key not listed in updateColumns. Example:
    // values {name, age, city} with updateColumns {"age"} leave only age. The keys are copied into
    // a list first, so removal never happens while valueSet is being iterated.
    protected ContentValues getContentValuesForUpdate(T item, SQLiteDatabase database,
            String[] updateColumns, U updateParams) {
        // get default content values
        ContentValues contentValues = getContentValuesForUpdate(item, database, updateParams);

        // remove values that are not in the update columns
        List<String> keys = JSAArrayUtil.mapAll(contentValues.valueSet(), new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object object) {
                //noinspection unchecked
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) object;
                return entry.getKey();
            }
        });
        for (String key : keys)
            if (!JSAArrayUtil.contains(updateColumns, (Object) key))
                contentValues.remove(key);

        return contentValues;
    }

    // ------------------------------------------------------------------------
    // database schema
    // ------------------------------------------------------------------------

    private String buildWhereClauseForEqualColumns(String[] columns, String[] values) {
        // Pairs columns and values by index into "col = ? " or "col IS NULL " terms joined by "
        // AND ", so callers must bind only the non-null values, in the same order. Null arrays or
        // unequal lengths throw IllegalArgumentException. Example: {a, b} with {"1", null} give "a
        // = ?  AND b IS NULL ".
        if (columns == null || values == null || columns.length != values.length)
            throw new IllegalArgumentException();

        List<String> placeholderList = new ArrayList<>();
        for (int i = 0; i < columns.length; ++i)
            placeholderList.add((values[i] != null ? columns[i] + " = ? " : columns[i] + " IS NULL "));

        return JSAArrayUtil.joinCollection(placeholderList, " AND ");
    }

    protected String buildCreateTableSQL(List<JSATuple<String, String>> columnTuples) {
        return buildCreateTableSQL(columnTuples, false);
    }

    // Joins each tuple as "name definition" with " , " between them. Example: [("id", "INTEGER
    // PRIMARY KEY"), ("name", "TEXT NOT NULL")] with checkIfExists gives "CREATE TABLE IF NOT
    // EXISTS table ( id INTEGER PRIMARY KEY , name TEXT NOT NULL);".
    protected String buildCreateTableSQL(List<JSATuple<String, String>> columnTuples, boolean checkIfExists) {
        if (columnTuples == null)
            throw new IllegalArgumentException();

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + (checkIfExists ? "IF NOT EXISTS " : "") + getTableName() + " ( ");
        for (int i = 0; i < columnTuples.size(); ++i) {
            JSATuple<String, String> tuple = columnTuples.get(i);
            builder.append(tuple.getFirst() + " " + tuple.getSecond());
            if (i != columnTuples.size() - 1)
                builder.append(" , ");
        }
        builder.append(");");

        return builder.toString();
    }

    protected String buildCreateTableSQL(List<JSATuple<String, String>> columnTuples, String[] primaryKeys) {
        return buildCreateTableSQL(columnTuples, JSAArrayUtil.toArrayList(primaryKeys));
    }

    protected String buildCreateTableSQL(List<JSATuple<String, String>> columnTuples, List<String> primaryKeys) {
        return buildCreateTableSQL(columnTuples, primaryKeys, false);
    }

    // Same column list followed by a table-level key: primaryKeys {"a","b"} append ", PRIMARY KEY
    // (a, b)", giving a composite primary key. The column definitions must then not carry their
    // own PRIMARY KEY, since SQLite allows only one per table.
    protected String buildCreateTableSQL(List<JSATuple<String, String>> columnTuples, List<String> primaryKeys, boolean checkIfExists) {
        // build basic table creation query
        if (columnTuples == null)
            throw new IllegalArgumentException();

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + (checkIfExists ? "IF NOT EXISTS " : "") + getTableName() + " ( ");
        for (int i = 0; i < columnTuples.size(); ++i) {
            JSATuple<String, String> tuple = columnTuples.get(i);
            builder.append(tuple.getFirst() + " " + tuple.getSecond());
            if (i != columnTuples.size() - 1)
                builder.append(" , ");
        }
        builder.append(", PRIMARY KEY (" + JSAArrayUtil.joinCollection(primaryKeys, ", ") + ")");
        builder.append(");");

        // return basic table creation query
        return builder.toString();
    }

    // Reads the column names from a full-table cursor's metadata, so it works on an empty table
    // too; a null or closed database throws, and the cursor is closed in finally.
    public List<String> getColumnNames(SQLiteDatabase database) {
        if (database == null || !database.isOpen())
            throw new IllegalArgumentException();

        Cursor cursor = getAllItemsCursor(database, false, false);
        try {
            String[] columnNames = cursor.getColumnNames();
            return JSAArrayUtil.toArrayList(columnNames);
        } finally {
            cursor.close();
        }
    }

    // True when the table's select list contains columnName; getColumnIndex returns -1 when it
    // does not.
    public boolean isExistingColumn(SQLiteDatabase database, String columnName) {
        if (database == null || !database.isOpen())
            throw new IllegalArgumentException();

        Cursor c = getAllItemsCursor(database, false, false);
        try {
            return (c.getColumnIndex(columnName) != -1);
        } finally {
            c.close();
        }
    }

    // Static form of the column check for any table named by the caller; the table name is
    // concatenated into the query.
    public static boolean isExistingColumn(SQLiteDatabase database, String tableName, String columnName) {
        if (database == null || !database.isOpen())
            throw new IllegalArgumentException();

        Cursor c = database.rawQuery("SELECT * FROM " + tableName, null);
        try {
            return (c.getColumnIndex(columnName) != -1);
        } finally {
            c.close();
        }
    }

    // Checks sqlite_master for a table entry with exactly this name, bound as an argument; a null
    // name or closed database throws.
    public static boolean isExistingTable(SQLiteDatabase database, String tableName) {
        if (database == null || !database.isOpen() || tableName == null)
            throw new IllegalArgumentException();

        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{
                tableName
        });
        try {
            return (c.getCount() != 0);
        } finally {
            c.close();
        }
    }

    // Lists every entry of type 'table' in sqlite_master, which also includes SQLite's own tables
    // such as sqlite_sequence when present.
    public static List<String> getExistingTableNames(SQLiteDatabase database) {
        if (database == null || !database.isOpen())
            throw new IllegalArgumentException();

        List<String> tableNames = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", new String[]{});
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                tableNames.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
            return tableNames;
        } finally {
            c.close();
        }
    }

    public static void dropTable(SQLiteDatabase database, String tableName) {
        dropTable(database, tableName, false);
    }

    // Runs DROP TABLE on the name wrapped in single quotes, e.g. "DROP TABLE IF EXISTS 'items'";
    // without checkIfExists a missing table makes execSQL throw an SQLException.
    public static void dropTable(SQLiteDatabase database, String tableName, boolean checkIfExists) {
        database.execSQL("DROP TABLE" + (checkIfExists ? " IF EXISTS" : "") + " '" + tableName + "'");
    }

    // ------------------------------------------------------------------------
    // printing
    // ------------------------------------------------------------------------

    public void printDatabase(SQLiteDatabase database) {
        printTable(database);
    }

    // Deprecated aliases that forward to printTable with the same arguments.
    @Deprecated
    public void printDatabase(SQLiteDatabase database, int column_width, int column_spacer) {
        printTable(database, column_width, column_spacer);
    }

    @Deprecated
    public void printDatabase(SQLiteDatabase database, PrintStream stream, int column_width, int column_spacer) {
        printTable(database, stream, column_width, column_spacer);
    }

    // Defaults: 20-character columns separated by 2 spaces, printed to System.out.
    public void printTable(SQLiteDatabase database) {
        printTable(database, 20, 2);
    }

    public void printTable(SQLiteDatabase database, int column_width, int column_spacer) {
        printTable(database, System.out, column_width, column_spacer);
    }

    // Prints this table through the static printer. The width must be at least 6 and the spacer
    // non-negative, otherwise IllegalArgumentException is thrown, and the cursor is closed
    // afterwards.
    public void printTable(SQLiteDatabase database, PrintStream stream, int column_width, int column_spacer) {
        if (database == null || stream == null || column_width < 6 || column_spacer < 0)
            throw new IllegalArgumentException();

        Cursor cursor = getAllItemsCursor(database, false);
        try {
            JSADbBase.printTable(getTableName(), cursor, stream, column_width, column_spacer);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static void printTable(SQLiteDatabase database, String tableName) {
        printTable(database, tableName, 20, 2);
    }

    // Prints any table by name with a SELECT *; the name is concatenated into the query and the
    // cursor is closed in finally.
    public static void printTable(SQLiteDatabase database, String tableName, int column_width, int column_spacer) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName, null);
        try {
            printTable(tableName, cursor, column_width, column_spacer);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static void printTable(String tableName, Cursor cursor) {
        printTable(tableName, cursor, 20, 2);
    }

    public static void printTable(String tableName, Cursor cursor, int column_width, int column_spacer) {
        printTable(tableName, cursor, System.out, column_width, column_spacer);
    }

    // Output is a summary line such as "items(3 columns, 1 row)", a header row, a dashed rule and
    // one line per row. Each cell is left-justified to column_width and followed by column_spacer
    // spaces, so with the defaults each cell starts every 22 characters.
    public static void printTable(String tableName, Cursor cursor, PrintStream stream, int column_width, int column_spacer) {
        if (tableName == null || cursor == null || stream == null || column_width < 6 || column_spacer < 0)
            throw new IllegalArgumentException();

        // build format string - let each field start at every (column_width + column_spacer) spaces (thus column_spacer essentially becomes minimum column_spacer)
        String formatString = "%-" + column_width + "s" + JSAStringUtil.repeat(" ", column_spacer);

        // print table name and number of entries
        String table_string = tableName + "(" + (cursor.getColumnCount() != 1 ? cursor.getColumnCount() + " columns" : cursor.getColumnCount() + " column") + ", " + (cursor.getCount() != 1 ? cursor.getCount() + " rows" : cursor.getCount() + " row") + ")";
        stream.println(table_string);

        // print column names
        String[] names = cursor.getColumnNames();
        for (String name : names) {
            // Long headers keep their end: at width 6, "created_at" becomes "..." plus
            // substring(7), i.e. "..._at", exactly 6 characters.
            if (name.length() > column_width)
                name = "..." + name.substring(name.length() - column_width + 3, name.length());

            stream.printf(formatString, name);
        }
        stream.println();
        // The rule length is columns × (width + spacer) minus one trailing spacer: 3 columns at 20
        // + 2 give 64 dashes; Math.max keeps it at 0 for a cursor with no columns.
        stream.println(JSAStringUtil.repeat("-", Math.max(0, names.length * (column_width + column_spacer) - column_spacer)));

        // move to first entry
        cursor.moveToFirst();

        // process all entries
        while (!cursor.isAfterLast()) {
            // process fields of an entry
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                // get field string
                String field;
                // getString throws SQLiteException for values it cannot return as text, such as
                // blobs; those are read as bytes and decoded with the platform default charset.
                try {
                    field = cursor.getString(i);
                } catch (SQLiteException e) {
                    field = new String(cursor.getBlob(i));
                }
                // Null values print as [null]; long values keep their start, e.g. at width 6
                // "abcdefgh" becomes "abc...".
                if (field == null)
                    field = "[null]";

                // shrink string to match column_width
                if (field.length() > column_width)
                    field = field.substring(0, column_width - 3) + "...";

                // print field string
                stream.printf(formatString, field);
            }
            stream.println();

            // move to next entry
            cursor.moveToNext();
        }
    }

    // ------------------------------------------------------------------------
    // index management
    // ------------------------------------------------------------------------

    protected String buildCreateIndexSQL(String... columnNames) {
        return buildCreateIndexSQL(false, false, columnNames);
    }

    // Builds the index on this class's table; it requires at least one column and derives the
    // index name from the columns.
    protected String buildCreateIndexSQL(boolean unique, boolean checkIfExists, String... columnNames) {
        if (columnNames == null || columnNames.length == 0)
            throw new IllegalArgumentException();
        return buildCreateIndexSQL(getTableName(), unique, checkIfExists, columnNames);
    }

    public static String buildCreateIndexSQL(String tableName, boolean unique, boolean checkIfExists, String... columnNames) {
        if (tableName == null || columnNames == null || columnNames.length == 0)
            throw new IllegalArgumentException();
        return buildCreateIndexSQL(tableName, getCreateIndexName(columnNames), unique, checkIfExists, columnNames);
    }

    // Example: table "items", index "name_age_idx", unique and checkIfExists, with columns
    // {"name", "age"}, gives "CREATE UNIQUE INDEX IF NOT EXISTS name_age_idx ON items (name,
    // age);".
    public static String buildCreateIndexSQL(String tableName, String indexName, boolean unique, boolean checkIfExists, String... columnNames) {
        if (tableName == null || indexName == null || columnNames == null || columnNames.length == 0)
            throw new IllegalArgumentException();
        return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + (checkIfExists ? "IF NOT EXISTS " : "") + indexName + " ON " + tableName + " (" + JSAArrayUtil.joinArray(columnNames, ", ") + ");";
    }

    // The index name is the column names joined by "_" plus "_idx", e.g. {"name","age"} give
    // "name_age_idx"; buildDropIndexSQL rebuilds the same name from the same columns.
    public static String getCreateIndexName(String... columnNames) {
        return JSAArrayUtil.joinArray(columnNames, "_") + "_idx";
    }

    public static String buildDropIndexSQL(String... columnNames) {
        return buildDropIndexSQL(false, columnNames);
    }

    // Drops the index whose name getCreateIndexName derives from the same columns, so an index
    // created with a custom name needs its own statement.
    public static String buildDropIndexSQL(boolean checkIfExists, String... columnNames) {
        if (columnNames == null || columnNames.length == 0)
            throw new IllegalArgumentException();
        return "DROP INDEX " + (checkIfExists ? "IF EXISTS " : " ") + JSAArrayUtil.joinArray(columnNames, "_") + "_idx";
    }

    // ------------------------------------------------------------------------
    // database clearing
    // ------------------------------------------------------------------------

    public static void emptyTables(SQLiteDatabase database) {
        // get names of all database tables
        Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
        // Deletes all rows from every table listed in sqlite_master and keeps the tables
        // themselves, since a null where clause on delete removes every row. No transaction is
        // opened here, so each delete stands on its own unless the caller already holds one.
        try {
            // process all tables
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // get table name
                String tableName = cursor.getString(cursor.getColumnIndex("name"));

                // empty table
                database.delete(tableName, null, null);

                // move to next table
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

}
