/*
 * Checked text view that takes its font from the jsaTypeface attribute in XML. The constructors
 * that take attributes read the name, then outside the layout editor ask the application for the
 * typeface when it implements JSAFontCache, or else load that asset path directly. The
 * context-only constructor leaves the default font. A null result keeps the current typeface, and
 * any exception is logged instead of being thrown.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSALogUtil;

public class JSAFontCheckedTextView extends AppCompatCheckedTextView {

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////

    public JSAFontCheckedTextView(Context context) {
        super(context);
    }

    public JSAFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface(context, attrs);
    }

    public JSAFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        // Get the TypedArray
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JSAFontTextView);

        // Get the custom stuff
        String typefaceName = array.getString(R.styleable.JSAFontTextView_jsaTypeface);

        // Only the string is kept, so the attribute array can be returned right away.
        array.recycle();

        // Apply the font from the application's cache or from the assets
        if (context != null) {
            if ((typefaceName != null) && (!this.isInEditMode())) {
                Context appContext = context.getApplicationContext();

                try {
                    Typeface typeface = null;

                    if (appContext instanceof JSAFontCache) {
                        // Going through the application lets one cached Typeface be shared by
                        // every view asking for the same name.
                        typeface = ((JSAFontCache) appContext).getTypeface(context, typefaceName);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    }

                    if (typeface != null) {
                        this.setTypeface(typeface);
                    }
                } catch (Exception e) {
                    // The log entry names the concrete class and the font name, so a missing asset
                    // can be traced from the log.
                    JSALogUtil.logException("error assigning font to " + this.getClass().getSimpleName() + ": " + typefaceName, e);
                }
            }
        }
    }

}
