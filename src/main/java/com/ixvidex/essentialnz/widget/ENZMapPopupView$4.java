package com.ixvidex.essentialnz.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Show listener: makes the popup visible as the animation starts, then has the map fragment update
 * its padding. Needs popupView.mapFragment set.
 */
public class ENZMapPopupView$4 implements Animation.AnimationListener
{
    final ENZMapPopupView popupView;

    public ENZMapPopupView$4(ENZMapPopupView enzmappopupview)
    {
        popupView = enzmappopupview;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        popupView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        popupView.mapFragment.updateMapPadding();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
