package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import nz.co.meldavia.android.proguard.JSAKeep;

/**
 * View holder which bundles the view and context for the row.
 */
@JSAKeep
public abstract class JSACustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final View mRow;
    protected final Context mContext;
    private JSACustomArrayRecyclerAdapter.OnListItemClickListener mOnListItemClickListener;

    /**
     * Constructor without a context
     */
    @JSAKeep
    protected JSACustomViewHolder(View view) {
        super(view);
        // Holders built with this constructor return null from getContext.
        mContext = null;
        mRow = view;
        // The whole row is the click target. This replaces any click listener already set on the
        // view.
        mRow.setOnClickListener(this);
    }

    @JSAKeep
    public JSACustomViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        mRow = view;
        // The whole row is the click target. This replaces any click listener already set on the
        // view.
        mRow.setOnClickListener(this);
    }

    /**
     * Get current context
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get row view
     *
     * @return View
     */
    public View getRow() {
        return mRow;
    }

    /**
     * Set on list item click listener
     *
     * @param onListItemClickListener Event listener
     */
    public void setOnListItemClickListener(JSACustomArrayRecyclerAdapter.OnListItemClickListener onListItemClickListener) {
        mOnListItemClickListener = onListItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener has been set.
        if (mOnListItemClickListener != null) {
            JSACustomArrayRecyclerAdapter.OnListItemClickListener listener = mOnListItemClickListener;
            // The listener receives the clicked view, not an adapter position.
            listener.onItemClick(view);
        }
    }
}
