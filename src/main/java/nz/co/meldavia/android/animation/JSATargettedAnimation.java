package nz.co.meldavia.android.animation;

import android.view.View;

/**
 * Holds only the view to animate; controllers compare it with their front view by identity.
 */
public class JSATargettedAnimation
{
    /**
     * The view that will be animated.
     */
    public View target;
}
