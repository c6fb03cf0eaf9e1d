/*
 * Application subclass that, after DCloud's own setup, fills BdMapConfig's three TTS credentials
 * before any activity, and so BNaviGuideActivity.initTTS, can read them.
 */
package com.zalritra.app;

import com.zalritra.lib.map.BdMapConfig;

import io.dcloud.application.DCloudApplication;

public class RideApplilcation extends DCloudApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        BdMapConfig.TTS_APPKEY = "YOUR_TTS_APPKEY";
        BdMapConfig.TTS_SECRETKEY = "YOUR_TTS_SECRETKEY";
        BdMapConfig.TTS_SN = "YOUR_TTS_SN";
    }
}
