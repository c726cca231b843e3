package com.ixvidex.essentialnz.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hide listener: leaves the popup INVISIBLE, which keeps its layout size. It drops the old image
 * and resets the drag offset so the next show starts at rest.
 */
public class ENZMapPopupView$5 implements Animation.AnimationListener
{
    final ENZMapPopupView popupView;

    public ENZMapPopupView$5(ENZMapPopupView enzmappopupview)
    {
        popupView = enzmappopupview;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        popupView.setVisibility(View.INVISIBLE);
        if(popupView.assetImageView != null)
        {
            popupView.assetImageView.setImageDrawable(null);
            popupView.assetImageView.setImageBitmap(null);
        }
        popupView.swipeOffset = 0.0F;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
