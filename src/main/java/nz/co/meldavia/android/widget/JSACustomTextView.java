package nz.co.meldavia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import nz.co.meldavia.android.util.JSAMathUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * Draws one line of text turned by a rotation in degrees. It sizes itself to the bounding box of
 * the rotated text plus padding.
 */
public class JSACustomTextView extends View {

    ///////////////////////////////////////////////////////////////////////
    // Protected fields
    ///////////////////////////////////////////////////////////////////////

    // Rotation position
    protected float rotation;

    // Text Alignment position
    protected Paint.Align align;

    // Paint to draw the text
    protected TextPaint paint;

    // The bounds for the text, including it's height width and baseline
    protected Rect textBounds;

    // The text to display
    protected String text;

    // If the text is displayed with an underline
    private boolean underline;

    // The offset of the underline
    private int underlineOffset;

    public JSACustomTextView(Context context) {
        this(context, null);
    }

    public JSACustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.align = Paint.Align.LEFT;
        this.textBounds = new Rect();
    }

    ///////////////////////////////////////////////////////////////////////
    // Getter and Setters
    ///////////////////////////////////////////////////////////////////////

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        // A null text is ignored, so this setter can never clear the text. Equal text skips the
        // relayout. A change needs a relayout because the measured size depends on the text.
        if ((text != null) && (!JSAObjectUtil.areEqual(this.text, text))) {
            this.text = text;
            this.requestLayout();
            this.invalidate();
        }
    }

    public float getTextSize() {
        return this.paint.getTextSize();
    }

    public void setTextSize(float textSize) {
        // The size feeds the measured text bounds, so a change needs a relayout as well as a
        // redraw.
        if (this.paint.getTextSize() != textSize) {
            this.paint.setTextSize(textSize);

            this.requestLayout();
            this.invalidate();
        }
    }

    public int getTextColor() {
        return this.paint.getColor();
    }

    public void setTextColor(int textColor) {
        // Colour does not affect the measured size, so a redraw is enough.
        if (this.paint.getColor() != textColor) {
            this.paint.setColor(textColor);
            this.invalidate();
        }
    }

    public Paint.Align getTextAlign() {
        return this.align;
    }

    public void setTextAlign(int textAlignment) {
        // The value is taken as an ordinal of Paint.Align (0 LEFT, 1 CENTER, 2 RIGHT). Values
        // outside 0..2 are ignored.
        if ((textAlignment >= 0) && (textAlignment <= 2)) {
            setTextAlign(Paint.Align.values()[textAlignment]);
        }
    }

    public void setTextAlign(Paint.Align textAlignment) {
        // A null value is ignored. The current align is dereferenced here, so it must already be
        // set before this is called.
        if ((textAlignment != null) && (!this.align.equals(textAlignment))) {
            this.align = textAlignment;
            this.invalidate();
        }
    }

    public boolean getTextUnderline() {
        return this.underline;
    }

    public void setTextUnderline(boolean textUnderline) {
        if (this.underline != textUnderline) {
            this.paint.setUnderlineText(textUnderline);
            this.underline = textUnderline;
            this.requestLayout();
            this.invalidate();
        }
    }

    public int getTextUnderlineOffset() {
        return this.underlineOffset;
    }

    public void setTextUnderlineOffset(int offset) {
        if (this.underlineOffset != offset) {
            this.underlineOffset = offset;
            this.requestLayout();
            this.invalidate();
        }
    }

    public Typeface getTextFont() {
        return this.paint.getTypeface();
    }

    public void setTextFont(Typeface textFont) {
        if (textFont != null) {
            this.paint.setTypeface(textFont);

            this.requestLayout();
            this.invalidate();
        }
    }

    public void setDefaultTextFont(int textFont) {
        // The style constant (for example Typeface.BOLD) selects one of the platform's default
        // typefaces.
        this.setTextFont(Typeface.defaultFromStyle(textFont));
    }

    public void setAntiAlias(boolean aa) {
        this.paint.setAntiAlias(aa);
        this.invalidate();
    }

    public float getTextRotation() {
        return this.rotation;
    }

    public void setTextRotation(float rotation) {
        // The angle is normalized before the comparison, so angles that normalize to the same
        // value cause no relayout.
        rotation = JSAMathUtil.normalizeDegrees(rotation);
        if (this.rotation != rotation) {
            this.rotation = rotation;

            this.requestLayout();
            this.invalidate();
        }
    }


    ///////////////////////////////////////////////////////////////////////
    // Overriden methods. Only edit if you know what you're doing !
    ///////////////////////////////////////////////////////////////////////

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the text
        if (this.text != null) {
            // getTextBounds fills the existing Rect in place. The bounds are relative to the
            // baseline, so top is negative and bottom is the descent below the baseline.
            this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        } else {
            this.textBounds = new Rect();
        }

        if (this.underline) {
            // The underline offset is measured below the baseline. Bottom grows to include it, so
            // the underline fits inside the measured box.
            this.textBounds.bottom = Math.max(this.textBounds.bottom, this.underlineOffset);
        }

        // Calculate... the width
        int desiredWidth = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // If we were given an absolute size we can skip it
        if (widthMode != MeasureSpec.EXACTLY) {
            // Bounding box of the rotated text: width = w*|cos| + h*|sin|. For example, a 100x20
            // text gives 20 wide at 90 degrees and about 84 wide at 45 degrees.
            double rotation = JSAMathUtil.toRadians(this.rotation);

            // Compute the intended width
            int intendedWidth = (int) (this.textBounds.width() * Math.abs(Math.cos(rotation))
                    + this.textBounds.height() * Math.abs(Math.sin(rotation)));

            // Then add the padding
            intendedWidth += this.getPaddingLeft();
            intendedWidth += this.getPaddingRight();

            if (widthMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the width at the parent's size. UNSPECIFIED takes the full rotated
                // width.
                desiredWidth = Math.min(intendedWidth, widthSize);
            } else {
                desiredWidth = intendedWidth;
            }
        } else {
            desiredWidth = widthSize;
        }

        // Calculate the height
        int desiredHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // If we were given an absolute height we skip it
        if (heightMode != MeasureSpec.EXACTLY) {
            // The height mirrors the width: height = w*|sin| + h*|cos|.
            double rotation = JSAMathUtil.toRadians(this.rotation);

            // Compute the desired height
            int intendedHeight = (int) (this.textBounds.width() * Math.abs(Math.sin(rotation))
                    + this.textBounds.height() * Math.abs(Math.cos(rotation)));

            // Add padding
            intendedHeight += this.getPaddingTop();
            intendedHeight += this.getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                desiredHeight = Math.min(intendedHeight, heightSize);
            } else {
                desiredHeight = intendedHeight;
            }
        } else {
            desiredHeight = heightSize;
        }

        this.setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // textBounds is only filled by onMeasure, so nothing is drawn before the first measure.
        if ((this.text != null) && (this.textBounds != null)) {
            // Calculate the rotation and offsets
            double rotation = JSAMathUtil.toRadians(this.rotation);
            float sin = (float) Math.sin(rotation);
            float cos = (float) Math.cos(rotation);

            // Translate to draw the text
            canvas.translate(0, this.textBounds.height() * cos);

            // Put in a translation due to the padding defined by the user
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());

            // When sin or cos is negative, the rotated text extends into negative coordinates.
            // These shifts move it back inside the box for each quadrant.
            if (sin < 0) {
                canvas.translate(-sin * this.textBounds.height(), -sin * this.textBounds.width());
            }

            if (cos < 0) {
                canvas.translate(-cos * this.textBounds.width(), -cos * this.textBounds.height());
            }

            // Calculate additional variables
            int bboxWidth = (int) (this.textBounds.width() * Math.abs(cos) + this.textBounds.height() * Math.abs(sin))
                    + this.getPaddingLeft() + this.getPaddingRight();
            // Both box sizes include padding. The leftover space (view size minus box) is what the
            // alignment fractions distribute.
            int bboxHeight = (int) (this.textBounds.width() * Math.abs(sin) + this.textBounds.height() * Math.abs(cos))
                    + this.getPaddingTop() + this.getPaddingBottom();
            // The fraction 0 keeps the text at the left or top, 1 pushes it to the right or
            // bottom, and 0.5 centres it.
            double xmul = alignFraction(this.align, rotation, true);
            double ymul = alignFraction(this.align, rotation, false);

            // Translate to where the text should be drawn
            canvas.translate((int) (xmul * (this.getWidth() - bboxWidth)), (int) (ymul * (this.getHeight() - bboxHeight)));

            // Draw the text
            canvas.rotate(this.rotation);
            // The baseline is raised by the descent (or underline offset), so the lowest part of
            // the text lands on the box edge.
            canvas.drawText(this.text, 0, -this.textBounds.bottom, this.paint);
        }
    }

    /**
     * Returns the share (0..1) of leftover space to put before the text. CENTER is always 0.5.
     * Otherwise the share is 0 near 0 radians, ramps to 1 between pi/4 and 3pi/4, and falls back
     * between 5pi/4 and 7pi/4. The vertical case shifts the angle by pi/2 and RIGHT by pi. The
     * horizontal case uses the angle as passed, so it must already lie in [0, 2pi).
     */
    private static double alignFraction(Paint.Align align, double rotation, boolean horizontal) {
        // Calculate the specific arguments
        if (align == Paint.Align.CENTER) {
            // The fraction is 0.5 for center
            return 0.5;
        } else {
            if (!horizontal) {
                // Offset the rotation by PI/2 for the vertical alignment
                rotation -= Math.PI / 2;

                // Normalize it to the range [0..2PI]
                rotation = JSAMathUtil.normalize(rotation, Math.PI * 2);
            }

            if (align == Paint.Align.RIGHT) {
                // The rotation must be offset by PI for right alignment
                rotation += Math.PI;
                // Again we normalize the value;
                rotation = JSAMathUtil.normalize(rotation, Math.PI * 2);
            }

            // Now we actually calculate the correct type of mul
            if (rotation < (Math.PI / 4)) {
                return 0;
            } else if (rotation < (3 * (Math.PI / 4))) {
                // The angle is pi/4 to 3pi/4 meaning we need 0..1 now
                rotation -= Math.PI / 4;

                // Math division stuff values[0..1] = ((value - min) / (max - min))
                rotation /= (3 * (Math.PI / 4) - Math.PI / 4);

                // For example, a LEFT text at pi/2 gives (pi/2 - pi/4) / (pi/2) = 0.5.
                return rotation;
            } else if (rotation < (5 * (Math.PI / 4))) {
                // The angle is 3pi/4 to 5pi/4
                return 1;
            } else if (rotation < (7 * (Math.PI / 4))) {
                // The angle is 5pi/4 to 7pi/4
                rotation -= (5 * (Math.PI / 4));
                rotation /= (7 * (Math.PI / 4)) - (5 * (Math.PI / 4));
                // The ramp is inverted so the share falls from 1 back to 0 over this quarter.
                rotation = 1 - rotation;

                return rotation;
            } else {
                // Angles of 7pi/4 and above wrap to the same share as angles below pi/4.
                return 0;
            }
        }
    }
}
