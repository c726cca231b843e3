package nz.co.meldavia.android.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.ImageView;

import nz.co.meldavia.android.util.JSAImageUtil;

/**
 * <p>A {@link ImageView} which sets an alpha value when it is disabled and a colour filter
 * for various states.</p>
 * 
 * <p>The colour filter functionality is only supported on Android 2.2 and above.</p>
 * 
 */
public class JSALazyStateImageView extends ImageView 
{
	private int pressedFilterColor;
	private int selectedFilterColor;
	private int disabledAlpha;
    private int defaultFilterColor;
	
	
	@SuppressLint("NewApi")
	@Override
	public void refreshDrawableState()
	{
		super.refreshDrawableState();
		
		// Alpha is applied to the whole view: 255 when enabled, disabledAlpha otherwise.
		JSAImageUtil.setViewAlpha(this, this.isEnabled()? 255: this.disabledAlpha);
		
		// The colour filter is applied only from FROYO onwards. Selected takes precedence over
		// pressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			int filterColour;
			
			if (this.isSelected())
			{
				filterColour = this.selectedFilterColor;
			}
			else if (this.isPressed())
			{
				filterColour = this.pressedFilterColor;
			}
			else
			{
				filterColour = this.defaultFilterColor;
			}
			
			this.setColorFilter(filterColour);
		}
	}

	protected JSALazyStateImageView()
	{
		super(null);
	}
}
