/*
 * Item decoration that draws the theme's list divider after each child of a RecyclerView and
 * reserves room for it. Orientation 1 puts a horizontal line under each child across the padded
 * width; 0 puts a vertical line right of each child across the padded height. An optional lookup
 * can skip drawing for chosen holders.
 */
package nz.co.meldavia.android.widget.adapter.decorator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Can draw list divider for RecyclerView
 */
public class JSADividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute looked up in the context's theme to get the divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;
    private @Nullable DividerLookup lookup;

    /**
     * The lookup can be set only here; the public constructor passes null, so a divider is drawn
     * after every child.
     */
    private JSADividerDecoration(Context context, int orientation, @Nullable DividerLookup lookup){
        // Reads the drawable once and recycles the TypedArray, which must not be used after
        // recycle().
        TypedArray typedarray = context.obtainStyledAttributes(ATTRS);
        divider = typedarray.getDrawable(0);
        typedarray.recycle();
        // Only 0 and 1 are accepted, the same values as LinearLayoutManager's HORIZONTAL and
        // VERTICAL.
        if(orientation != 0 && orientation != 1){
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
            this.lookup = lookup;
        }
    }

    public JSADividerDecoration(Context context, int orientation) {
        this(context, orientation, null);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerview, RecyclerView.State state){
        super.onDraw(canvas, recyclerview, state);

        if(orientation == 1) {
            int lft = recyclerview.getPaddingLeft();
            int rgt = recyclerview.getWidth() - recyclerview.getPaddingRight();

            int childCount = recyclerview.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = recyclerview.getChildAt(i);

                // A lookup that returns false skips drawing for that holder only; its space is
                // still reserved by getItemOffsets.
                if(lookup != null){
                    if(!lookup.shouldDrawDivider(recyclerview.getChildViewHolder(child))){
                        continue;
                    }
                }

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height, the gap getItemOffsets makes room for.
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(lft, top, rgt, bottom);
                divider.draw(canvas);
            }

        } else {
            int top = recyclerview.getPaddingTop();
            int bottom = recyclerview.getHeight() - recyclerview.getPaddingBottom();

            int childCount = recyclerview.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerview.getChildAt(i);

                if(lookup != null){
                    if(!lookup.shouldDrawDivider(recyclerview.getChildViewHolder(child))){
                        continue;
                    }
                }

                RecyclerView.LayoutParams paramsParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                // Same as the vertical case turned sideways: it starts after the right margin and
                // is as wide as the drawable's intrinsic width.
                int left = child.getRight() + paramsParams.rightMargin;
                int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

        }
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state){
        super.getItemOffsets(rect, view, recyclerview, state);

        // Reserves the gap for every item, whether or not the lookup lets its divider be drawn.
        if(orientation == 1){
            rect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * Callback that decides per holder whether its divider is drawn.
     */
    public static interface DividerLookup {
        public abstract boolean shouldDrawDivider(RecyclerView.ViewHolder holder);
    }
}
