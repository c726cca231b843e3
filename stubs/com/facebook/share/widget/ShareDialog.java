// Stand-in for the Facebook SDK's ShareDialog (facebook-android-sdk 4.x). Sharing to Facebook is a
// service that is not here: the dialog says it can show no content (so the app offers to install the
// Facebook app), and when shown anyway it hands the link to the Facebook app by a send intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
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
