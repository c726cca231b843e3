/*
 * Maps the fields of a model class, marked with the nested annotations, onto one SQLite table, and
 * converts items to and from rows by reflection. The constructor scans the model class once. It
 * collects the columns valid at the given schema version, plus lookups, many-to-many lookups and
 * derived values, and those lists drive table creation, column upgrades, encoding on save and
 * decoding on load. A field whose type is the model of another table known to the helper is stored
 * as that item's unique id, so saves and loads can cascade across tables. Each cascade passes down
 * one TypedUpdateParams or TypedQueryParams object. It shares one map of seen ids or loaded items
 * and a depth counter, and recursion stops when the counter reaches zero.
 */
package nz.co.meldavia.android.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.meldavia.android.tuple.JSATuple;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSABooleanUtil;
import nz.co.meldavia.android.util.JSAIntegerUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;
import nz.co.meldavia.android.util.JSAStringUtil;

/**
 * JSATypedDbBase provides a typed abstraction for a table in a SQLiteDatabase
 */
public abstract class JSATypedDbBase<T> extends JSADbBase<T, JSATypedDbBase.TypedQueryParams, JSATypedDbBase.TypedUpdateParams> {

    /**
     * SQLite column types produced by getDatabaseColumnType. Strings, booleans, enums, dates and
     * method-encoded values all end up as TEXT.
     */
    public static final String COLUMN_TYPE_TEXT = "TEXT";
    public static final String COLUMN_TYPE_INTEGER = "INTEGER";
    public static final String COLUMN_TYPE_REAL = "REAL";

    /**
     * SQLite default keywords. getAddColumnCommand rejects each of them as the default of a column
     * added during an upgrade.
     */
    public static final String DEFAULT_CURRENT_DATE = "CURRENT_DATE";
    public static final String DEFAULT_CURRENT_TIME = "CURRENT_TIME";
    public static final String DEFAULT_CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";

    /**
     * Date and Calendar fields are both written with this pattern: fixed-width digits from year
     * down to milliseconds, then the zone offset, with no separators.
     */
    protected static final String DATE_ENCODING_FORMAT = "yyyyMMddHHmmssSSSZ";
    /**
     * Tried in order when reading. The second pattern has no millisecond digits, so text without
     * them can still be parsed.
     */
    protected static final String[] DATE_DECODING_FORMATS = {"yyyyMMddHHmmssSSSZ", "yyyyMMddHHmmssZ"};

    private static final boolean DEBUG = false;

    /**
     * Schema version used to filter the column list. It is also used when resolving the primary
     * key of referenced model classes.
     */
    protected final int mCurrentVersion;

    /**
     * The column marked primaryKey or autoIncrement, or null when the model has none. Without it,
     * getUniqueId returns null, deletes throw, and loaded items are not cached in the query map.
     */
    protected final DatabaseColumnField mPrimaryKeyField;
    /**
     * Every column valid at mCurrentVersion, including the primary key. Each one is visited on
     * insert, update and load.
     */
    protected final List<DatabaseColumnField> mColumnFields;
    /**
     * List fields filled with the target table's items selected by this item's unique id.
     */
    protected final List<DatabaseLookupField> mLookupFields;
    /**
     * List fields filled through a link table that joins this item's id to target ids.
     */
    protected final List<DatabaseLookupManyToManyField> mLookupManyToManyFields;
    /**
     * Fields filled by calling a static method on the table class with the item and the database.
     */
    protected final List<DatabaseDerivedValueField> mDerivedValueFields;

    /**
     * Used through findDbForClass to find the table and helper that own a field's type.
     */
    protected final JSATypedDbHelper mHelper;
    /**
     * Model class instantiated on load. It is also the key under which QueryMap and UpdateMap
     * group ids.
     */
    protected final Class<T> mCls;
    /**
     * Taken from the simple name of the concrete table subclass, not of the model class.
     */
    protected final String mTableName;

    /**
     * True when the key column is INTEGER, which SQLite treats as an alias of the row id.
     * insertItemReturningRowId then copies the new row id back into the item.
     */
    protected final boolean mPrimaryKeyIsRowId;

    public JSATypedDbBase(final JSATypedDbHelper helper, final Class<T> cls, int version) {
        super();

        // Both arguments are required; a null helper or class throws IllegalArgumentException
        // before any scan.
        if (helper == null || cls == null) {
            throw new IllegalArgumentException();
        }

        ColumnFieldsWrapper wrapper = getDatabaseColumnFields(cls, version);

        // Must come before the getDatabaseColumnType call below. That method reads mCurrentVersion
        // when the key's type is another model class, and reads mPrimaryKeyField when the type is
        // this table's own class.
        mCurrentVersion = version;

        mPrimaryKeyField = wrapper.primaryKeyField;
        mPrimaryKeyIsRowId = mPrimaryKeyField != null && getDatabaseColumnType(mPrimaryKeyField).equals(COLUMN_TYPE_INTEGER);

        mColumnFields = wrapper.columnFields;
        mLookupFields = wrapper.lookupFields;
        mLookupManyToManyFields = wrapper.lookupManyToManyFields;
        mDerivedValueFields = wrapper.derivedValueFields;

        mHelper = helper;
        mTableName = getClass().getSimpleName();
        mCls = cls;
        // Hands this table to the helper only after every field of this class has been assigned.
        helper.addTable(this);
    }

    @Override
    public String getTableName() {
        return mTableName;
    }

    @Override
    protected String getUniqueColumnName() {
        // Without a primary key field, rows are addressed through SQLite's implicit _ROWID_
        // column.
        return mPrimaryKeyField == null ? "_ROWID_" : mPrimaryKeyField.getColumnName();
    }

    @Nullable
    @Override
    protected String getUniqueId(T item) {
        // The id is the primary key encoded exactly as it is stored, so a long key of 42 becomes
        // "42". It is null when there is no key, when the key value is null, or when encoding
        // throws; the exception is logged.
        String id = null;

        try {
            if (mPrimaryKeyField != null) {
                id = this.encodeColumnField(mPrimaryKeyField, item);
            }
        } catch (Exception e) {
            JSALogUtil.logExceptionForClass("error retrieving unique id for item on table " + getTableName() + ": " + item, e, this.getClass(), JSATypedDbBase.class);
        }

        return id;
    }

    // database helpers

    @Override
    protected ContentValues getContentValuesForInsert(T item, SQLiteDatabase db, TypedUpdateParams params) {
        // Inserts and updates build identical values through getContentValuesForInsertOrUpdate.
        return getContentValuesForInsertOrUpdate(item, db, params);
    }

    @Override
    protected ContentValues getContentValuesForUpdate(T item, SQLiteDatabase db, TypedUpdateParams params) {
        return getContentValuesForInsertOrUpdate(item, db, params);
    }

    protected ContentValues getContentValuesForInsertOrUpdate(T item, SQLiteDatabase db, TypedUpdateParams params) {
        ContentValues values = new ContentValues();
        JSATuple<String, String> value;

        // A fresh params object starts with unlimited depth and an empty update map. It is local,
        // so the caller's reference stays null.
        if (params == null) {
            params = new TypedUpdateParams();
        }

        // Records this item's id before visiting its fields. A referenced item that points back to
        // this one then finds the id already present and is not saved again, which breaks save
        // cycles.
        if (mPrimaryKeyField != null) {
            params.updateMap.addUniqueId(this, getUniqueId(item));
        }

        // An exception from any one field abandons all the values: the error is logged and null is
        // returned instead of a partial set.
        try {
            for (DatabaseColumnField field : mColumnFields) {
                value = getContentValueForInsertOrUpdate(item, field, db, params);

                if (value != null) {
                    values.put(value.getFirst(), value.getSecond());
                }
            }
        } catch (Exception e) {
            JSALogUtil.logExceptionForClass("error get content items for insert or update: " + getTableName(), e, this.getClass(), JSATypedDbBase.class);
            values = null;
        }

        return values;
    }

    @Nullable
    protected <F> JSATuple<String, String> getContentValueForInsertOrUpdate(T item, DatabaseColumnField field, SQLiteDatabase db, TypedUpdateParams params) throws Exception {
        // A null result leaves the column out of the ContentValues. Otherwise the tuple pairs the
        // column name with the text to store.
        JSATuple<String, String> value = null;

        Field f = field.getField();
        Object o = f.get(item);

        // Checks whether the field's declared type is the model of some table known to the helper.
        // If so, the column stores that item's unique id instead of the object.
        JSATuple tuple = mHelper.findDbForClass(f.getType());
        JSATypedDbHelper fieldHelper = tuple != null ? (JSATypedDbHelper) tuple.getFirst() : null;
        JSATypedDbBase fieldDb = tuple != null ? (JSATypedDbBase) tuple.getSecond() : null;

        // The referenced item is saved first through its own table with depth reduced by one. This
        // is skipped if its id was already recorded in this save or depth has reached zero. The
        // column then receives the referenced item's id, which is null if that item has no key.
        if (fieldDb != null && o != null) {
            String id = fieldDb.getUniqueId(o);

            if (!params.updateMap.containsUniqueId(fieldDb, id) && params.depth != 0) {
                fieldDb.insertOrUpdateItem(o, fieldHelper.getWritableDatabase(), TypedUpdateParams.nextDepth(params));
            }

            value = new JSATuple<String, String>(field.getColumnName(), id);
        } else if (o != null) {
            value = new JSATuple<String, String>(field.getColumnName(), this.encodeColumnField(field, item));
        } else if (field.getColumn().defaultValue().equals("")) {
            value = new JSATuple<String, String>(field.getColumnName(), null);
        }

        return value;
    }

    /**
     * A named encoding method takes priority. Otherwise Date and Calendar use DATE_ENCODING_FORMAT
     * and enums use their constant name; other values go to encodeColumnFieldCustom first, with
     * toString as the fallback. So an Integer 7 becomes "7" and a Boolean becomes "true" or
     * "false". A null value always encodes to null.
     */
    @SuppressLint("SimpleDateFormat")
    @Nullable
    protected final String encodeColumnField(@NonNull DatabaseColumnField field, @NonNull T item) throws Exception  {
        String value;

        DatabaseColumn column = field.getColumn();
        String encodingMethodName = column.encodingMethodName();

        if (encodingMethodName == null || encodingMethodName.equals("")) {
            Field f = field.getField();
            Object o = f.get(item);

            if (o == null) {
                value = null;
            } else if (o instanceof Date) {
                Date date = (Date) o;
                SimpleDateFormat format = new SimpleDateFormat(DATE_ENCODING_FORMAT);
                value = format.format(date);
            } else if (o instanceof Calendar) {
                Calendar calendar = (Calendar) o;
                SimpleDateFormat format = new SimpleDateFormat(DATE_ENCODING_FORMAT);
                value = format.format(calendar.getTime());
            } else if (o instanceof Enum<?>) {
                value = ((Enum<?>)o).name();
            } else {
                String customValue = encodeColumnFieldCustom(field, item);

                if (customValue != null) {
                    value = customValue;
                } else {
                    value = o.toString();
                }
            }
        } else {
            value = encodeColumnFieldWithMethod(field, item);
        }

        return value;
    }

    /**
     * Hook for subclasses. A non-null return replaces toString for values that are not Date,
     * Calendar or enum.
     */
    @Nullable
    @SuppressWarnings("unused")
    protected String encodeColumnFieldCustom(@NonNull DatabaseColumnField field, @NonNull T item) throws Exception {
        return null;
    }

    /**
     * Looks up the method named by encodingMethodName on the concrete table class and calls it on
     * this instance with the field value. The parameter type comes from the annotation's
     * parameterType, or from the value's runtime class when that is left at Object. For example,
     * an ArrayList value is looked up with ArrayList as the parameter type unless parameterType
     * names List.
     */
    @Nullable
    protected String encodeColumnFieldWithMethod(@NonNull DatabaseColumnField field, @NonNull T item) throws Exception {
        String encodedValue;

        DatabaseColumn column = field.getColumn();

        Field f = field.getField();
        Object o = f.get(item);

        if (o == null) {
            encodedValue = null;
        } else {
            Class<?> parameterType = column.parameterType();
            if (parameterType.equals(Object.class)) {
                parameterType = o.getClass();
            }

            Method encodingMethod = JSAObjectUtil.findMethod(this.getClass(), column.encodingMethodName(), parameterType);
            // Allows the encoding method to be private.
            encodingMethod.setAccessible(true);
            encodedValue = (String) encodingMethod.invoke(this, o);
        }

        return encodedValue;
    }
    // from cursor helpers

    @Nullable
    @Override
    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase db, boolean populateDerivedValues, TypedQueryParams params) {
        // Substitutes fresh query params so every load path below has a query map and a depth.
        return super.loadItemsFromCursor(cursor, db, populateDerivedValues, params != null ? params : new TypedQueryParams());
    }

    @NonNull
    public List<T> loadItemsFromCursor(Cursor cursor, SQLiteDatabase db, @Nullable String prefix, boolean withLookups, boolean populateDerivedValues, TypedQueryParams params) {
        List<T> items = null;
        try {

            // A null or empty cursor yields an empty list rather than null.
            if (cursor == null || cursor.getCount() == 0) {
                return new ArrayList<T>();
            }

            items = new ArrayList<T>();

            // Rows are read from the first onward. The withLookups flag is passed to
            // loadItemFromCursor as its populateDerivedValues argument.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                T item = loadItemFromCursor(cursor, db, prefix, withLookups, params);

                items.add(item);

                cursor.moveToNext();
            }
        } finally {
            if (populateDerivedValues && cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    @Nullable
    @Override
    public T loadItemFromCursor(Cursor cursor, SQLiteDatabase db, boolean populateDerivedValues, TypedQueryParams params) {
        return loadItemFromCursor(cursor, db, null, populateDerivedValues, params);
    }

    /**
     * Builds one item from the cursor's current row. The prefix is prepended to every column name,
     * so rows from a query with prefixed column aliases can be read. If an item with the same
     * primary key was already loaded in this query, that instance is returned without reading the
     * rest of the row. Any exception is logged and the result is null.
     */
    @Nullable
    public T loadItemFromCursor(Cursor cursor, SQLiteDatabase db, @Nullable String prefix, boolean populateDerivedValues, TypedQueryParams params) {
        T item = null;

        if (cursor != null && cursor.getColumnCount() != 0) {
            try {
                params = params == null ? new TypedQueryParams() : params;

                Object primaryKey = null;
                if (mPrimaryKeyField != null) {
                    // The key is read with populateDerivedValues false, so a key typed as another
                    // model is not loaded as an object here.
                    primaryKey = getItemColumnFieldValueFromCursor(mPrimaryKeyField, cursor, db, prefix, false, params);
                    item = params.queryMap.getItem(this, primaryKey != null ? primaryKey.toString() : null);
                }

                if (item != null) {
                    return item;
                } else {
                    // The model class needs a no-argument constructor; setAccessible allows that
                    // constructor to be private.
                    Constructor<T> ctor = mCls.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    item = ctor.newInstance();

                    if (mPrimaryKeyField != null) {
                        setItemColumnFieldValue(item, mPrimaryKeyField, primaryKey);

                        // The item is cached before its columns and lookups are filled. A nested
                        // load that refers back to this key then receives this same instance
                        // instead of recursing without end.
                        params.queryMap.putItem(this, item);
                    }

                    for (DatabaseColumnField field : mColumnFields) {
                        setItemColumnFieldFromCursor(item, field, cursor, db, prefix, populateDerivedValues, params);
                    }

                    // Lookups, many-to-many lookups and derived values are filled only when
                    // requested and while depth is non-zero. Each nested load receives depth minus
                    // one.
                    if (populateDerivedValues && params.depth != 0) {
                        // lookup values
                        for (DatabaseLookupField field : mLookupFields) {
                            setItemLookupField(item, field, db, true, params);
                        }
                    }

                    if (populateDerivedValues && params.depth != 0) {
                        // many-to-many lookup values
                        for (DatabaseLookupManyToManyField field : mLookupManyToManyFields) {
                            setItemLookupManyToManyField(item, field, db, true, params);
                        }
                    }

                    if (populateDerivedValues && params.depth != 0) {
                        // derived values
                        for (DatabaseDerivedValueField field : mDerivedValueFields) {
                            setItemDerivedValueField(item, field, db, true, params);
                        }
                    }
                }
            } catch (Exception e) {
                JSALogUtil.logExceptionForClass("error loading item from cursor: " + getTableName(), e, this.getClass(), JSATypedDbBase.class);
                item = null;
            }
        }

        return item;
    }

    /**
     * Overload without a prefix, for subclasses filling one column.
     */
    protected void setItemColumnFieldFromCursor(@NonNull T item, @NonNull DatabaseColumnField field, @NonNull Cursor cursor, @NonNull SQLiteDatabase db, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        setItemColumnFieldFromCursor(item, field, cursor, db, null, populateDerivedValues, params);
    }

    private void setItemColumnFieldFromCursor(@NonNull T item, @NonNull DatabaseColumnField field, @NonNull Cursor cursor, @NonNull SQLiteDatabase db, @Nullable String prefix, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        Object value = getItemColumnFieldValueFromCursor(field, cursor, db, prefix, populateDerivedValues, params);

        setItemColumnFieldValue(item, field, value);
    }

    /**
     * Field.set throws IllegalArgumentException for a null put into a primitive field or a value
     * of the wrong type. That case is swallowed and the field keeps whatever the constructor set.
     * For example, a NULL column read into an int field leaves the int untouched.
     */
    protected void setItemColumnFieldValue(@NonNull T item, DatabaseColumnField field, @Nullable Object value) throws Exception {
        try {
            field.getField().set(item, value);
        } catch (IllegalArgumentException e) {
            // ignore illegal arguments
        }
    }

    @Nullable
    protected Object getItemColumnFieldValueFromCursor(DatabaseColumnField field, Cursor cursor, SQLiteDatabase db, boolean populateDerivedValues, TypedQueryParams params) throws Exception {
        return getItemColumnFieldValueFromCursor(field, cursor, db, null, populateDerivedValues, params);
    }

    /**
     * Returns null when the column is absent from the cursor (index -1) or holds SQL NULL. Plain
     * types are decoded from text. A field typed as another table's model is resolved to an
     * object, either from the query map or by fetching it by id from its own table at depth minus
     * one. That happens only when derived values are requested and depth is non-zero; otherwise
     * the result is null.
     */
    @Nullable
    private <F> Object getItemColumnFieldValueFromCursor(@NonNull DatabaseColumnField field, @NonNull Cursor cursor, @NonNull SQLiteDatabase db, @Nullable String prefix, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        Object value = null;

        String columnName = field.getColumnName();

        int columnIndex = cursor.getColumnIndex(prefix != null ? prefix + columnName : columnName);
        if (columnIndex == -1) {
            value = null;
        } else {
            // Every column is read as text, so a REAL value of 1.5 arrives as "1.5" and
            // decodeColumnField parses it back to the field's type.
            String stringValue = cursor.getString(columnIndex);

            if (stringValue == null) {
                value = null;
            } else {
                JSATuple tuple = mHelper.findDbForClass(field.getField().getType());
                JSATypedDbHelper fieldHelper = tuple != null ? (JSATypedDbHelper) tuple.getFirst() : null;
                JSATypedDbBase fieldDb = tuple != null ? (JSATypedDbBase) tuple.getSecond() : null;

                if (fieldDb == null) {
                    // not table field

                    value = decodeColumnField(field, stringValue);
                } else if (populateDerivedValues && params.depth != 0) {
                    // Checks the query map first so an item already built during this load is
                    // reused rather than fetched a second time.
                    Object fieldItem = params.queryMap.getItem(fieldDb, stringValue);

                    if (fieldItem == null) {
                        fieldItem = fieldDb.getItem(stringValue, fieldHelper.getReadableDatabase(), populateDerivedValues, TypedQueryParams.nextDepth(params));
                    }

                    value = fieldItem;
                } else {
                    value = null;
                }
            }
        }

        return value;
    }

    /**
     * Fills a list field by passing lookup.columnName and this item's unique id to
     * getSelectedItems on the table that owns lookup.targetClass. Nothing is set when no table is
     * found for the target class.
     */
    protected <F> void setItemLookupField(@NonNull T item, @NonNull DatabaseLookupField field, @NonNull SQLiteDatabase db, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        if (populateDerivedValues && params.depth != 0) {
            DatabaseLookup lookup = field.getLookup();

            JSATuple tuple = mHelper.findDbForClass(lookup.targetClass());
            JSATypedDbHelper fieldHelper = tuple != null ? (JSATypedDbHelper) tuple.getFirst() : null;
            JSATypedDbBase fieldDb = tuple != null ? (JSATypedDbBase) tuple.getSecond() : null;

            if (fieldHelper != null && fieldDb != null) {
                List<?> lookupItems = fieldDb.getSelectedItems(lookup.columnName(), this.getUniqueId(item), fieldHelper.getReadableDatabase(), true, TypedQueryParams.nextDepth(params));

                Field f = field.getField();
                f.set(item, lookupItems);
            }
        }
    }

    /**
     * Two steps. First, the link table is queried for selectColumn where joinColumn equals this
     * item's id; then the target items are loaded by those ids. For example, a link model with
     * ownerId and tagId columns, with joinColumn ownerId and selectColumn tagId, yields the tags
     * of one owner.
     */
    protected <F> void setItemLookupManyToManyField(@NonNull T item, @NonNull DatabaseLookupManyToManyField field, @NonNull SQLiteDatabase db, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        if (populateDerivedValues && params.depth != 0) {
            DatabaseLookupManyToMany many = field.getMany();

            JSATuple tuple = mHelper.findDbForClass(many.linkClass());
            JSATypedDbHelper fieldHelper = tuple != null ? (JSATypedDbHelper) tuple.getFirst() : null;
            JSATypedDbBase fieldDb = tuple != null ? (JSATypedDbBase) tuple.getSecond() : null;

            if (fieldHelper != null && fieldDb != null) {
                JSATuple jtuple = mHelper.findDbForClass(many.targetClass());
                JSATypedDbHelper fieldJoinHelper = jtuple != null ? (JSATypedDbHelper) jtuple.getFirst() : null;
                JSATypedDbBase fieldJoinDb = jtuple != null ? (JSATypedDbBase) jtuple.getSecond() : null;

                if (fieldJoinHelper != null && fieldJoinDb != null) {
                    SQLiteDatabase fieldDbDB = fieldHelper.getReadableDatabase();

                    // The selected column is aliased to id so each row map below can be read with
                    // a fixed key. The item id is bound as a query argument.
                    String sql = "SELECT " + many.selectColumn() + " AS id FROM " + fieldDb.getTableName() + " WHERE " + many.joinColumn() + " = ?";
                    Cursor cursor = fieldDbDB.rawQuery(sql, new String[] { this.getUniqueId(item) });
                    List ids;
                    // The cursor is closed in finally even when reading its rows throws.
                    try {
                        ids = getCursorValues(cursor);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    // Each row from getCursorValues is treated as a map from column name to value,
                    // and its "id" entry is cast to String before the target items are fetched.
                    List<?> lookupItems = fieldJoinDb.getItems(JSAArrayUtil.mapAll(ids, new JSAArrayUtil.MapFunction() {
                        @Override
                        public Object apply(Object row) {
                            return (String) ((Map) row).get("id");
                        }
                    }), fieldJoinHelper.getReadableDatabase(), true, TypedQueryParams.nextDepth(params));

                    Field f = field.getField();
                    f.set(item, lookupItems);
                }
            }
        }
    }

    /**
     * Calls the method named by methodName on the concrete table class with the item and the
     * database given here, and stores the result in the field. The method is invoked with a null
     * receiver, so it has to be static.
     */
    protected void setItemDerivedValueField(@NonNull T item, @NonNull DatabaseDerivedValueField field, @NonNull SQLiteDatabase db, boolean populateDerivedValues, @NonNull TypedQueryParams params) throws Exception {
        if (populateDerivedValues && params.depth != 0) {
            DatabaseDerivedValue derivedValueAnnotation = field.getValue();

            Method derivationMethod = JSAObjectUtil.findMethod(this.getClass(), derivedValueAnnotation.methodName(), item.getClass(), SQLiteDatabase.class);
            derivationMethod.setAccessible(true);
            Object derivedValue = derivationMethod.invoke(null, item, db);

            Field f = field.getField();
            f.set(item, derivedValue);
        }
    }

    /**
     * Mirrors encodeColumnField, and a named decoding method takes priority. Date and Calendar
     * fields are parsed with DATE_DECODING_FORMATS, and enum fields go through Enum.valueOf, which
     * throws for an unknown constant name; on a cursor load that exception makes the whole item
     * come back null. Other types try decodeColumnFieldCustom, then JSAStringUtil.parseValue for
     * the field's type.
     */
    @Nullable
    protected final Object decodeColumnField(@NonNull DatabaseColumnField field, @NonNull String stringValue) throws Exception {
        Object value;

        DatabaseColumn column = field.getColumn();
        String decodingMethodName = column.decodingMethodName();

        if (decodingMethodName == null || decodingMethodName.equals("")) {
            Class<?> fieldType = field.getField().getType();
            if (fieldType.equals(Date.class)) {
                value = decodeColumnFieldDate(field, stringValue);
            } else if (fieldType.equals(Calendar.class) || fieldType.equals(GregorianCalendar.class)) {
                value = decodeColumnFieldCalendar(field, stringValue);
            } else if (fieldType.isEnum()) {
                value = Enum.valueOf((Class<Enum>)fieldType, stringValue);
            } else {
                Object customValue = decodeColumnFieldCustom(field, stringValue);

                if (customValue != null) {
                    value = customValue;
                } else {
                    value = JSAStringUtil.parseValue(stringValue, fieldType);
                }
            }
        } else {
            value = decodeColumnFieldWithMethod(field, stringValue);
        }

        return value;
    }

    @Nullable
    @SuppressLint("SimpleDateFormat")
    protected Object decodeColumnFieldDate(@NonNull DatabaseColumnField field, @Nullable String stringValue) throws Exception {
        Object decodedValue = null;

        for (String dateDecodingFormat : DATE_DECODING_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(dateDecodingFormat);

            try {
                decodedValue = format.parse(stringValue);

                break;
            } catch (ParseException ignored) { }
        }

        return decodedValue;
    }

    /**
     * Same pattern loop as decodeColumnFieldDate, with the result wrapped in a new
     * GregorianCalendar. That calendar carries the default time zone, not the offset stored in the
     * text; only the instant is kept.
     */
    @Nullable
    @SuppressLint("SimpleDateFormat")
    protected Object decodeColumnFieldCalendar(@NonNull DatabaseColumnField field, @Nullable String stringValue) throws Exception {
        Object decodedValue = null;

        for (String dateDecodingFormat : DATE_DECODING_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(dateDecodingFormat);

            try {
                Date date = format.parse(stringValue);

                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                decodedValue = calendar;

                break;
            } catch (ParseException ignored) { }
        }

        return decodedValue;
    }

    /**
     * Hook for subclasses. A non-null return replaces parseValue for fields that are not date,
     * calendar or enum.
     */
    @Nullable
    @SuppressWarnings("unused")
    protected Object decodeColumnFieldCustom(@NonNull DatabaseColumnField field, @Nullable String stringValue) throws Exception {
        return null;
    }

    /**
     * Looks up a method taking one String on the concrete table class and invokes it with a null
     * receiver. Decoding methods must therefore be static, unlike encoding methods, which are
     * called on this instance.
     */
    @Nullable
    protected Object decodeColumnFieldWithMethod(@NonNull DatabaseColumnField field, @NonNull String stringValue) throws Exception {
        Object decodedValue;

        DatabaseColumn column = field.getColumn();

        Method decodingMethod = JSAObjectUtil.findMethod(this.getClass(), column.decodingMethodName(), String.class);
        decodingMethod.setAccessible(true);
        decodedValue = decodingMethod.invoke(null, stringValue);

        return decodedValue;
    }

    // column helpers

    @Nullable
    protected Field getColumnField(String columnName) {
        Field columnField;

        for (DatabaseColumnField field : mColumnFields) {
            if (field.getColumn().name().equals(columnName)) {
                columnField = field.getField();
                return columnField;
            }
        }

        columnField = null;

        return columnField;
    }

    // create/update helpers

    @Override
    public void createTable(SQLiteDatabase db) throws SQLException {
        // Throws RuntimeException when db is null or closed, before any SQL runs.
        if (db == null || !db.isOpen()) {
            throw new RuntimeException("unable to create table: " + getTableName());
        }

        // New tables are always created with the columns of the current version.
        db.execSQL(buildCreateTableSQL(getCreateTableColumns(mCurrentVersion)));
    }

    /**
     * Builds one (name, definition) pair per column. A long field named id marked autoIncrement
     * gives ("id", "INTEGER PRIMARY KEY AUTOINCREMENT"). A String field with notNull and
     * defaultValue "none" gives "TEXT NOT NULL DEFAULT 'none'".
     */
    protected List<JSATuple<String, String>> getCreateTableColumns(int version) {
        List<JSATuple<String, String>> tuples = new ArrayList<JSATuple<String, String>>();

        for (DatabaseColumnField field : mColumnFields) {
            String name = field.getColumnName();
            DatabaseColumn column = field.getColumn();

            List<String> items = new ArrayList<String>();

            items.add(getDatabaseColumnType(field));

            // autoIncrement alone makes the column the primary key, which matches
            // getDatabaseColumnFields treating either flag as the key.
            boolean primaryKey = column.primaryKey() || column.autoIncrement();

            if (primaryKey && column.autoIncrement()) {
                items.add("PRIMARY KEY AUTOINCREMENT");
            } else if (primaryKey) {
                items.add("PRIMARY KEY");
            }

            // UNIQUE and NOT NULL are written only for non-key columns.
            if (!primaryKey && column.unique()) { // NOTE: primary keys already imply uniqueness
                items.add("UNIQUE");
            }

            if (!primaryKey && column.notNull()) {
                items.add("NOT NULL");
            }

            if (!column.defaultValue().equals("")) {
                items.add("DEFAULT '" + column.defaultValue() + "'");
            }

            boolean hasForeignKeyAny = !column.foreignKeyTable().equals("");
            boolean hasForeignKeyColumn = !column.foreignKeyColumn().equals("");

            // a foreign key column requires a foreign key table, the column itself is optional

            if (hasForeignKeyColumn && !hasForeignKeyAny) {
                throw new IllegalStateException("column: " + name + " declares foreign key column: " + column.foreignKeyColumn() + " but not foreign key table");
            }

            // With foreignKeyTable "Owner" and foreignKeyColumn "id", this adds "REFERENCES
            // Owner(id)". With only the table, it adds "REFERENCES Owner", which SQLite resolves
            // to that table's primary key.
            if (hasForeignKeyColumn) {
                items.add("REFERENCES " + column.foreignKeyTable() + "(" + column.foreignKeyColumn() + ")");
            } else if (hasForeignKeyAny) {
                items.add("REFERENCES " + column.foreignKeyTable());
            }

            String definition = JSAArrayUtil.joinCollection(items, " ");

            JSATuple<String, String> tuple = new JSATuple<String, String>(name, definition);
            tuples.add(tuple);
        }

        return tuples;
    }

    /**
     * Plain types map directly to a column type. A field typed as another model class is replaced
     * by that class's primary key field and checked again, so a reference to a model keyed by a
     * long becomes INTEGER. Booleans and enums are stored as TEXT.
     */
    @NonNull
    protected final String getDatabaseColumnType(@NonNull DatabaseColumnField field) {
        String columnType;
        Class<?> type;

        while (true) {
            Field f = field.getField();
            type = f.getType();

            if (type.equals(String.class)) {
                columnType = COLUMN_TYPE_TEXT;

                return columnType;
            } else if (JSAIntegerUtil.isIntegralClass(type)) {
                columnType = COLUMN_TYPE_INTEGER;

                return columnType;
            } else if (JSAIntegerUtil.isFloatingClass(type)) {
                columnType = COLUMN_TYPE_REAL;

                return columnType;
            } else if (JSABooleanUtil.isBooleanType(type)) {
                columnType = COLUMN_TYPE_TEXT;

                return columnType;
            } else if (type.isEnum()) {
                columnType = COLUMN_TYPE_TEXT;

                return columnType;
            } else if (type.equals(this.getClass()) && mPrimaryKeyField == null) {
                throw new IllegalArgumentException("foreign key has no unique id to reference");
            } else if (type.equals(this.getClass()) && field.equals(mPrimaryKeyField)) {
                throw new IllegalArgumentException("unique id cannot reference itself as a foreign key");
            } else if (type.equals(this.getClass())) {
                field = mPrimaryKeyField;

                continue;
            } else {
                // Scans the referenced class at the current version. When it has no primary key,
                // the loop stops and the checks below decide using the last field and type. Date
                // and Calendar reach those checks this way, since they carry no annotated key.
                ColumnFieldsWrapper wrapper = getDatabaseColumnFields(type, mCurrentVersion);
                if (wrapper.primaryKeyField == null) {
                    break;
                }

                field = wrapper.primaryKeyField;
            }
        }

        DatabaseColumn column = field.getColumn();
        // Both an encoding and a decoding method must be named for the column to become TEXT here.
        // Naming only one falls through to the type checks.
        if (!column.encodingMethodName().equals("") && !column.decodingMethodName().equals("")) {
            columnType = COLUMN_TYPE_TEXT;
        } else if (type.equals(Date.class)) {
            columnType = COLUMN_TYPE_TEXT;
        } else if (type.equals(Calendar.class) || type.equals(GregorianCalendar.class)) {
            columnType = COLUMN_TYPE_TEXT;
        } else {
            columnType = getDatabaseColumnTypeCustom(field);

            if (columnType == null) {
                throw new IllegalArgumentException("field column type cannot be resolved: " + field.getField().getName() + ", use simple type or provide encodingMethodName and decodingMethodName");
            }
        }

        return columnType;
    }

    /**
     * Hook for subclasses to name a column type for field types not handled above. A null return
     * makes getDatabaseColumnType throw.
     */
    @Nullable
    @SuppressWarnings("unused")
    protected String getDatabaseColumnTypeCustom(@NonNull DatabaseColumnField field) {
        return null;
    }

    /**
     * Each field goes into at most one list, checked in this order: column, lookup, many-to-many,
     * derived value. A column is taken only when version lies within its inclusive
     * minVersion..maxVersion range; otherwise the field's other annotations are still checked.
     * When several columns are marked as the key, the last one scanned becomes primaryKeyField.
     */
    protected static ColumnFieldsWrapper getDatabaseColumnFields(@NonNull Class<?> cls, int version) {
        List<DatabaseColumnField> fields = new ArrayList<>();
        List<DatabaseLookupField> lookupFields = new ArrayList<>();
        List<DatabaseLookupManyToManyField> lookupManyToManyFields = new ArrayList<>();
        List<DatabaseDerivedValueField> derivedValueFields = new ArrayList<>();

        DatabaseColumnField primaryKeyField = null;

        for (Field field : JSAObjectUtil.getAllFields(cls)) {
            DatabaseColumn localColumn = field.getAnnotation(DatabaseColumn.class);
            if (localColumn != null && version >= localColumn.minVersion() && version <= localColumn.maxVersion()) {
                // Makes private model fields readable and writable for the later reflective get
                // and set calls.
                field.setAccessible(true);

                // The column name falls back to the Java field name when the annotation leaves
                // name empty.
                String columnName = localColumn.name() != null && !localColumn.name().equals("") ? localColumn.name() : field.getName();

                DatabaseColumnField columnField = new DatabaseColumnFieldImpl(field, localColumn, columnName);
                if (localColumn.primaryKey() || localColumn.autoIncrement()) {
                    primaryKeyField = columnField;
                }

                fields.add(columnField);

                continue;
            }

            DatabaseLookup localLookup = field.getAnnotation(DatabaseLookup.class);
            if (localLookup != null) {
                field.setAccessible(true);

                DatabaseLookupField lookupField = new DatabaseLookupFieldImpl(field, localLookup);

                lookupFields.add(lookupField);

                continue;
            }

            DatabaseLookupManyToMany localLookupManyToMany = field.getAnnotation(DatabaseLookupManyToMany.class);
            if (localLookupManyToMany != null) {
                field.setAccessible(true);

                DatabaseLookupManyToManyField lookupField = new DatabaseLookupManyToManyFieldImpl(field, localLookupManyToMany);

                lookupManyToManyFields.add(lookupField);

                continue;
            }

            DatabaseDerivedValue localDerivedValue = field.getAnnotation(DatabaseDerivedValue.class);
            if (localDerivedValue != null) {
                field.setAccessible(true);

                DatabaseDerivedValueField derivedValueField = new DatabaseDerivedValueFieldImpl(field, localDerivedValue);

                derivedValueFields.add(derivedValueField);
            }
        }

        return new ColumnFieldsWrapper(primaryKeyField, fields, lookupFields, lookupManyToManyFields, derivedValueFields);
    }

    /**
     * Creates the table from the current columns when it does not exist yet. Otherwise it runs one
     * ALTER TABLE statement per missing column.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
        if (!isExistingTable(db, getTableName())) {
            db.execSQL(buildCreateTableSQL(getCreateTableColumns(mCurrentVersion)));
        } else {
            List<String> commands = getUpgradeTableCommands(db, oldVersion, newVersion);

            for (String command : commands) {
                db.execSQL(command);
            }
        }
    }

    /**
     * Compares the model's current columns against the live table and adds only the missing ones.
     * Existing columns are never dropped or changed here.
     */
    protected List<String> getUpgradeTableCommands(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> commands = new ArrayList<>();

        for (DatabaseColumnField field : mColumnFields) {
            String columnName = field.getColumnName();

            if (!isExistingColumn(db, columnName)) {
                String command = getAddColumnCommand(field);

                commands.add(command);
            }
        }

        return commands;
    }

    /**
     * Builds a statement such as "ALTER TABLE Notes ADD COLUMN title TEXT DEFAULT 'none';". The
     * checks reject what SQLite does not allow in an added column: a primary key or unique
     * constraint, a CURRENT_DATE, CURRENT_TIME or CURRENT_TIMESTAMP default, and NOT NULL without
     * a default.
     */
    protected String getAddColumnCommand(@NonNull DatabaseColumnField field) {
        DatabaseColumn column = field.getColumn();

        List<String> items = new ArrayList<>();

        String columnName = field.getColumnName();
        items.add(columnName);

        items.add(getDatabaseColumnType(field));

        if (column.primaryKey() || column.autoIncrement() || column.unique()) {
            throw new IllegalStateException("upgrade column cannot be primary or unique");
        }

        if (column.defaultValue().equals(DEFAULT_CURRENT_DATE)) {
            throw new IllegalStateException("upgrade column cannot have " + DEFAULT_CURRENT_DATE + " default");
        }

        if (column.defaultValue().equals(DEFAULT_CURRENT_TIME)) {
            throw new IllegalStateException("upgrade column cannot have " + DEFAULT_CURRENT_TIME + " default");
        }

        if (column.defaultValue().equals(DEFAULT_CURRENT_TIMESTAMP)) {
            throw new IllegalStateException("upgrade column cannot have " + DEFAULT_CURRENT_TIMESTAMP + " default");
        }

        if (column.notNull() && column.defaultValue().equals("")) {
            throw new IllegalStateException("non-null upgrade column must have default");
        }

        if (column.notNull()) {
            items.add("NOT NULL");
        }

        if (!column.defaultValue().equals("")) {
            items.add("DEFAULT '" + column.defaultValue() + "'");
        }

        boolean hasForeignKeyAny = !column.foreignKeyTable().equals("");
        boolean hasForeignKeyColumn = !column.foreignKeyColumn().equals("");

        // a foreign key column requires a foreign key table, the column itself is optional

        if (hasForeignKeyColumn && !hasForeignKeyAny) {
            throw new IllegalStateException("column: " + columnName + " declares foreign key column: " + column.foreignKeyColumn() + " but not foreign key table");
        }

        if (hasForeignKeyColumn) {
            items.add("REFERENCES " + column.foreignKeyTable() + "(" + column.foreignKeyColumn() + ")");
        } else if (hasForeignKeyAny) {
            items.add("REFERENCES " + column.foreignKeyTable());
        }

        String columnDefinition = JSAArrayUtil.joinCollection(items, " ");

        return "ALTER TABLE " + getTableName() + " ADD COLUMN " + columnDefinition + ";";
    }

    // insert helpers

    @Override
    public long insertItemReturningRowId(@NonNull T item, @NonNull SQLiteDatabase db, @NonNull TypedUpdateParams params) {
        // Returns -1 without touching the database when the item is null. The old id is captured
        // before defaults are applied. After the insert, an INTEGER key is set to the decoded row
        // id when the two differ, so a Long key that was null receives the id of the new row.
        long id;

        if (item == null) {
            id = -1;
        } else {
            String oldId = getUniqueId(item);

            // Defaults must be set before the insert builds its content values, otherwise they
            // would not be stored.
            setDefaultValuesOnInsert(item);

            id = super.insertItemReturningRowId(item, db, params);

            if (mPrimaryKeyField != null && mPrimaryKeyIsRowId && !Long.toString(id).equals(oldId)) {
                try {
                    mPrimaryKeyField.getField().set(item, decodeColumnField(mPrimaryKeyField, Long.toString(id)));
                } catch (Exception e) {
                    JSALogUtil.logExceptionForClass("error setting new id on item insert: " + getTableName() + ": " + id, e, this.getClass(), JSATypedDbBase.class);
                }
            }
        }

        return id;
    }

    /**
     * Applies method-supplied defaults column by column. A failure on one column is logged and the
     * remaining columns are still tried.
     */
    protected void setDefaultValuesOnInsert(@NonNull T item) {
        for (DatabaseColumnField field : mColumnFields) {
            try {
                setDefaultValueWithMethod(field, item);
            } catch (Exception e) {
                JSALogUtil.logExceptionForClass("error setting default value on item on insert: " + getTableName(), e, this.getClass(), JSATypedDbBase.class);
            }
        }
    }

    /**
     * Only a null field is filled, so explicit values are kept, and primitive fields, whose boxed
     * value is never null, are never filled. The method is looked up on the concrete table class
     * with the item's runtime class as the parameter type and called on this instance. A missing
     * method leaves the field null.
     */
    protected void setDefaultValueWithMethod(@NonNull DatabaseColumnField field, @NonNull T item) throws Exception {
        DatabaseColumn column = field.getColumn();
        String defaultMethodName = column.defaultMethodName();

        if (defaultMethodName == null || defaultMethodName.equals("")) {
            return;
        }

        Field f = field.getField();

        Object value = f.get(item);
        if (value != null) {
            return;
        }

        Method method = JSAObjectUtil.findMethod(this.getClass(), defaultMethodName, item.getClass());
        if (method == null) {
            return;
        }
        method.setAccessible(true);
        value = method.invoke(this, item);

        f.set(item, value);
    }

    // delete helpers

    @Override
    public int deleteItem(T item, SQLiteDatabase db) {
        // Deleting by item needs a primary key; without one this throws IllegalArgumentException.
        if (mPrimaryKeyField == null) {
            throw new IllegalArgumentException();
        }

        return super.deleteItem(item, db);
    }

    public int deleteItems(T[] items, SQLiteDatabase db) {
        return deleteItems(JSAArrayUtil.toArrayList(items), db);
    }

    /**
     * Throws without a primary key, even for a null list. Returns 0 when the list is null or the
     * database is null or closed. Otherwise each item is mapped to its encoded unique id and the
     * ids are passed to deleteRows.
     */
    public int deleteItems(List<? extends T> items, SQLiteDatabase db) {
        if (mPrimaryKeyField == null) {
            throw new IllegalArgumentException();
        }

        return (items == null || db == null || !db.isOpen() ? 0 : deleteRows(JSAArrayUtil.mapAll(items, new JSAArrayUtil.MapFunction() {
            @Override
            public Object apply(Object item) {
                return JSATypedDbBase.this.getUniqueId((T) item);
            }
        }), db));
    }

    // map classes

    public static class TypedQueryParams extends QueryParams {
        /**
         * Shared by every nested load started from the same top-level params, acting as an
         * identity map for that query.
         */
        private final QueryMap queryMap;
        /**
         * Remaining nesting budget. It starts at Integer.MAX_VALUE, drops by one per nested load,
         * and nested loading stops at zero.
         */
        private final int depth;

        /**
         * Keeps the same query map so all levels share loaded items; only the depth drops by one.
         */
        static TypedQueryParams nextDepth(TypedQueryParams params) {
            return new TypedQueryParams(params.queryMap, params.depth - 1);
        }

        public TypedQueryParams() {
            super();

            queryMap = new QueryMap();
            depth = Integer.MAX_VALUE;
        }

        private TypedQueryParams(QueryMap queryMap, int depth) {
            super();

            this.queryMap = queryMap;
            this.depth = depth;
        }
    }

    /**
     * Holds loaded items by model class, then by encoded unique id. One instance serves one
     * top-level query.
     */
    public static class QueryMap {
        protected Map<Class<?>, Map<String, Object>> itemsByClass;

        protected QueryMap() {
            super();

            itemsByClass = new HashMap<>();
        }

        /**
         * Stores the item under its current unique id, so the key must already be set, as
         * loadItemFromCursor does. A later item with the same id replaces the earlier one.
         */
        protected final <T> void putItem(@NonNull JSATypedDbBase<T> db, T item) {
            if (!itemsByClass.containsKey(db.mCls)) {
                itemsByClass.put(db.mCls, new HashMap<String, Object>());
            }

            Map<String, Object> itemsById = itemsByClass.get(db.mCls);
            itemsById.put(db.getUniqueId(item), item);
        }

        @Nullable
        @SuppressWarnings("unchecked")
        protected final <T> T getItem(@NonNull JSATypedDbBase<T> db, String uniqueId) {
            if (!itemsByClass.containsKey(db.mCls)) {
                return null;
            }

            return (T)itemsByClass.get(db.mCls).get(uniqueId);
        }
    }

    public static class TypedUpdateParams extends UpdateParams {
        /**
         * Ids already saved during one top-level save. Every nested save receives this same map.
         */
        private final UpdateMap updateMap;
        /**
         * Remaining cascade budget. A referenced item is saved only while this is non-zero.
         */
        private final int depth;

        static TypedUpdateParams nextDepth(TypedUpdateParams params) {
            // Each nested save shares the same UpdateMap, so containsUniqueId sees every id
            // recorded during one save. Depth is reduced by 1.
            return new TypedUpdateParams(params.updateMap, params.depth - 1);
        }

        /**
         * A top-level save starts here with an empty map and unlimited depth.
         */
        public TypedUpdateParams() {
            super();

            updateMap = new UpdateMap();
            depth = Integer.MAX_VALUE;
        }

        private TypedUpdateParams(int depth) {
            super();

            this.updateMap = new UpdateMap();
            this.depth = depth;
        }

        private TypedUpdateParams(UpdateMap updateMap, int depth) {
            super();

            this.updateMap = updateMap;
            this.depth = depth;
        }
    }

    /**
     * Ids recorded per model class during one save. addUniqueId ignores duplicates, and
     * containsUniqueId is false for a class with no ids recorded.
     */
    public static class UpdateMap {
        protected Map<Class<?>, List<String>> uniqueIdsByClass;

        protected UpdateMap() {
            super();

            uniqueIdsByClass = new HashMap<>();
        }

        protected final void addUniqueId(JSATypedDbBase<?> db, String id) {
            if (!uniqueIdsByClass.containsKey(db.mCls)) {
                uniqueIdsByClass.put(db.mCls, new ArrayList<String>());
            }

            List<String> idsForClass = uniqueIdsByClass.get(db.mCls);

            if (!idsForClass.contains(id)) {
                idsForClass.add(id);
            }
        }

        protected final boolean containsUniqueId(JSATypedDbBase<?> db, String id) {
            if (!uniqueIdsByClass.containsKey(db.mCls)) {
                return false;
            }

            List<String> idsForClass = uniqueIdsByClass.get(db.mCls);

            return idsForClass.contains(id);
        }
    }

    // field classes

    static final class ColumnFieldsWrapper {
        /**
         * Result of the field scan: the key column plus the four field lists, all taken from one
         * model class at one version.
         */
        @Nullable
        private final DatabaseColumnField primaryKeyField;
        @NonNull
        private final List<DatabaseColumnField> columnFields;
        @NonNull
        private final List<DatabaseLookupField> lookupFields;
        @NonNull
        private final List<DatabaseLookupManyToManyField> lookupManyToManyFields;
        @NonNull
        private final List<DatabaseDerivedValueField> derivedValueFields;

        private ColumnFieldsWrapper(@Nullable DatabaseColumnField primaryKeyField, @NonNull List<DatabaseColumnField> columnFields, @NonNull List<DatabaseLookupField> lookupFields, @NonNull List<DatabaseLookupManyToManyField> lookupManyToManyFields, @NonNull List<DatabaseDerivedValueField> derivedValueFields) {
            this.primaryKeyField = primaryKeyField;
            this.columnFields = columnFields;
            this.lookupFields = lookupFields;
            this.lookupManyToManyFields = lookupManyToManyFields;
            this.derivedValueFields = derivedValueFields;
        }
    }

    /**
     * A reflected model field paired with its column annotation and resolved column name, which is
     * the annotation's name or the field name.
     */
    public interface DatabaseColumnField {
        @NonNull
        Field getField();
        @NonNull
        DatabaseColumn getColumn();
        @NonNull
        String getColumnName();
    }

    /**
     * Holder built by getDatabaseColumnFields for each annotated column in the version range.
     */
    static final class DatabaseColumnFieldImpl implements DatabaseColumnField {
        @NonNull
        private final Field field;
        @NonNull
        private final DatabaseColumn column;
        @NonNull
        private final String name;

        private DatabaseColumnFieldImpl(@NonNull Field field, @NonNull DatabaseColumn column, @NonNull String name) {
            this.field = field;
            this.column = column;
            this.name = name;
        }

        @NonNull
        @Override
        public final Field getField() {
            return this.field;
        }

        @NonNull
        @Override
        public final DatabaseColumn getColumn() {
            return this.column;
        }

        @NonNull
        @Override
        public final String getColumnName() {
            return this.name;
        }
    }

    /**
     * A list field filled from another table by setItemLookupField.
     */
    public interface DatabaseLookupField {
        @NonNull
        Field getField();
        @NonNull
        DatabaseLookup getLookup();
    }

    static final class DatabaseLookupFieldImpl implements DatabaseLookupField {
        @NonNull
        private final Field field;
        @NonNull
        private final DatabaseLookup lookup;

        private DatabaseLookupFieldImpl(@NonNull Field field, @NonNull DatabaseLookup lookup) {
            this.field = field;
            this.lookup = lookup;
        }

        @NonNull
        @Override
        public final Field getField() {
            return this.field;
        }

        @NonNull
        @Override
        public final DatabaseLookup getLookup() {
            return this.lookup;
        }
    }

    /**
     * A list field filled through a link table by setItemLookupManyToManyField.
     */
    public interface DatabaseLookupManyToManyField {
        @NonNull
        Field getField();
        @NonNull
        DatabaseLookupManyToMany getMany();
    }

    static final class DatabaseLookupManyToManyFieldImpl implements DatabaseLookupManyToManyField {
        @NonNull
        private final Field field;
        @NonNull
        private final DatabaseLookupManyToMany many;

        private DatabaseLookupManyToManyFieldImpl(@NonNull Field field, @NonNull DatabaseLookupManyToMany many) {
            this.field = field;
            this.many = many;
        }

        @NonNull
        @Override
        public final Field getField() {
            return this.field;
        }

        @NonNull
        @Override
        public final DatabaseLookupManyToMany getMany() {
            return this.many;
        }
    }

    /**
     * A field filled by a static derivation method in setItemDerivedValueField.
     */
    public interface DatabaseDerivedValueField {
        @NonNull
        Field getField();
        @NonNull
        DatabaseDerivedValue getValue();
    }

    static final class DatabaseDerivedValueFieldImpl implements DatabaseDerivedValueField {
        @NonNull
        private final Field field;
        @NonNull
        private final DatabaseDerivedValue value;

        private DatabaseDerivedValueFieldImpl(@NonNull Field field, @NonNull DatabaseDerivedValue value) {
            this.field = field;
            this.value = value;
        }

        @NonNull
        @Override
        public final Field getField() {
            return this.field;
        }

        @NonNull
        @Override
        public final DatabaseDerivedValue getValue() {
            return this.value;
        }
    }

    // annotations

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DatabaseColumn {
        /**
         * Empty means the Java field name is used as the column name.
         */
        String name() default "";
        boolean primaryKey() default false;
        /**
         * Also makes the column the primary key, written as PRIMARY KEY AUTOINCREMENT.
         */
        boolean autoIncrement() default false;
        boolean unique() default false;
        boolean notNull() default false;
        /**
         * Written as a quoted DEFAULT clause. When non-empty, a null field is also left out of
         * writes so this default applies.
         */
        String defaultValue() default "";
        /**
         * Names a method on the table class taking the item. It is called on insert only while the
         * field is null, and its result is stored in the field.
         */
        String defaultMethodName() default "";
        /**
         * Table for a REFERENCES clause. foreignKeyColumn may be given only together with it,
         * otherwise table creation throws IllegalStateException.
         */
        String foreignKeyTable() default "";
        String foreignKeyColumn() default "";
        /**
         * Inclusive version range in which the field is a column. Outside that range the field is
         * not part of the table.
         */
        int minVersion() default 1;
        int maxVersion() default Integer.MAX_VALUE;
        /**
         * Instance method on the table class returning String. Naming it together with
         * decodingMethodName makes the column TEXT.
         */
        String encodingMethodName() default "";
        /**
         * Static method on the table class taking one String and returning the field value.
         */
        String decodingMethodName() default "";
        /**
         * Parameter type used to find the encoding method. Left at Object, the value's runtime
         * class is used instead.
         */
        Class<?> parameterType() default Object.class;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DatabaseLookup {
        /**
         * Column of the target table that is matched against this item's unique id.
         */
        String columnName();
        Class<?> targetClass();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DatabaseLookupManyToMany {
        /**
         * Model class of the items placed in the list.
         */
        Class<?> targetClass();
        /**
         * Model class of the link table queried for target ids.
         */
        Class<?> linkClass();
        /**
         * Link-table column compared with this item's unique id.
         */
        String joinColumn();
        /**
         * Link-table column whose values are the target ids.
         */
        String selectColumn();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DatabaseDerivedValue {
        /**
         * Static method on the table class taking the item and a SQLiteDatabase and returning the
         * value to store in the field.
         */
        String methodName();
    }
}
