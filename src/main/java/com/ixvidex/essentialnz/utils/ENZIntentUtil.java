/*
 * Small navigation helpers: a view intent for the web sign-up page, and a choice between the
 * tablet and phone home activities.
 */
package com.ixvidex.essentialnz.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity;

public class ENZIntentUtil {
    public static Intent createSignupIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.travel-portal.example/int/utilities/signin-or-signup/?tab=signup"));
    }

    public static void openHomeActivity(Activity activity, boolean isTablet) {
        // The caller supplies isTablet; the method does not inspect the device.
        if (isTablet) {
            ENZTabletHomeFragmentActivity.start(activity);
        } else {
            ENZPhoneHomeFragmentActivity.start(activity);
        }
    }

}
