package nz.co.meldavia.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * <p>A {@link HorizontalScrollView} which will pass on the touch events to its child view if
 * it determines the touch was a <i>tap<i/> movement rather than a true horizontal scroll.</p>
 * 
 */
public class JSATouchPassHorizontalScrollView extends HorizontalScrollView {

	/**
	 * True from ACTION_DOWN until a move shows vertical movement; after that, moves are forwarded
	 * to the child as well.
	 */
	private boolean interceptingTouch;
	private Point touchDownPoint;
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
    public boolean dispatchTouchEvent(final MotionEvent ev) 
    {
        // Masking drops the pointer index, so secondary-pointer actions take the move branch.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final boolean TouchUp = action == MotionEvent.ACTION_UP;
        final boolean touchDown = action == MotionEvent.ACTION_DOWN;
        final boolean touchCancel = action == MotionEvent.ACTION_CANCEL;
        
        if (touchDown)
        {
        	//new touch down event that should be passed to child
        	this.touchDownPoint = new Point((int)ev.getX(), (int)ev.getY());
            this.interceptingTouch = true;
        }
        
        // The scroll view's own intercept and touch handling always run (intercept is skipped on
        // up), so it scrolls whether or not the child also gets the event.
        if (!TouchUp) 
        {
            super.onInterceptTouchEvent(ev);
        }
        
        super.onTouchEvent(ev);
        
        if (touchDown)
        {
            // Down and cancel always reach the child, so it sees the start and abort of every
            // gesture.
            this.dispatchToChild(ev);
        }
        else if (touchCancel)
        {
        	this.dispatchToChild(ev);
        	return true;
        }
        else
        {
        	//handle up touch event
	        boolean handedHorizontal = false;
	        
	        if (TouchUp)
	        {
	        	// Parsed as (x moved && point set) || y moved. A move of at least 1px on either
	        	// axis withholds the up from the child. For example, down at (10,10) and up at
	        	// (10.5,10) still reaches the child.
	        	handedHorizontal = this.touchDownPoint != null && Math.abs(this.touchDownPoint.x - ev.getX()) >= 1.0f || this.hasMovedVertically(ev);
	        }
	        
	        if (TouchUp && !handedHorizontal)
	        {
	            this.dispatchToChild(ev);
	        }
	        else if (TouchUp)
	        {
	            return true;
	        }
	        else
	        {
	        	//we want to intercept the motion if we think its a scroll, this evaluates false for move events that are tap moves
	        	this.interceptingTouch = this.interceptingTouch && !this.hasMovedVertically(ev);
	        }
        }
        
        if (!this.interceptingTouch) 
        {
            this.dispatchToChild(ev);
        }
        
        // Always consumed, so the rest of the gesture stays with this view.
        return true;
    }

	private boolean hasMovedVertically(final MotionEvent ev)
	{
		return this.touchDownPoint != null && Math.abs(this.touchDownPoint.y - ev.getY()) >= 1.0f;
	}
	
	/**
	 * Converts to the first child's coordinates: touch plus scroll offset minus the child's left
	 * and top. For example, x 50, scrollX 200 and child left 0 give 250. The event is restored
	 * afterwards because the caller keeps using it.
	 */
	private void dispatchToChild(final MotionEvent ev) 
	{
		if (this.getChildCount() == 0) 
		{
			return;
		}

		final PointF original = new PointF(ev.getX(), ev.getY());
		final PointF locationInChild = new PointF((int) ev.getX()
				+ getScrollX(), (int) ev.getY() + getScrollY());
		final View childView = getChildAt(0);

		//convert location from parent to child
		ev.setLocation(locationInChild.x - childView.getLeft(),
				locationInChild.y - childView.getTop());
		childView.dispatchTouchEvent(ev);

		//then restore the original location
		ev.setLocation(original.x, original.y);
	}

	protected JSATouchPassHorizontalScrollView()
	{
		super(null);
	}

	public JSATouchPassHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
