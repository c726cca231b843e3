/*
 * Turns cursor rows into list row views. newView inflates the layout for the row's view type and
 * stores a wrapper in the view's tag, built by reflection with the (Context, View) constructor if
 * one is found and the (View) constructor otherwise. bindView reads that tag back and hands it to
 * bindRow with the cursor, which subclasses override to fill the row. The layout array also serves
 * as the view-type list and count.
 */
package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.log.JSALogger;
import nz.co.meldavia.android.util.JSAIntegerUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * Custom cursor adapter that builds views made with well-formed wrappers
 *
 * @param <W> Type of wrapper for row views
 */
public abstract class JSACustomCursorAdapter<W extends JSACustomRowWrapper> extends CursorAdapter implements AbsListView.RecyclerListener, JSAViewTypeIndexedAdapter {
    /**
     * Constructor for views
     */
    private Constructor<W> viewConstructor;
    /**
     * Constructor for contexts (window, activity etc), preferred
     */
    private Constructor<W> contextConstructor;
    /**
     * View inflater
     */
    private LayoutInflater inflater;
    /**
     * View wrapper class
     */
    private Class<W> wrapperClass;
    /**
     * Context
     */
    private Context context;
    /**
     * Layout ids for generating views, indexed by view type
     */
    private int[] layoutIds;
    /**
     * Column for an ID in the source table
     */
    private String idColumn;
    /**
     * Logger
     */
    private JSALogger logger;

    /**
     * Protected constructor without context or cursor
     */
    protected JSACustomCursorAdapter() {
        // Every field stays null here, so a subclass using this constructor has no inflater,
        // layouts or logger from this class.
        super(null, null);
    }

    public JSACustomCursorAdapter(Class<W> wrapperClass, Context context, int layoutId, Cursor cursor) {
        // Flags of 0 make CursorAdapter register no content observer on the cursor.
        super(context, cursor, 0);
        this.inflater = LayoutInflater.from(context);
        this.wrapperClass = wrapperClass;
        this.context = context;
        this.layoutIds = new int[]{layoutId};
        this.logger = new JSAAndroidLogger();
        this.contextConstructor = JSAObjectUtil.findConstructor(wrapperClass, Context.class, View.class);
        // If neither constructor is found, the instance creation in newView throws; the error is
        // logged and the view is returned with no tag.
        if (this.contextConstructor == null) {
            this.viewConstructor = JSAObjectUtil.findConstructor(wrapperClass, View.class);
        }
    }

    /**
     * Binds the cursor's current row to the wrapper kept in the row view's tag.
     */
    protected void bindRow(W wrapper, Cursor cursor) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the wrapper set in newView; a view whose wrapper creation failed passes null
        // here.
        bindRow((W) view.getTag(), cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The cursor is already moved to the row, so its position selects the layout; with
        // layoutIds {A, B}, a row typed 1 inflates B.
        View view = inflater.inflate(layoutIds[getItemViewType(cursor.getPosition())], parent, false);
        try {
            // Uses the adapter's stored context, not the context passed in.
            view.setTag(contextConstructor != null ? contextConstructor.newInstance(this.context, view) : viewConstructor.newInstance(view));
        } catch (Exception e) {
            logger.logError("JSACustomCursorAdapter", "error creating row wrapper, ensure wrapper class is static: " + wrapperClass, e);
        }
        return view;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        try {
            view.getTag();
        } catch (Exception e) {
            logger.logError("JSACustomCursorAdapter", "error recycling row", e);
        }
    }

    @Override
    public final List<Integer> getViewTypes() {
        // Each layout id stands for one view type, in array order.
        return JSAIntegerUtil.toList(layoutIds);
    }

    @Override
    public int getViewTypeCount() {
        // With two layout ids, the types are 0 and 1, and the count is 2.
        return layoutIds.length;
    }

    @Override
    public long getItemId(int position) {
        if (idColumn == null) {
            return super.getItemId(position);
        } else {
            Cursor cursor = getCursor();
            if (cursor != null) {
                // Returns 0 when there is no cursor or the position is out of range; a missing
                // column throws IllegalArgumentException.
                if (cursor.moveToPosition(position)) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
                }
            }
            return 0;
        }
    }
}
