/*
 * Span that applies a text appearance plus a custom typeface named by the jsaTypeface attribute.
 * The constructor reads that name once, and updateMeasureState prefers it over the appearance's
 * family, loads the face either through a JSAFontCache application or straight from assets, fakes
 * any bold or italic the face lacks, then sets the appearance's text size.
 */
package nz.co.meldavia.android.text.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.widget.JSAFontCache;

/**
 * A {@link TextAppearanceSpan} enhanced to support accessing of the TypeFace from
 * the assets
 *
 */
@SuppressWarnings("WeakerAccess unused")
public class JSATypefaceTextAppearanceSpan extends TextAppearanceSpan {

    /**
     * The context reference
     */
    private Context context;
    /**
     * The TypeFace name
     */
    private String typefaceName;

    /**
     * Creates the span
     *
     * @param context The context reference
     * @param appearance The appearance, or -1 to use the context's theme
     */
    public JSATypefaceTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);

        this.context = context;

        // An appearance of -1 reads the attributes from the context's theme; any other value reads
        // them from that style resource.
        final TypedArray a = (appearance == -1) ?
                context.obtainStyledAttributes(R.styleable.JSAFontTextView) :
                context.obtainStyledAttributes(appearance,R.styleable.JSAFontTextView);
        typefaceName = a.getString(R.styleable.JSAFontTextView_jsaTypeface);
        // The TypedArray must be recycled once read and must not be used afterwards.
        a.recycle();
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {

        int style = getTextStyle();
        String familyName = (typefaceName != null)?(typefaceName): getFamily();

        // With no family and NORMAL style, the paint's typeface is left alone and only the size
        // below applies.
        if ((familyName != null) || (style != Typeface.NORMAL)) {
            Typeface tf = textPaint.getTypeface();

            if (tf != null) {
                // The styles are merged, so appearance ITALIC (2) on a BOLD (1) paint gives 3,
                // bold italic.
                style |= tf.getStyle();
            }
            if (familyName != null) {
                // The cache is used only when the application context implements JSAFontCache.
                if ((context.getApplicationContext() != null) && (context.getApplicationContext() instanceof JSAFontCache)){
                    tf = ((JSAFontCache)context.getApplicationContext()).getTypeface(context, familyName);
                }else{
                    tf = Typeface.createFromAsset(context.getAssets(), familyName);
                }
            } else {
                if (tf != null) {
                    tf = Typeface.create(tf, style);
                } else {
                    tf = Typeface.defaultFromStyle(style);
                }
            }
            // styles the typeface cannot provide itself are faked on the paint
            int fake = style & ~tf.getStyle();
            // For example, wanting 3 from a face that gives only ITALIC leaves fake = 3 & ~2 = 1,
            // so only bold is faked.
            if ((fake & Typeface.BOLD) != 0) {
                textPaint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                textPaint.setTextSkewX(-0.25f);
            }

            textPaint.setTypeface(tf);
        }

        int textSize = getTextSize();
        // A size of zero or less keeps the paint's current size.
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }
    }
}
