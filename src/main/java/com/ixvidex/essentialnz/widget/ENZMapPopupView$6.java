package com.ixvidex.essentialnz.widget;

import android.view.animation.Animation;

import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;

/**
 * Content-swap listener: on each repeat the popup returns to rest, shows physicalObject and
 * updates map padding. Padding is updated again when the animation ends.
 */
public class ENZMapPopupView$6 implements Animation.AnimationListener
{
    final ENZMapPopupView popupView;
    final ENZPhysicalObject physicalObject;

    public ENZMapPopupView$6(ENZMapPopupView enzmappopupview, ENZPhysicalObject enzphysicalobject)
    {
        popupView = enzmappopupview;
        physicalObject = enzphysicalobject;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        popupView.mapFragment.updateMapPadding();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        popupView.swipeOffset = 0.0F;
        popupView.setObject(physicalObject);
        popupView.mapFragment.updateMapPadding();
    }
}
