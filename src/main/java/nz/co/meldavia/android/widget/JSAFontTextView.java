package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * An extension of {@link AppCompatTextView} allowing the use of custom fonts in layouts and custom text scaling
 * vertical:horizontal.
 *
 */
public class JSAFontTextView extends AppCompatTextView {
    
	/**
	 * A reusable TextPaint for performing calculations.
	 */
	protected TextPaint textPaint = new TextPaint();
	/**The bounds for the currently set text.*/
	protected Rect textBounds = new Rect();
	/**The minimum allowable value for the x scale factor.*/
	protected float textScaleMin = 1.0f;
	/**The maximum allowable value for the x scale factor.*/
	protected float textScaleMax = 1.0f;
	/**The minimum allowable text size expressed as a scale factor of the original text size.*/
	protected float textSizeScaleMin = 1.0f;
	/**The maximum allowable text size expressed as a scale factor of the original text size.*/
	protected float textSizeScaleMax = 1.0f;
	/**The original text size*/
	protected float originalTextSize;
	/**
	 * Set when the size changes and cleared once onLayout has refitted the text, so a refit still
	 * happens when onLayout reports no change.
	 */
	protected boolean layoutPending;
    
    /**Initial constructor allowing initialisation of the view with a context.
     * @param context the layouts context object.
     */
    public JSAFontTextView(final Context context) {
        // Read after super() so the base size comes from the superclass setup. fitText scales from
        // this value.
        super(context);
        //cache the original text size
        originalTextSize = getTextSize();
    }
    
    /**
     * This constructor creates a JSAFontTextView given a context and a set of attributes.
     */
    public JSAFontTextView(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);
        //load any custom attributes
        loadAttributes(context, attrs);
        //cache the original text size
        originalTextSize = getTextSize();
    }
    
    /**
     * This constructor creates a JSAFontTextView given a context and a set of attributes and a style.
     */
    public JSAFontTextView(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);
      //load any custom attributes
        loadAttributes(context, attrs);
        //cache the original text size
        originalTextSize = getTextSize();
    }
    
    /**This constructor is used when being constructed programmatically with the desired assets font name
     * @param context the layouts context object (required for initialisation).
     * @param assetPath the asset path of the desired font.
     */
    public JSAFontTextView(final Context context, final String assetPath)
    {
        super(context);
        //cache the original text size
        originalTextSize = getTextSize();
        //load the custom typeface
        loadTypeface(context, assetPath);
    }
    
    /**
     * Clamps the attribute values: each minimum is at least 0.1 and each maximum at least its
     * minimum. For example, min 0.8 and max 0.5 become 0.8 and 0.8. The asset path is read before
     * recycle() because the array cannot be used afterwards.
     */
    private void loadAttributes(final Context context, final AttributeSet attrs) {
	    //load the custom attributes
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JSAFontTextView);
	    final String typefaceAssetPath = a.getString(R.styleable.JSAFontTextView_jsaTypeface);
	    this.textScaleMin = Math.max(0.1f, a.getFloat(R.styleable.JSAFontTextView_jsaTextScaleMin, 1.0f));
	    this.textScaleMax = Math.max(this.textScaleMin, a.getFloat(R.styleable.JSAFontTextView_jsaTextScaleMax, 1.0f));
	    this.textSizeScaleMin = Math.max(0.1f, a.getFloat(R.styleable.JSAFontTextView_jsaTextSizeScaleMin, 1.0f));
	    this.textSizeScaleMax = Math.max(this.textSizeScaleMin, a.getFloat(R.styleable.JSAFontTextView_jsaTextSizeScaleMax, 1.0f));
	    a.recycle();

	    //load the custom typeface
	    loadTypeface(context, typefaceAssetPath);
    }

	/**
	 * Does nothing in edit mode or when the path is null. If the application implements
	 * JSAFontCache, that cache is used; otherwise the font is created from assets on every call. A
	 * failure is logged and the current typeface is kept.
	 */
	private void loadTypeface(final Context context, final String typefaceAssetPath) {
        if (context != null && typefaceAssetPath != null && !isInEditMode()) {
            final Context appContext = context.getApplicationContext();
            try {
	            Typeface typeface = null;

	            if (appContext instanceof JSAFontCache) {
		            typeface = ((JSAFontCache)appContext).getTypeface(context, typefaceAssetPath);
	            } else {
		            typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
	            }

                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                JSALogUtil.logException("error assigning font to " + getClass().getSimpleName() + ": " + typefaceAssetPath, e);
            }
        }
    }
	
	/**
	 * Gets the minimum allowable value for the x scale factor
	 * @return the minimum allowable value for the x scale factor
	 */
	public float getTextScaleMin() {
		return this.textScaleMin;
	}
	
	/**
	 * Gets the maximum allowable value for the x scale factor
	 * @return the maximum allowable value for the x scale factor
	 */
	public float getTextScaleMax() {
		return this.textScaleMax;
	}

    /**
     * Sets the minimum allowable value for the x scale factor.
     * @param textScaleMin the minimum allowable value for the x scale factor
     * @throws IllegalArgumentException when textScaleMin is less than 0
     */
    public void setTextScaleMin(final float textScaleMin) {
        if (textScaleMin < 0) {
            throw new IllegalArgumentException();
        }
        // Values from 0 up to 0.1 are raised to 0.1. The maximum is then raised if needed so that
        // max stays at least min.
        this.textScaleMin = Math.max(0.1f, textScaleMin);
        this.textScaleMax = Math.max(this.textScaleMin, this.textScaleMax);
    }

    /**
     * Sets the maximum allowable value for the x scale factor.
     * @param textScaleMax the maximum allowable value for the x scale factor.
     * @throws IllegalArgumentException when textScaleMax is less than 0
     */
    public void setTextScaleMax(final float textScaleMax) {
        if (textScaleMax < 0) {
            throw new IllegalArgumentException();
        }
        // The minimum is lowered if needed so that it never exceeds the new maximum.
        this.textScaleMax = Math.max(0.1f, textScaleMax);
        this.textScaleMin = Math.min(this.textScaleMin, this.textScaleMax);

        //the max text scale has changed, we need to perform a layout pass
        this.requestLayout();
    }

	/**
	 * Gets the minimum allowable text size expressed as a scale factor of the original text size.
	 * @return the minimum allowable text size expressed as a scale factor of the original text size.
	 */
	public float getTextSizeScaleMin() {
		return this.textSizeScaleMin;
	}
	
	/**
	 * Gets the maximum allowable text size expressed as a scale factor of the original text size.
	 * @return the maximum allowable text size expressed as a scale factor of the original text size.
	 */
	public float getTextSizeScaleMax() {
		return this.textSizeScaleMax;
	}

    /**Sets the minimum allowable text size expressed as a scale factor of the original text size.
     * @param textSizeScaleMin the minimum allowable text size expressed as a scale factor of the original text size.
     * @throws IllegalArgumentException when textSizeScaleMin is less than 0
     */
    public void setTextSizeScaleMin(final float textSizeScaleMin) {
        if (textSizeScaleMin < 0) {
            throw new IllegalArgumentException();
        }
        this.textSizeScaleMin = Math.max(0.1f, textSizeScaleMin);
        this.textSizeScaleMax = Math.max(this.textSizeScaleMin, this.textSizeScaleMax);
    }

    /**Sets the maximum allowable text size expressed as a scale factor of the original text size.
     * @param textSizeScaleMax the maximum allowable text size expressed as a scale factor of the original text size.
     * @throws IllegalArgumentException when textSizeScaleMax is less than 0
     */
    public void setTextSizeScaleMax(final float textSizeScaleMax) {
        if (textSizeScaleMax < 0) {
            throw new IllegalArgumentException();
        }
        this.textSizeScaleMax = Math.max(0.1f, textSizeScaleMax);
        this.textSizeScaleMin = Math.min(this.textSizeScaleMin, this.textSizeScaleMax);
    }
	
	/**
	 * The new size becomes the base for later fits. Fitted sizes go through setTextSizePixels
	 * instead, so they never reach this override.
	 */
	@Override
	public void setTextSize(int unit, float size) {
	    super.setTextSize(unit, size);
	    this.originalTextSize = this.getTextSize();
	}
    
    @Override
	protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        // The limits are the content area inside the compound paddings. Before the first layout
        // both are 0, so fitText returns early.
        fitText(getWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight(), getHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    
	    if (w != oldw || h != oldh) {
	        this.layoutPending = true;
        }
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    
	    if (changed || this.layoutPending) {
	        fitText(right - left - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight(), bottom - top - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop());
	        this.layoutPending = false;
        }
	}

	//scales the text based on width and height ratios.
	private void fitText(final int widthLimit, final int heightLimit) {
		// Empty text or a non-positive area leaves the size and scale unchanged. The height limit
		// is used only in this check.
		if (this.getText() == null || this.getText().length() == 0 || heightLimit <= 0 || widthLimit <= 0) {
			return;
		}
	    
		//allow for a max of 10 iterations to find the right scale
		final int MAX_ITERATIONS = 10;
		//calculate the min and max possible sizes.
		float minSize = this.originalTextSize * this.textSizeScaleMin;
		// For example, an original size of 40px with size scales 0.5 to 1.5 gives minSize 20 and
		// maxSize 60.
		float maxSize = this.originalTextSize * this.textSizeScaleMax;
	    
		//if both min max pairs are equal this is just a straight scale transform, calculate the text size and set the scale
		if (this.textScaleMin == this.textScaleMax && this.textSizeScaleMin == this.textSizeScaleMax) {
			this.setTextScaleX(this.textScaleMin);
			this.setTextSizePixels(this.originalTextSize);
			return;
		}
	    
		//first try the minimum scale factor at the minimum size
		int minSizeMeasure = this.measureWidth(minSize, this.textScaleMin);
		// Even the narrowest combination fills or exceeds the width, so it is used as is, even if
		// the text overflows.
		if (minSizeMeasure >= widthLimit) {
			this.setTextScaleX(this.textScaleMin);
			this.setTextSizePixels(minSize);
			return;
		}
	    
		//the minimum fits, try the maximum scale factor at the original text size
		int maxSizeMeasure = this.measureWidth(this.originalTextSize, this.textScaleMax);
		// The widest scale fits at the original size, so the text size is not grown.
		if (maxSizeMeasure <= widthLimit) {
			this.setTextScaleX(this.textScaleMax);
			this.setTextSizePixels(this.originalTextSize);
			return;
		}
	    
		//use the original size if it fits at the minimum scale, otherwise the minimum size
		int originalMeasure = this.measureWidth(this.originalTextSize, this.textScaleMin);
		// This size is set before the scale search, and the search below measures at it.
		float baseSize = originalMeasure <= widthLimit? this.originalTextSize : minSize;
		this.setTextSizePixels(baseSize);
	    
		//binary search the x scale between the minimum and maximum scale factors
		float lowerScale = this.textScaleMin;
		float upperScale = this.textScaleMax;
		float currentScale = lowerScale;
	    
		// Each pass halves the interval, so after 10 passes it is (max - min) / 1024 wide. For 0.5
		// to 1.5 that is about 0.001.
		for (int n = 0; n < MAX_ITERATIONS; n++) {
			float midScale = (lowerScale + upperScale) / 2;
			int measure = this.measureWidth(baseSize, midScale);
			//check for an exact fit
			if (measure == widthLimit) {
				currentScale = midScale;
				break;
			}
			else if(measure > widthLimit) {
				//measured text was too big
				upperScale = midScale;
			}
			else {
				//their must be some wiggle room
				lowerScale = midScale;
			}
			// lowerScale is the largest scale measured to fit so far, or textScaleMin if none
			// fitted.
			currentScale = lowerScale;
		}
	    
		this.setTextScaleX(currentScale);
		//did we terminate early?
		int currentMeasure = this.measureWidth(baseSize, currentScale);
		// Only an exact whole-pixel match skips growing the text size.
		if (currentMeasure == widthLimit) {
			return;
		}
	    
		//binary search the text size between the base and the maximum size
		float textSize = baseSize;
        float maxTextSize = maxSize;
		float currentTextSize = textSize;
		// Searches sizes from baseSize towards maxSize at the chosen x scale.
		// currentTextSize ends as the largest size measured to fit, or the base size.
		for (int n = 0; n < MAX_ITERATIONS; n++) {
			float midTextSize = (textSize + maxTextSize) / 2;
			int measure = this.measureWidth(midTextSize, this.getTextScaleX());
			//check for an exact fit
			if (measure == widthLimit) {
				currentTextSize = midTextSize;
				break;
			}
			else if(measure > widthLimit) {
				//measured text was too big
				maxTextSize = midTextSize;
			}
			else {
				//their must be some wiggle room
				textSize = midTextSize;
			}
			currentTextSize = textSize;
		}
	    
	    this.setTextSizePixels(currentTextSize);
	}

    /**
     * Calls the superclass directly so fitted sizes do not overwrite originalTextSize.
     */
    protected void setTextSizePixels(float textSizePixels) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
    }
	    
	//returns width in pixels
	private int measureWidth(float textSize, float textScale) {
		// Measures with a copy of the view's paint, so the paint used for drawing keeps its size
		// and scale.
		TextPaint paint = new TextPaint(this.getPaint());
		paint.setTextSize(textSize);
		paint.setTextScaleX(textScale);
		// The width is truncated to whole pixels, so the exact-fit checks compare integers.
		return (int)Layout.getDesiredWidth(this.getText(), paint);
	}
}
