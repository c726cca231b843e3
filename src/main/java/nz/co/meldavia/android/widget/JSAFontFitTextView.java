package nz.co.meldavia.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that picks, by bisection between minTextSize and maxTextSize, the largest pixel size
 * at which the text fits the width on one line.
 */
public class JSAFontFitTextView extends AppCompatTextView {

    // The maximum size the text can reach
    protected float maxTextSize;

    // The minimum size the text can reach
    protected float minTextSize;


    // Paint used to measure unfitted text
    private Paint measurePaint;


    // This method resizes the text to fit the width of the new view
    private void fitTextToWidth(String text, int w) {
        // A zero width (before the first layout) or empty text leaves the size unchanged.
        if ((w > 0) && (!TextUtils.isEmpty(text))) {
            // Padding is excluded from the width. measurePaint copies the view's paint, so only
            // the size differs from what is drawn.
            int availableWidth = w - this.getPaddingLeft() - this.getPaddingRight();

            // Fit text to specific width
            this.measurePaint.set(this.getPaint());

            // The search narrows copies, so every fit starts from the whole range.
            float maxTextSize = this.maxTextSize;
            float minTextSize = this.minTextSize;

            // Resize the text until it is of size minTextSize and it does not fit, and until
            //  it's too large and also just fits

            // Max value: text too large and just wraps
            // Min value: text just fits
            // The area between the two values is what we cycle through

            // If there is a gap between maxTextSize and minTextSize of >= 0.5 we can iterate
            //  further to find an optimal size. This is how the algorithm works
            while (maxTextSize - minTextSize > 0.5f) {
                // Split the range in the middle and call that our middle value
                float middleTextSize = (maxTextSize + minTextSize) / 2;

                // Get the width when we set the text size to the new middle value
                this.measurePaint.setTextSize(middleTextSize);
                // Each pass halves the range until it is 0.5 px or less. For example, 10..50 tries
                // 30, then 20 or 40, and ends in about 7 steps.
                float textWidth = this.measurePaint.measureText(text);

                // Check the wrapping condition. If the text was too large to fit the middle
                //  value becomes the new maximum
                if (textWidth >= availableWidth) {
                    // An exact fit counts as too large, so the chosen size always leaves a little
                    // room.
                    maxTextSize = middleTextSize;
                } else {
                    // If the text did fit we change the minimum to the middle value
                    minTextSize = middleTextSize;
                }
            }

            // Finally, after finding two values for minTextSize and maxTextSize we can assign the
            //  textSize to the minimum one here, since it may not have been assigned during the
            //  loop.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.getMeasuredHeight();

        // The fit uses the size from the spec. The height comes from the superclass pass made
        // before the text size changed.
        this.fitTextToWidth(this.getText().toString(), width);

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Uses the current width, which is 0 before the first layout, so no fit happens then.
        this.fitTextToWidth(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change affects the fit. Height-only changes skip it.
        if (w != oldw) {
            this.fitTextToWidth(this.getText().toString(), w);
        }
    }


    protected JSAFontFitTextView() {
        super(null);
    }

    /**
     * The size set in the layout is the largest the text may take.
     */
    public JSAFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.measurePaint = new Paint();
        this.maxTextSize = getTextSize();
    }

}
