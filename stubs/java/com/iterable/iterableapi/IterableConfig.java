// Stand-in for Iterable's IterableConfig and its Builder, written from the app's calls.
package com.iterable.iterableapi;

public class IterableConfig {
    /**
     * Package-private here, unlike Iterable's SDK, where these fields are public final.
     */
    final String pushIntegrationName;
    final IterableInAppHandler inAppHandler;
    final boolean autoPushRegistration;

    private IterableConfig(Builder builder) {
        pushIntegrationName = builder.pushIntegrationName;
        inAppHandler = builder.inAppHandler;
        autoPushRegistration = builder.autoPushRegistration;
    }

    public static class Builder {
        private String pushIntegrationName;
        private IterableInAppHandler inAppHandler;
        private boolean autoPushRegistration = true;

        public Builder setPushIntegrationName(String pushIntegrationName) {
            this.pushIntegrationName = pushIntegrationName;
            return this;
        }

        public Builder setInAppHandler(IterableInAppHandler inAppHandler) {
            this.inAppHandler = inAppHandler;
            return this;
        }

        public Builder setAutoPushRegistration(boolean autoPushRegistration) {
            this.autoPushRegistration = autoPushRegistration;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
