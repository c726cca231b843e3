package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.log.JSALogger;
import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * Custom array adapter that builds views made with well-formed wrappers
 *
 * @param <T> Type of item in collection
 * @param <W> Type of wrapper for row views
 */
public abstract class JSACustomArrayRecyclerAdapter<T, W extends JSACustomViewHolder> extends RecyclerView.Adapter {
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
    private final LayoutInflater inflater;
    /**
     * View holder element class
     */
    private final Class<W> viewHolderClass;
    /**
     * Context
     */
    public Context context;
    /**
     * Layout ids for generating views, indexed by view type
     */
    protected final int[] layoutIds;
    /**
     * Logger
     */
    private final JSALogger logger;
    /**
     * Event listener/router
     */
    private OnListItemClickListener onListItemClickListener;
    /**
     * List of items
     */
    private List<T> items;

    /**
     * Public constructor for relaying views
     *
     * @param viewHolderClass Class object for parent element (W)
     * @param context         Context to reuse in children
     * @param layoutId        Layout id to inflate (single view layout)
     * @param list            Initial list
     */
    public JSACustomArrayRecyclerAdapter(Class<W> viewHolderClass, Context context, int layoutId, List<? extends T> list) {
        // A single layout id becomes a one-element array, so every row uses view type 0.
        this(viewHolderClass, context, new int[]{layoutId}, list);
    }

    /**
     * Public constructor for relaying views
     *
     * @param viewHolderClass Class object for parent element (W)
     * @param context         Context to reuse in children
     * @param layoutIds       Layout ids to inflate (multiple view layouts/multiple view types)
     * @param list            Initial list
     */
    public JSACustomArrayRecyclerAdapter(Class<W> viewHolderClass, Context context, int[] layoutIds, List<? extends T> list) {
        this(viewHolderClass, context, layoutIds, list, new JSAAndroidLogger());
    }

    /**
     * Full argument specific constructor for relaying views
     *
     * @param viewHolderClass Class object for parent element (W)
     * @param context         Context to reuse in children
     * @param layoutIds       Layout ids to inflate (multiple view layouts/multiple view types)
     * @param list            Initial list
     * @param logger          Logger
     */

    @SuppressWarnings("unchecked")
    private JSACustomArrayRecyclerAdapter(Class<W> viewHolderClass, Context context, int[] layoutIds, List<? extends T> list, @NonNull JSALogger logger) {
        super();
        this.context = context;
        // A null list becomes an empty one. A non-null list is cast, not copied, so the adapter
        // reads the caller's list directly.
        this.items = list == null ? new ArrayList<T>() : (List<T>) list;
        // The context must be non-null here, because the inflater is fetched from it immediately.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewHolderClass = viewHolderClass;
        this.layoutIds = layoutIds;
        this.logger = logger;
        try {
            // The (Context, View) constructor is preferred. The (View) constructor is looked up
            // only when that one is missing, so on success exactly one of the two fields is set.
            contextConstructor = JSAObjectUtil.findConstructor(this.viewHolderClass, Context.class, View.class);
            if (contextConstructor != null) {
                // Made accessible so protected or package-private wrapper constructors can still
                // be invoked.
                contextConstructor.setAccessible(true);
            } else {
                viewConstructor = this.viewHolderClass.getDeclaredConstructor(View.class);
                viewConstructor.setAccessible(true);
            }
        } catch (Exception e) {
            // A failed lookup is logged rather than thrown, so construction always completes. A
            // non-static inner class takes an extra outer-instance parameter, so neither signature
            // would match it.
            this.logger.logError("JSACustomArrayRecyclerAdapter", "error initialising view holder constructor, ensure wrapper class is static: " + this.viewHolderClass, e);
        }
    }

    /**
     * Abstract view binder for individual rows
     *
     * @param wrapper  Wrapper for row view
     * @param position Position of row
     */
    public abstract void bindRow(W wrapper, int position);

    /**
     * Final so that holder creation always goes through the reflective constructors chosen above.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The cast assumes every holder passed in was created by this adapter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleViewHolder((W) viewHolder);
    }

    /**
     * Called when a view holder is recycled
     *
     * @param viewHolder Recycled view holder
     */
    public void recycleViewHolder(W viewHolder) {
        // Overriders should call through so RecyclerView's own recycling still runs.
        super.onViewRecycled(viewHolder);
    }

    /**
     * Final so subclasses bind through bindRow with the typed wrapper.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((W) viewHolder, position);
    }

    @SuppressWarnings("unchecked")
    private W inflateViewHolder(ViewGroup parent, int viewType) {
        W holder = null;
        // viewType indexes layoutIds directly, so getItemViewType must return 0 to
        // layoutIds.length - 1. RecyclerView's default of 0 suits a single layout.
        View view = inflater.inflate(layoutIds[viewType], parent, false);
        try {
            if (contextConstructor != null) {
                holder = contextConstructor.newInstance(context, view);
            } else {
                holder = viewConstructor.newInstance(view);
            }
            if (onListItemClickListener != null) {
                ((JSACustomViewHolder) holder).setOnListItemClickListener(onListItemClickListener);
            }
            return holder;
        } catch (Exception e) {
            // Creation errors are logged and rethrown with their cause instead of returning a holder.
            logger.logError("JSACustomArrayRecyclerAdapter", "error creating row wrapper, ensure wrapper class is static: " + viewHolderClass, e);
            throw new IllegalStateException("error creating row wrapper, ensure wrapper class is static: " + viewHolderClass, e);
        }
    }

    /**
     * Get an item from the set of items
     *
     * @param position Position in items
     * @return Item
     */
    public final T getItem(int position) {
        // Position must lie in 0 to getItemCount() - 1, or the list throws.
        return items == null ? null : items.get(position);
    }

    /**
     * Get count of items
     *
     * @return Count
     */
    @Override
    public final int getItemCount() {
        // Zero when there is no list.
        return items == null ? 0 : items.size();
    }

    /**
     * Interface for custom event handling (add to relaying view)
     */
    public interface OnListItemClickListener {
        /**
         * Handle click event
         *
         * @param view View that called the event
         */
        void onItemClick(View view);
    }
}
