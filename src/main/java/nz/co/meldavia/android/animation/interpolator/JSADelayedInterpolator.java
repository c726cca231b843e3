package nz.co.meldavia.android.animation.interpolator;

import android.view.animation.Interpolator;

/**
 * An interpolator that stays at 0 until the input reaches {@code delayFraction},
 * then runs the delegate interpolator over the remaining part of the animation.
 */
public class JSADelayedInterpolator implements Interpolator
{
    protected float delayFraction;

    protected Interpolator delegate;

    public JSADelayedInterpolator(float delayFraction, Interpolator delegate)
    {
        this.delayFraction = delayFraction;
        this.delegate = delegate;
    }

    @Override
    public float getInterpolation(float input)
    {
        // Example: with delayFraction 0.25, an input of 0.625 passes 0.5 to the delegate.
        return (input < delayFraction ? 0 : delegate.getInterpolation((input - delayFraction) / (1f - delayFraction)));
    }
}
