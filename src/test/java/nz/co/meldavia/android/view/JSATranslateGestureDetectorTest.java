/*
 * Feeds one finger's down, move and up events to JSATranslateGestureDetector. It checks that the
 * listener hears one begin and then one translate, with deltas measured from the down point. It
 * also checks that tracking is off both before the gesture and after the up.
 */
package nz.co.meldavia.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSATranslateGestureDetectorTest {

    @Test
    public void reportsHowFarTheFingerMovedSinceItWentDown() {
        final List<String> calls = new ArrayList<>();
        JSATranslateGestureDetector detector = new JSATranslateGestureDetector(new JSATranslateGestureDetector.OnTranslateGestureListener() {
            @Override
            public void onTranslateBegin() {
                calls.add("begin");
            }

            @Override
            public void onTranslate(JSATranslateGestureDetector d) {
                calls.add(d.getDeltaX() + "," + d.getDeltaY());
            }
        });
        assertFalse(detector.isTracking());

        // The finger goes down at (10, 10), so later deltas are measured from this point.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving to (30, 50) gives deltas of 30 − 10 = 20 and 50 − 10 = 40.
        detector.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 50, 0));
        // The up at the same point adds no callback and ends tracking.
        detector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 50, 0));

        assertEquals("[begin, 20.0,40.0]", calls.toString());
        assertFalse(detector.isTracking());
    }
}
