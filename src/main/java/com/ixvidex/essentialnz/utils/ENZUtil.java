/*
 * Assorted helpers: logging a Facebook "referrals" app event only when not in debug mode, drawing
 * a count badge on a layered icon, and an exception for objects that are not found.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.facebook.appevents.AppEventsLogger;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;

public class ENZUtil {
    public static void logReferralEvent() {
        if (!ENZApplication.isDebugMode()) {
            String appId = ENZApplication.getContext().getString(R.string.facebook_app_id);
            AppEventsLogger.newLogger(ENZApplication.getContext(), appId).logEvent("referrals", null);
        }
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer if there is one, and creates one
     * otherwise. It sets the badge text to the count and hides the badge when count is zero or
     * negative. Calling mutate() before replacing the layer keeps the change from reaching other
     * drawables that share the icon's constant state.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        String countText = Integer.toString(count);
        badge.text = countText;
        badge.visible = count > 0;
        badge.invalidateSelf();

        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    public static class ENZObjectNotFoundException extends Exception {
        private static final long serialVersionUID = 5000584604154744356L;

        public ENZObjectNotFoundException(String description) {
            super(description);
        }
    }
}
