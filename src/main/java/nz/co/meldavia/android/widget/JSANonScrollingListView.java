package nz.co.meldavia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import nz.co.meldavia.android.util.JSADimensionUtil;

/**
 * <p>A {@link ListView} which enables nested-scrolling capabilities.</p>
 * 
 */
public class JSANonScrollingListView extends ListView 
{
    /**
     * Defaults to false, so moves are swallowed until scrolling is enabled.
     */
    private boolean scrollable;
    
    /** Sets a value indicating the list-view can be scrolled. */
    public void setScrollable(final boolean value)
    {
        this.scrollable = value;
    }
  
    /**
     * Same two-pass measure as JSANonScrollingGridView, but applied whether or not the list is
     * scrollable. The width comes from the second pass and the height from the first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	//if not in unspecified mode leave default functionality
    	if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
    	{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		return;
    	}
    	
    	//measure the the actual height of the list
    	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1048576, MeasureSpec.AT_MOST));
    	final int height = this.getMeasuredHeight();
    	
    	//make actual measurement
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	this.setMeasuredDimension(this.getMeasuredWidth(), height);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
    	if (!this.scrollable && ev.getAction() == MotionEvent.ACTION_MOVE)
    		return true;
    	return super.onTouchEvent(ev);
    }
    
    /**
     * Gets the unspecified estimated height of the list used when the list is part of some other
     * scrollable view.
     * @return the estimated unspecified height of the list view.
     */
    public int getUnspecifiedHeightEstimate()
    {
		int listItemHeight = JSADimensionUtil.getListItemHeight(this.getContext());
		final ListAdapter adapter = this.getAdapter();
		int totalHeight = this.getListPaddingTop() + this.getListPaddingBottom();
		
		if (adapter != null) 
		{
			int i = adapter.getCount();
			if (i != 0)
			{
				int dividerHeight = ((this.getDivider() == null || this.getDividerHeight() <= 0)? 0 : this.getDividerHeight());
				// Add up all the <code>i</code> item heights, and all the <code>i - 1</code> dividers
				totalHeight += (listItemHeight * i) + (dividerHeight * (i - 1));
			}
		}
		
		return totalHeight;
    }

    protected JSANonScrollingListView()
    {
        super(null);
    }

    public JSANonScrollingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
