// Stand-in for Google Play services' CredentialPickerConfig (play-services-auth): how the account
// picker looks.
package com.google.android.gms.auth.api.credentials;

public final class CredentialPickerConfig {
    final boolean mShowCancelButton;

    CredentialPickerConfig(boolean showCancelButton) {
        mShowCancelButton = showCancelButton;
    }

    /**
     * Only the cancel button can be set here, unlike the real builder.
     */
    public static final class Builder {
        private boolean mShowCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            mShowCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(mShowCancelButton);
        }
    }
}
