// Stand-in for Google Play services' HintRequest (play-services-auth): what the account hint picker
// should offer.
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    final CredentialPickerConfig mHintPickerConfig;
    final boolean mEmailAddressIdentifierSupported;
    final String[] mAccountTypes;

    HintRequest(Builder builder) {
        mHintPickerConfig = builder.mHintPickerConfig;
        mEmailAddressIdentifierSupported = builder.mEmailAddressIdentifierSupported;
        mAccountTypes = builder.mAccountTypes;
    }

    public static final class Builder {
        CredentialPickerConfig mHintPickerConfig;
        boolean mEmailAddressIdentifierSupported;
        String[] mAccountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            mHintPickerConfig = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            mEmailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            mAccountTypes = accountTypes == null ? new String[0] : accountTypes;
            return this;
        }

        /**
         * Builds without checking that any identifier or account type was asked for, whereas the
         * real builder throws IllegalStateException when none was.
         */
        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
