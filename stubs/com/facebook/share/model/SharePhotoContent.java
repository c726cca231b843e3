// Stand-in for the Facebook SDK's SharePhotoContent (facebook-android-sdk 4.x): shared photos. Only
// named by the app, as the kind of content it asks a share dialog about.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {

    SharePhotoContent(ShareContent.Builder builder) {
        super(builder);
    }
}
