/*
 * Edit text whose font comes from the jsaTypeface attribute in XML. When attributes are given, the
 * name is looked up through the application if it implements JSAFontCache, or else loaded directly
 * from the assets. This is skipped in the layout editor, and a missing name leaves the default
 * font. Any failure during loading is logged and the view keeps its existing typeface.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSALogUtil;

public class JSAFontEditText extends AppCompatEditText {

    public JSAFontEditText(Context context) {
        super(context);
    }

    public JSAFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.applyTypeface(context, attrs);
    }

    public JSAFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.applyTypeface(context, attrs);
    }

    /**
     * Runs after the superclass constructor, so a font set here replaces any typeface that
     * construction applied.
     */
    private void applyTypeface(Context context, AttributeSet attrs) {
        // Get the TypedArray
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JSAFontTextView);

        // Get the custom stuff
        String typefaceName = array.getString(R.styleable.JSAFontTextView_jsaTypeface);

        array.recycle();

        // Apply the font from the application's cache or from the assets
        if (context != null) {
            if ((typefaceName != null) && (!this.isInEditMode())) {
                Context appContext = context.getApplicationContext();

                try {
                    Typeface typeface = null;

                    // The cache is used only when the application object itself implements
                    // JSAFontCache; otherwise each view loads its own copy from the assets.
                    if (appContext instanceof JSAFontCache) {
                        typeface = ((JSAFontCache) appContext).getTypeface(context, typefaceName);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    }

                    if (typeface != null) {
                        this.setTypeface(typeface);
                    }
                } catch (Exception e) {
                    JSALogUtil.logException("error assigning font to " + this.getClass().getSimpleName() + ": " + typefaceName, e);
                }
            }
        }
    }

}
