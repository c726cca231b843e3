// Stand-in for the Facebook SDK's ShareDialog (facebook-android-sdk 4.x). Sharing to Facebook is a
// service that is not here: the dialog can show content only when the Facebook app is installed (else
// the app offers to install it), and it hands the link to the Facebook app by a send intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum Mode {
        AUTOMATIC
    }

    /** The application, taken from the last dialog made (the app makes its dialog before asking). */
    private static Context sContext;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        try {
            return sContext != null && sContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(FACEBOOK_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "No Facebook app to share with", e);
        }
    }
}
