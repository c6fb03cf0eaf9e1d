// Stand-in for the Baidu TTS SDK (not served here): keeps the settings and the listener; it speaks nothing.
package com.baidu.mapapi.tts;

public class WNTTSManager {
    private static final WNTTSManager INSTANCE = new WNTTSManager();
    private WNTTsInitConfig config;
    private IOnTTSPlayStateChangedListener listener;

    public static WNTTSManager getInstance() {
        return INSTANCE;
    }

    public void initTTS(WNTTsInitConfig config) {
        this.config = config;
    }

    public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
        this.listener = listener;
    }

    public interface IOnTTSPlayStateChangedListener {
        void onPlayStart();

        void onPlayEnd(String speechId);

        void onPlayError(int code, String message);
    }
}
