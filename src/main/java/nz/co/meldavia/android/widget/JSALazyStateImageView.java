/*
 * Applies a view alpha and an image colour filter from the enabled, selected and pressed states on
 * each drawable-state refresh. The values are read once in the constructor from styled attributes,
 * with resource defaults.
 */
package nz.co.meldavia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import nz.co.meldavia.android.R;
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
		
		// Full opacity (255) when enabled, otherwise the configured disabled alpha.
		JSAImageUtil.setViewAlpha(this, this.isEnabled()? 255: this.disabledAlpha);
		
		// The filter step runs only on API level FROYO and above; on older versions only the alpha
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			int filterColour;
			
			// Selected outranks pressed; with neither state the default colour from resources is
			// used.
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

	public JSALazyStateImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Each getInteger falls back to a colour or integer resource when the attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JSALazyStateImageView);
		Resources r = this.getResources();
		this.pressedFilterColor = a.getInteger(R.styleable.JSALazyStateImageView_jsaPressedFilterColor, r.getColor(R.color.JSALazyStateImageView_pressed_filter));
		this.selectedFilterColor = a.getInteger(R.styleable.JSALazyStateImageView_jsaSelectedFilterColor, r.getColor(R.color.JSALazyStateImageView_selected_filter));
		this.disabledAlpha = a.getInteger(R.styleable.JSALazyStateImageView_jsaDisabledAlpha, r.getInteger(R.integer.JSALazyStateImageView_disabled_alpha));
		this.defaultFilterColor = r.getColor(R.color.JSALazyStateImageView_no_filter);
		a.recycle();
	}
}
