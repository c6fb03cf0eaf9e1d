/*
 * Static, mutable TTS credentials read by BNaviGuideActivity.initTTS. RideApplilcation sets them
 * at startup.
 */
package com.zalritra.lib.map;

/**
 * @类说明： 配置百度地图相关信息，包括语音播报等
 */
public class BdMapConfig {

    public static String TTS_APPKEY = "YOUR_TTS_APPKEY";
    public static String TTS_SECRETKEY = "YOUR_TTS_SECRETKEY";
    public static String TTS_SN = "YOUR_TTS_SN";

}
