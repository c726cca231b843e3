/*
 * Uses the same front and back visibility swap as the flip controller. It also has
 * FunctionalAnimation, which draws nothing itself. On its final frame it changes the fill flags of
 * two other animations.
 */
package nz.co.meldavia.android.animation.controller;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import nz.co.meldavia.android.animation.JSAAnimationController;
import nz.co.meldavia.android.animation.JSATargettedAnimation;

public class JSAFlipZoomAnimationController implements JSAAnimationController
{
    protected View frontView;
    protected View backView;

    public JSAFlipZoomAnimationController(View frontView, View backView)
    {
        this.frontView = frontView;
        this.backView = backView;
    }

    @Override
    public final void showFrontView(JSATargettedAnimation animation)
    {
        if (animation.target == frontView)
        {
            if (frontView != backView)
            {
                backView.setVisibility(View.INVISIBLE);
                frontView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void showBackView(JSATargettedAnimation animation)
    {
        // The target is checked against frontView here too, so an animation that targets backView
        // changes nothing.
        if (animation.target == frontView)
        {
            if (frontView != backView)
            {
                frontView.setVisibility(View.INVISIBLE);
                backView.setVisibility(View.VISIBLE);
            }
        }
    }





    /**
     * Takes part in timing only, because applyTransformation never writes to the Transformation.
     */
    public static class FunctionalAnimation extends Animation
    {
        protected Animation firstAnimation, secondAnimation;

        public FunctionalAnimation(Animation firstAnimation, Animation secondAnimation)
        {
            this.firstAnimation = firstAnimation;
            this.secondAnimation = secondAnimation;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // An exact float test, so it is true only when the interpolated time reaches exactly
            // 1, for example on the last frame when the interpolator maps 1 to 1.
            if (interpolatedTime == 1.0)
            {
                // From then on the first animation stops holding its end state, and the second
                // holds its start state before it begins.
                firstAnimation.setFillAfter(false);
                secondAnimation.setFillBefore(true);
            }
        }
    }

    public static class DetailedBuilder implements JSAAnimationController.Builder
    {

    }

    public static class Builder implements JSAAnimationController.Builder
    {
    }
}
