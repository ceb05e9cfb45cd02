// Stand-in for the Vimeo networking library (not served here): the client's settings.
package com.vimeo.networking;

import java.io.File;

public class Configuration {

    private final String clientId;
    private final String clientSecret;
    private final String scope;
    private final File cacheDirectory;

    private Configuration(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        scope = builder.scope;
        cacheDirectory = builder.cacheDirectory;
    }

    public static class Builder {
        private final String clientId;
        private final String clientSecret;
        private final String scope;
        private File cacheDirectory;

        /** The account store and deserializer are accepted and not used: nothing is ever stored or parsed. */
        public Builder(String clientId, String clientSecret, String scope, Object accountStore, GsonDeserializer deserializer) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.scope = scope;
        }

        public Builder setCacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
