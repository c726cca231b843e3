package nz.co.meldavia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * <p>A {@link GridView} which enables non-scrolling capabilities.</p>
 *
 */
public class JSANonScrollingGridView extends GridView 
{
    protected boolean scrollable;
    
    /**Gets a value indicating if the grid-view is enabled for scrolling.
     * @return true if the grid-view cell is enabled for scrolling.
     */
    public boolean getScrollable()
    {
    	return this.scrollable;
    }
    
    /**Sets a value indicating the grid-view can be scrolled.
     * @param value the value to be set.
     */
    public void setScrollable(final boolean value)
    {
    	if (value != this.scrollable)
    	{
	    	this.scrollable = value;
	    	// Only redraws; the measuring change takes effect on the next measure pass.
	    	this.invalidate();
    	}
    }
  
    /**
     * When not scrollable and the height is unspecified, the grid is first measured against the
     * fixed AT_MOST bound to get its content height. It is then measured with the real spec, and
     * only the width from that second pass is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	if (this.scrollable)
    	{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		return;
    	}
    	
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
    	if (this.scrollable)
    	{
    		return super.onTouchEvent(ev);
    	}
    	
    	//scrolling not allowed, intercept move events so we don't handle them
    	if (ev.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		return true;
    	}
    	
    	return super.onTouchEvent(ev);
    }

    protected JSANonScrollingGridView()
    {
    	super(null);
    }

    public JSANonScrollingGridView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }

}
