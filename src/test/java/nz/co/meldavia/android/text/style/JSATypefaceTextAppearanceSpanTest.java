/*
 * Checks that a JSATypefaceTextAppearanceSpan built from a platform text appearance gets the
 * appearance's font family from the application's JSAFontCache. It also checks that, when
 * measuring, the span applies that typeface and its own text size to a TextPaint. The test
 * application records each request and answers every one with the same typeface.
 */
package nz.co.meldavia.android.text.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import java.util.ArrayList;
import java.util.List;
import nz.co.meldavia.android.widget.JSAFontCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = JSATypefaceTextAppearanceSpanTest.FontCacheApp.class)
public class JSATypefaceTextAppearanceSpanTest {

    /** An application that hands out typefaces, as the app's own application does. */
    public static class FontCacheApp extends Application implements JSAFontCache {
        /**
         * Asset paths in the order they were requested, so the test can check both what the span
         * asked for and how many times it asked.
         */
        final List<String> requested = new ArrayList<>();
        /**
         * One typeface answers every request, so assertSame can prove the paint received the
         * cache's object and not a fresh one.
         */
        final Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

        @Override
        public Typeface getTypeface(Context context, String assetPath) {
            requested.add(assetPath);
            return typeface;
        }
    }

    @Test
    public void spanPaintsWithTheAppearancesFontAndSize() {
        FontCacheApp app = (FontCacheApp) RuntimeEnvironment.getApplication();
        JSATypefaceTextAppearanceSpan span = new JSATypefaceTextAppearanceSpan(app, android.R.style.TextAppearance_Material_Button);
        TextPaint paint = new TextPaint();

        span.updateMeasureState(paint);

        // The Material button appearance names the sans-serif-medium family, and that name arrives
        // as the asset path exactly once by the time updateMeasureState returns.
        assertEquals("[sans-serif-medium]", app.requested.toString());
        assertSame(app.typeface, paint.getTypeface());
        // The paint's size must match the size the span reports, within a hundredth of a pixel.
        assertEquals(span.getTextSize(), paint.getTextSize(), 0.01f);
    }
}
