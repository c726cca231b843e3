package nz.co.meldavia.android.animation;

/**
 * Both methods take the same animation object; implementations decide from its target which view
 * to switch.
 */
public interface JSAAnimationController
{
    /**
     * Shows the front view for the given animation.
     *
     * @see #showBackView(nz.co.meldavia.android.animation.JSATargettedAnimation)
     */
    void showFrontView(JSATargettedAnimation animation);

    /**
     * Shows the back view for the given animation.
     */
    void showBackView(JSATargettedAnimation animation);


    /**
     * Marker type for controller builders; it declares no methods.
     */
    public static interface Builder
    {

    }
}
