/*
 * Holds immutable SDK settings built by a fluent builder: the context comes through the builder's
 * constructor, the other values through chained setters, and build copies them into
 * package-private final fields that PelveVanSdkUtils reads during init. Ids and keys that are
 * never set stay null.
 */
package com.pelvevan.vod_engine.appsministrysdk;

import android.content.Context;

public class PelveVanSdkConfiguration {
    final String appId;
    final String apiKey;
    final String senderId;
    final Context context;
    final ScreenOrientation screenOrientation;

    public enum ScreenOrientation {
        SCREEN_ORIENTATION_ALL, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Copies the builder's field values, so reassigning a setter on the builder later does not
     * change a configuration already built.
     */
    private PelveVanSdkConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.apiKey = builder.apiKey;
        this.senderId = builder.senderId;
        this.context = builder.context;
        this.screenOrientation = builder.screenOrientation;
    }

    public static class Builder {
        private String appId;
        private String apiKey;
        private String senderId;
        private Context context;
        /**
         * Default when setScreenOrientation is never called; rich-media set-up then adds no
         * orientation option at all.
         */
        private ScreenOrientation screenOrientation = ScreenOrientation.SCREEN_ORIENTATION_ALL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        /**
         * A null orientation is stored as given, and the switch in rich-media set-up throws
         * NullPointerException on it.
         */
        public Builder setScreenOrientation(ScreenOrientation screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public PelveVanSdkConfiguration build() {
            return new PelveVanSdkConfiguration(this);
        }
    }
}
