/*
 * Item decoration that gives each RecyclerView item fixed insets, or per-holder insets from an
 * optional lookup.
 */
package nz.co.meldavia.android.widget.adapter.decorator;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class JSAInsetDecoration extends RecyclerView.ItemDecoration {

    private int left, right, top, bottom;
    private @Nullable InsetLookup lookup;

    public JSAInsetDecoration(int left, int top, int right, int bottom, @Nullable InsetLookup lookup) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.lookup = lookup;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state){
        super.getItemOffsets(rect, view, recyclerview, state);

        Rect insets = null;
        if(lookup != null) {
            insets = lookup.getInsets(recyclerview.getChildViewHolder(view));
        }

        // With no lookup, or a lookup that returns null, the fixed insets given to the constructor
        // are used.
        rect.set(insets == null ? new Rect(left, top, right, bottom) : insets);
    }

    /**
     * Returns the insets for one holder, or null to use the defaults.
     */
    public static interface InsetLookup {
        public abstract Rect getInsets(RecyclerView.ViewHolder holder);
    }


}
