/*
 * Shows which months something operates in, as a 6×2 grid of checkable cells or as a single
 * all-year child when twelve months are given. The inflated children are the month cells followed
 * by one final all-year view. setOperatingMonths stores the month numbers, sets the visibility and
 * checked state of each child, and requests a layout. onMeasure sizes the grid from a dimension
 * resource or from the all-year child, and onLayout places the visible month cells row by row,
 * then the last child at its measured size.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.ixvidex.essentialnz.R;

import java.util.ArrayList;
import java.util.List;

public class ENZMonthsView extends ViewGroup {
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * Values are child indices, so a value n checks the child at position n.
     */
    private List<Integer> operatingMonths = new ArrayList<>();

    public ENZMonthsView(Context context) {
        this(context, null);
    }

    public ENZMonthsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ENZMonthsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.month_view, this);

        setBackgroundResource(R.drawable.content_bg);
    }

    /**
     * Replaces the stored months; the array must be non-null, empty strings are skipped, and a
     * non-numeric entry throws NumberFormatException.
     */
    public void setOperatingMonths(String[] operationMonthsStrings){
        if(operatingMonths.size() > 0){
            operatingMonths.clear();
        }

        for(String operationMonthsString: operationMonthsStrings){
            if(!TextUtils.isEmpty(operationMonthsString)) {
                operatingMonths.add(Integer.parseInt(operationMonthsString));
            }
        }

        int childCount = getChildCount();

        // Exactly twelve entries, counted with duplicates, selects the all-year view.
        boolean isAnytime = operatingMonths.size() == 12;
        if(isAnytime){
            // The background is put back on later calls with fewer months.
            setBackgroundDrawable(null);
        }else{
            setBackgroundResource(R.drawable.content_bg);
        }

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // The last child is the all-year view, visible only in that case.
            if(i == childCount - 1){
                childView.setVisibility(isAnytime ? VISIBLE : GONE);

            }else {
                // Every child except the last must implement Checkable for this cast.
                childView.setVisibility(isAnytime ? GONE : VISIBLE);
                ((Checkable) childView).setChecked(operatingMonths.contains(i));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cell sizes are recomputed from zero on every measure pass.
        cellWidth = 0;
        cellHeight = 0;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height is passed on unchanged; otherwise children are capped at the
        // available height.
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);

        int rows = 1;
        int columns = 1;

        boolean isAnytime = operatingMonths.size() == 12;

        // With no months, both cell sizes stay 0, so the view asks for 0×0 before resolveSize.
        if(operatingMonths.size() != 0){
            if(isAnytime){
                View child = getChildAt(getChildCount() - 1);

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            }else{
                rows = 2;
                columns = 6;

                float cellDim = getResources().getDimension(R.dimen.monthview_cell_width);
                cellWidth = (int)cellDim;
                // A cell width dimension of 50 px gives cells 40 px high and a grid asking for
                // 300×80 before resolveSize.
                cellHeight = (int)(cellWidth * 0.8);
            }
        }

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every visible child is forced to the exact cell size, including the all-year
                // child measured again above.
                child.measure(cellWidthSpec, cellHeightSpec);
            }
        }

        int measuredWidth = columns * cellWidth;
        measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);

        int measuredHeight = rows * cellHeight;
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    // Month cells are laid out in a 6x2 grid; the last child (the all-year view) sits at the top left.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        final int count = getChildCount();
        int childrenCount = 0;
        for(int i = 0; i < count; i++){
            if(getChildAt(i).getVisibility() != GONE){
                childrenCount++;
            }
        }

        if(childrenCount == 0){
            return;
        }

        // Integer division leaves a remainder, which goes to the last column and row.
        final int columnWidth = width / 6;
        final int rowHeight = height / 2;

        int childIndex = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Hidden children leave no gap because childIndex only counts placed cells; the last
            // child is placed separately below.
            if (child.getVisibility() == GONE || i == count - 1) {
                continue;
            }

            final int row = childIndex / 6;
            final int column = childIndex % 6;

            int childLeft = columnWidth * column;
            int childTop = rowHeight * row;
            int childRight = childLeft + columnWidth;
            int childBottom = childTop + rowHeight;

            // With a width of 301, columns are 50 wide and the last one spans 250 to 301.
            if(column == 5){
                childRight = width;
            }
            if(row == 1){
                childBottom = height;
            }
            child.layout(childLeft, childTop, childRight, childBottom);

            childIndex++;
        }

        // Placed at its measured size whether or not it is visible.
        View child = getChildAt(getChildCount() - 1);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }
}
