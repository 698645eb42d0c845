/*
 * Stand-in for com.appboy.configuration.AppboyConfig (Appboy/Braze SDK), which is not served
 * here. It holds the api key given to Appboy.configure.
 */
package com.appboy.configuration;

public class AppboyConfig {
    private final String apiKey;

    private AppboyConfig(Builder builder) {
        this.apiKey = builder.apiKey;
    }

    public static class Builder {
        private String apiKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
