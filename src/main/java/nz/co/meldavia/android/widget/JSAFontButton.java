/*
 * Button that can take its font from a jsaTypeface attribute set in XML. The two constructors that
 * take attributes read that name once. Outside the layout editor, they load the font through the
 * application when it implements JSAFontCache, or else straight from the app's assets by that
 * name. The context-only constructor applies no font, and any failure while loading is logged
 * while the default typeface stays in place.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSALogUtil;

public class JSAFontButton extends AppCompatButton {

    public JSAFontButton(Context context) {
        super(context);
    }

    public JSAFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.applyTypeface(context, attrs);
    }

    public JSAFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.applyTypeface(context, attrs);
    }

    /**
     * This is protected, unlike its siblings, so a subclass may replace how the font is resolved.
     */
    protected void applyTypeface(Context context, AttributeSet attrs) {
        // Get the TypedArray
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JSAFontTextView);

        // Get the custom stuff
        String typefaceName = array.getString(R.styleable.JSAFontTextView_jsaTypeface);

        // Recycled right after reading, since only the name is needed from here on.
        array.recycle();

        // Apply the font from the application's cache or from the assets
        if (context != null) {
            if ((typefaceName != null) && (!this.isInEditMode())) {
                Context appContext = context.getApplicationContext();

                try {
                    Typeface typeface = null;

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
