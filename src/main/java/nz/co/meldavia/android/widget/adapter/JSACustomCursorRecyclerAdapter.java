package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.lang.reflect.Constructor;

import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.log.JSALogger;
import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * Custom cursor adapter that builds views made with well-formed wrappers
 *
 * @param <W> Type of wrapper for row views
 */
public abstract class JSACustomCursorRecyclerAdapter<W extends JSACustomViewHolder> extends CursorRecyclerAdapter implements AbsListView.RecyclerListener {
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
    protected final LayoutInflater inflater;
    /**
     * View wrapper class
     */
    private final Class<W> wrapperClass;
    /**
     * Context
     */
    protected final Context context;
    /**
     * Layout ids for generating views, indexed by view type
     */
    private final int[] layoutIds;
    /**
     * Column for an ID in the source table
     */
    private final String idColumn;
    /**
     * Logger
     */
    private final JSALogger logger;
    /**
     * Event listener/router
     */
    private JSACustomArrayRecyclerAdapter.OnListItemClickListener onListItemClickListener;
    /**
     * Adapter selection mixin
     */
    private final JSAAdapterSelectionMixin selectionMixin;

    /**
     * Public constructor for relaying views with single view type
     *
     * @param view        Class object for view element (W)
     * @param context     Context to reuse in children
     * @param layoutId    Layout id to inflate (single view layout)
     */
    public JSACustomCursorRecyclerAdapter(Class<W> view, Context context, int layoutId) {
        // A single layout id becomes a one-element array, so every row uses view type 0.
        this(view, context, new int[]{layoutId});
    }

    /**
     * Private cursor adapter constructor
     *
     * @param view        Class object for view element (W)
     * @param context     Context to reuse in children
     * @param layoutIds   Layout ids to inflate (multiple view layouts/multiple view types)
     */
    private JSACustomCursorRecyclerAdapter(Class<W> view, Context context, int[] layoutIds) {
        this(view, context, layoutIds, 0);
    }

    /**
     * Private cursor adapter constructor
     *
     * @param view        Class object for view element (W)
     * @param context     Context to reuse in children
     * @param layoutIds   Layout ids to inflate (multiple view layouts/multiple view types)
     * @param flags       Unused flags
     */
    private JSACustomCursorRecyclerAdapter(Class<W> view, Context context, int[] layoutIds, int flags) {
        // The flags argument is dropped, and no cursor or custom logger is passed along.
        this(view, context, null, layoutIds, new JSAAndroidLogger());
    }

    /**
     * Full argument constructor (generic)
     *
     * @param view              Class object for view element (W)
     * @param context           Context to reuse in children
     * @param c                 Cursor
     * @param layoutIds         Layout ids to inflate (multiple view layouts/multiple view types)
     * @param logger            Logger
     */
    private JSACustomCursorRecyclerAdapter(Class<W> view, Context context, Cursor c, int[] layoutIds, @NonNull JSALogger logger) {
        // The superclass gets no cursor at construction.
        super(null);
        // The context must be non-null, because the inflater is fetched from it immediately.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionMixin = new JSAAdapterSelectionMixin();
        this.wrapperClass = view;
        this.context = context;
        this.layoutIds = layoutIds;
        // idColumn is final and set to null, so getItemId always delegates to the superclass.
        this.idColumn = null;
        this.logger = logger;
        try {
            // The (Context, View) constructor is preferred, with (View) as the fallback. A lookup
            // failure is logged, not thrown, and a non-static inner class matches neither
            // signature.
            contextConstructor = JSAObjectUtil.findConstructor(wrapperClass, Context.class, View.class);
            if (contextConstructor != null) {
                contextConstructor.setAccessible(true);
            } else {
                viewConstructor = wrapperClass.getDeclaredConstructor(View.class);
                viewConstructor.setAccessible(true);
            }
        } catch (Exception e) {
            logger.logError("JSACustomCursorRecyclerAdapter", "error initialising row wrapper constructor, ensure wrapper class is static: " + wrapperClass, e);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private W inflateViewHolder(ViewGroup parent, int viewType) {
        W holder = null;
        // viewType indexes layoutIds directly and must be below layoutIds.length.
        View view = inflater.inflate(layoutIds[viewType], parent, false);
        try {
            holder = contextConstructor != null ? contextConstructor.newInstance(context, view) : viewConstructor.newInstance(view);
            if (onListItemClickListener != null) {
                // The listener is attached only when the holder is created.
                holder.setOnListItemClickListener(onListItemClickListener);
            }
            return holder;
        } catch (Exception e) {
            // Creation errors are logged and rethrown with their cause instead of returning a holder.
            logger.logError("JSACustomCursorRecyclerAdapter", "error creating row wrapper, ensure wrapper class is static: " + wrapperClass, e);
            throw new IllegalStateException("error creating row wrapper, ensure wrapper class is static: " + wrapperClass, e);
        }
    }

    /**
     * Abstract view binder for individual rows
     *
     * @param wrapper  Wrapper for row view
     * @param cursor   Cursor
     */
    protected abstract void bindRow(W wrapper, Cursor cursor);

    @SuppressWarnings("unchecked")
    @Override
    public final void bindCursorToHolder(JSACustomViewHolder row, Cursor cursor) {
        // The cast assumes the holder came from inflateViewHolder in this adapter.
        bindRow((W) row, cursor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMovedToScrapHeap(View view) {
        try {
            // The tag is expected to be the row wrapper. A failed cast, or an exception from
            // recycleRow, is logged so scrap-heap handling continues.
            W row = (W) view.getTag();
            recycleRow(row);
        } catch (Exception e) {
            logger.logError("JSACustomCursorRecyclerAdapter", "error recycling row", e);
        }
    }

    /**
     * Recycle a row
     *
     * @param row  Row
     */
    protected void recycleRow(W row) {
    }

    @Override
    public final long getItemId(int position) {
        if (idColumn == null) {
            return super.getItemId(position);
        } else {
            Cursor cursor = this.cursor;
            if (cursor != null) {
                // Zero is returned when there is no cursor or the position cannot be reached.
                if (cursor.moveToPosition(position)) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
                }
            }
            return 0;
        }
    }
}
