package nz.co.meldavia.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * <p>A {@link ViewPager} that enables the ability to turn paging on or off.</p>
 * 
 */
public class JSAPageEnabledViewPager extends ViewPager 
{
    /**
     * Defaults to false, so paging is off until enabled.
     */
    private boolean pagingEnabled;
    
    /**Sets a value indicating if the view pagers paging ability is enabled.
     * @param value true to enable the view pager paging.
     */
    public void setPagingEnabled(boolean value) 
    {
        pagingEnabled = value;
    }
    
    /**@return true if the view pagers paging ability is enabled otherwise false.*/
    public boolean getPagingEnabled() 
	{
		return pagingEnabled;
	}
    
    @Override public boolean onTouchEvent(MotionEvent event) {
    	// When disabled, touches are not consumed and go back up to the parent.
    	if (!pagingEnabled) 
    	{
            return false;
        }
    	
        //the superclass may throw here, the event is then treated as consumed
        try 
        {
            return super.onTouchEvent(event);
        } 
        catch (Exception ex) 
        {
           	//do nothing
        }
       
        return true;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    	// When disabled, the pager never intercepts, so children receive every touch.
    	if (!pagingEnabled) 
    	{
    		return false;
    	}
        //the superclass may throw here, the event is then treated as intercepted
        try 
        {
            return super.onInterceptTouchEvent(event);
        } 
        catch (Exception ex) 
        {
            //do nothing
        }
       
        return true;
    }

    protected JSAPageEnabledViewPager()
    {
        super(null);
    }

    public JSAPageEnabledViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
