// Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core, not
// served): the core settings, of which the app sets whether reporting is off.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final boolean mDisabled;

    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
