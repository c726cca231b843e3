/*
 * Drives the project's view animations by hand with explicit times and Transformations. It checks
 * the flip's rotation angles, the visibility swap of the two flip controllers, the hand-over step
 * between two animations, the composed alpha and end event of an animation set, and the delayed
 * interpolator's curve.
 */
package nz.co.meldavia.android.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Camera;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import java.util.ArrayList;
import java.util.List;
import nz.co.meldavia.android.animation.animation.JSAAnimationSet;
import nz.co.meldavia.android.animation.animation.JSAFlip3d;
import nz.co.meldavia.android.animation.controller.JSAFlipAnimationController;
import nz.co.meldavia.android.animation.controller.JSAFlipZoomAnimationController;
import nz.co.meldavia.android.animation.interpolator.JSADelayedInterpolator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSAAnimationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flip3dTurnsByTheElapsedShareOfItsAngle() {
        final List<Float> angles = new ArrayList<>();
        // Rotates from 0 to 180 degrees; the recording camera shows which angle each frame asks
        // for.
        JSAFlip3d flip = new JSAFlip3d(0, 180, 50, 50) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
                // Replaced after super.initialize, so the animation's frames use the recording
                // camera.
                camera = new Camera() {
                    @Override
                    public void rotateY(float deg) {
                        angles.add(deg);
                        super.rotateY(deg);
                    }
                };
            }
        };
        flip.setDuration(1000);
        flip.setInterpolator(new LinearInterpolator());
        flip.initialize(100, 100, 100, 100);
        // The start time is fixed at 0 so that the times below are elapsed milliseconds.
        flip.setStartTime(0);

        // 250 of 1000 ms with a linear interpolator is a share of 0.25, and 0.25 × 180 gives 45.
        flip.getTransformation(250, new Transformation());
        flip.getTransformation(1000, new Transformation());
        assertEquals("[45.0, 180.0]", angles.toString());
    }

    /**
     * The animation passed in targets the front view. Showing the back must hide the front, and
     * showing the front must reverse that.
     */
    private void assertFlips(JSAAnimationController controller, View front, View back) {
        JSATargettedAnimation animation = new JSATargettedAnimation();
        animation.target = front;
        controller.showBackView(animation);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        controller.showFrontView(animation);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void flipControllerSwapsFrontAndBackViews() {
        View front = new View(context);
        View back = new View(context);
        assertFlips(new JSAFlipAnimationController(front, back), front, back);
    }

    @Test
    public void flipZoomControllerSwapsViewsAndHandsOverBetweenItsAnimations() {
        View front = new View(context);
        View back = new View(context);
        assertFlips(new JSAFlipZoomAnimationController(front, back), front, back);

        Animation first = new AlphaAnimation(1, 0);
        first.setFillAfter(true);
        Animation second = new AlphaAnimation(0, 1);
        // After running to its end, the hand-over must clear first's fillAfter and set second's
        // fillBefore.
        Animation handOver = new JSAFlipZoomAnimationController.FunctionalAnimation(first, second);
        handOver.setDuration(100);
        handOver.setStartTime(0);
        // 100 ms of a 100 ms duration reaches the end, where the hand-over takes effect.
        handOver.getTransformation(100, new Transformation());
        assertFalse(first.getFillAfter());
        assertTrue(second.getFillBefore());
    }

    @Test
    public void animationSetComposesItsChildrenAndEndsAfterTheLast() {
        // The empty anonymous body lets the set be created directly.
        JSAAnimationSet set = new JSAAnimationSet() {};
        Animation quick = new AlphaAnimation(1, 0.5f);
        quick.setDuration(100);
        quick.setFillAfter(true);
        Animation slow = new AlphaAnimation(1, 0.5f);
        slow.setDuration(200);
        slow.setFillAfter(true);
        quick.setInterpolator(new LinearInterpolator());
        slow.setInterpolator(new LinearInterpolator());
        set.addAnimation(quick);
        set.addAnimation(slow);
        final List<String> events = new ArrayList<>();
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                events.add("start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                events.add("end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Transformation t = new Transformation();

        set.getTransformation(0, t);
        // At 150 ms quick has ended and holds 0.5 through fillAfter. slow is at 150/200 = 0.75, so
        // its alpha is 1 − 0.5 × 0.75 = 0.625. The set multiplies them: 0.5 × 0.625.
        set.getTransformation(150, t);
        // quick ending at 100 ms must not fire the set's end event.
        assertEquals("[start]", events.toString());
        assertEquals(0.5f * 0.625f, t.getAlpha(), 0.001f);
        // At 250 ms both children are past their end and held at 0.5, so alpha is 0.25 and end
        // fires after the last child.
        set.getTransformation(250, t);
        assertEquals("[start, end]", events.toString());
        assertEquals(0.25f, t.getAlpha(), 0.001f);
    }

    @Test
    public void delayedInterpolatorHoldsThenRunsTheRestOfItsDelegate() {
        // The first quarter of the time is held at 0, and the rest is scaled onto the delegate.
        JSADelayedInterpolator interpolator = new JSADelayedInterpolator(0.25f, new LinearInterpolator());

        // 0.2 falls inside the 0.25 hold, so the output is 0.
        assertEquals(0f, interpolator.getInterpolation(0.2f), 0.0001f);
        // (0.625 − 0.25) / 0.75 gives 0.5, which the linear delegate returns as it is.
        assertEquals(0.5f, interpolator.getInterpolation(0.625f), 0.0001f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0.0001f);
    }
}
