// Stand-in for the Facebook SDK's ShareLinkContent (facebook-android-sdk 4.x): a shared link.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    ShareLinkContent(Builder builder) {
        super(builder);
    }

    /**
     * Only the content URL can be set here, unlike the real builder.
     */
    public static final class Builder extends ShareContent.Builder {
        @Override
        public Builder setContentUrl(Uri contentUrl) {
            super.setContentUrl(contentUrl);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
