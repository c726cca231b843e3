/*
 * Tints a button's background by state. Colours and a disabled alpha are read from styled
 * attributes, with resource defaults, when applyTypeface runs. Each refreshDrawableState then
 * applies them to the background, which is left untouched when the view has none.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import nz.co.meldavia.android.R;

/**
 * <p>A {@link JSAFontButton} which constructs a color filter for colour-filtering the button when 
 * it is selected, pressed and default states. An alpha is also calculated to be set on the view when
 * the button is disabled.</p>
 * 
 */
public class JSALazyStateButton extends JSAFontButton 
{
	private int pressedFilterColor;
	private int selectedFilterColor;
	private int disabledAlpha;
    @SuppressWarnings("unused")
    private int checkedFilterColor;
	private int noFilterColor;
	
	
	@Override
	protected final void applyTypeface(final Context context, final AttributeSet attrs) {
		super.applyTypeface(context, attrs);
		// Reads the JSALazyStateImageView attribute set, so the same XML attributes style both
		// widgets. Each getInteger falls back to a colour or integer resource when its attribute
		// is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JSALazyStateImageView);
		Resources r = this.getResources();
		this.pressedFilterColor = a.getInteger(R.styleable.JSALazyStateImageView_jsaPressedFilterColor, r.getColor(R.color.JSALazyStateImageView_pressed_filter));
		this.selectedFilterColor = a.getInteger(R.styleable.JSALazyStateImageView_jsaSelectedFilterColor, r.getColor(R.color.JSALazyStateImageView_selected_filter));
		this.checkedFilterColor = a.getInteger(R.styleable.JSALazyStateImageView_jsaCheckedFilterColor, r.getColor(R.color.JSALazyStateImageView_checked_filter));
		this.disabledAlpha = a.getInteger(R.styleable.JSALazyStateImageView_jsaDisabledAlpha, r.getInteger(R.integer.JSALazyStateImageView_disabled_alpha));
		// The no-filter colour comes only from resources; no attribute overrides it.
		this.noFilterColor = r.getColor(R.color.JSALazyStateImageView_no_filter);
		a.recycle();
	}
	
	@Override
	public void refreshDrawableState()
	{
		super.refreshDrawableState();
		
		Drawable background = this.getBackground();
		if (background != null)
		{
			// Mutating first gives this view its own drawable state, so the alpha and filter below
			// do not spread to other views sharing the same background drawable.
			background.mutate();
			//apply disabled alpha
			background.setAlpha(this.isEnabled()? 255: this.disabledAlpha);
			
			//apply colour filter
			int filterColour;
			
			// Selected is checked before pressed, so a view that is both selected and pressed gets
			// the selected colour.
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
				filterColour = this.noFilterColor;
			}
			
			// SRC_ATOP paints the filter colour only over the background's existing pixels,
			// keeping its transparent areas.
			background.setColorFilter(filterColour, PorterDuff.Mode.SRC_ATOP);
		}
	}

	protected JSALazyStateButton()
	{
		super(null);
	}

	public JSALazyStateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
