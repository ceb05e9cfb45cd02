// Stand-in for the Crashlytics core settings (not served here): holds nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * Ignores the flag, unlike Crashlytics, whose builder uses it to disable reporting.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
