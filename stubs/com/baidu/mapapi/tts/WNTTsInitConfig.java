// Stand-in for the Baidu TTS SDK (not served here): the speech engine's settings.
package com.baidu.mapapi.tts;

import android.content.Context;

public class WNTTsInitConfig {
    Context context;
    String appKey;
    String secretKey;
    String authSn;

    public static class Builder {
        private final WNTTsInitConfig config = new WNTTsInitConfig();

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder appKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder secretKey(String secretKey) {
            config.secretKey = secretKey;
            return this;
        }

        public Builder authSn(String authSn) {
            config.authSn = authSn;
            return this;
        }

        public WNTTsInitConfig build() {
            return config;
        }
    }
}
