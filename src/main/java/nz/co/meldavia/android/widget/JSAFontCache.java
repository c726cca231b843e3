package nz.co.meldavia.android.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Implemented by an Application that keeps the typefaces the JSAFont* widgets and
 * JSATypefaceTextAppearanceSpan load, so each asset is created once.
 */
public interface JSAFontCache {

    /**
     * @param assetPath path of the font within the assets, as given by jsaTypeface
     */
    Typeface getTypeface(Context context, String assetPath);
}
