// Stand-in for the Crashlytics kit (not served here): collects nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private Crashlytics() {
    }

    public static class Builder {

        /**
         * The core is ignored in this stub, unlike Crashlytics, which keeps it for the built kit.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
