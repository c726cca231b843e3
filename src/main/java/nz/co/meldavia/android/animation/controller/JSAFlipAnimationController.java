/*
 * Swaps the visibility of two views when an animation's target is the front view. Both methods
 * compare the target to frontView by reference. They do nothing when the front and back are the
 * same view.
 */
package nz.co.meldavia.android.animation.controller;

import android.view.View;

import nz.co.meldavia.android.animation.JSAAnimationController;
import nz.co.meldavia.android.animation.JSATargettedAnimation;

/**
 * An animation controller that swaps the visibility of a front and a back view.
 */
public class JSAFlipAnimationController implements JSAAnimationController
{
    protected View frontView;
    protected View backView;

    public JSAFlipAnimationController(View frontView, View backView)
    {
        this.frontView = frontView;
        this.backView = backView;
    }

    @Override
    public final void showFrontView(JSATargettedAnimation animation)
    {
        // Only the front view's animation triggers a swap, and the animation passed in must not be
        // null.
        if (animation.target == frontView)
        {
            // When both fields hold the same view, hiding it and then showing it again would do
            // nothing useful, so the swap is skipped.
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
     * Both builders are empty and hold no state.
     */
    public static class Builder implements JSAAnimationController.Builder
    {
    }

    public static final class DetailedBuilder implements JSAAnimationController.Builder
    {
    }
}
