package nz.co.meldavia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>A {@link JSANonScrollingGridView} which allows children to be laid out in a single line
 * and optionally take up the entire height of the grid-view.</p>
 *
 */
public class JSASingleLineGridView extends JSANonScrollingGridView 
{
	protected boolean maximiseChildHeight;
	/**
	 * Records that heights were forced, so switching maximise off resets them to WRAP_CONTENT
	 * once.
	 */
	protected boolean childHeightSet;

	public JSASingleLineGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**Gets a value indicating if the grid-view cell should be maximised to the height of the view.
	 * @return true if the grid-view cell should be maximised to the height of the view.
	 */
	public boolean getMaximiseChildHeight()
	{
		return this.maximiseChildHeight;
	}
	
	/**Sets a value indicating the grid layout should expand to the height of the view.
	 * @param value the value to be set.
	 */
	public void setMaximiseChildHeight(final boolean value)
	{
		if (value != this.maximiseChildHeight)
		{
			this.maximiseChildHeight = value;
			// Requests a layout pass so the child heights are reapplied in layoutChildren.
			this.requestLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.applyChildHeights();
	}

	@Override
	protected void layoutChildren() 
	{
		super.layoutChildren();
	
		this.applyChildHeights();
	}

	@Override
	protected boolean addViewInLayout(View child, int index,
			ViewGroup.LayoutParams params, boolean preventRequestLayout) 
	{
		boolean res = super.addViewInLayout(child, index, params, preventRequestLayout);
		
		// Children added during layout get the grid height before they are measured. Before the
		// first layout that height is 0.
		if (res && this.maximiseChildHeight) 
		{
			child.getLayoutParams().height = this.getHeight();
			this.childHeightSet = true;
		}
		
		return res;
	}
	
	/**
	 * Runs after size changes and after every layout pass. Only children whose height actually
	 * differs are changed and asked to relayout, which avoids repeated layout requests.
	 */
	private void applyChildHeights() 
	{
		if (this.maximiseChildHeight || this.childHeightSet)
		{
			// Once maximising is off, this single reset pass clears the flag so later calls skip
			// the loop.
			this.childHeightSet = this.maximiseChildHeight;
			
			int height = this.maximiseChildHeight? this.getHeight(): ViewGroup.LayoutParams.WRAP_CONTENT;
			
			for (int n = 0; n < this.getChildCount(); n++)
			{
				View child = this.getChildAt(n);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				
				if (params != null && params.height != height) 
				{
					params.height = height;
					child.requestLayout();
				}
			}
		}
	}
}
