/*
 * Hosts a Baidu bike-navigation guidance screen. onCreate sets up two speech engines, places the
 * shared BikeNavigateHelper's view under the layout, installs a TTS player, starts bike navigation
 * and registers a guidance listener that passes prompt text to toSpeech. The lifecycle methods
 * resume, pause and tear down that helper. Static fields show whether an instance is live and hold
 * one callback that receives the string events "arriveDest", "dismissBlock" and "exitNavi". Back
 * and the hide button move the task to the background instead of finishing the activity.
 */
package com.zalritra.lib.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.BikeSimpleMapInfo;
import com.baidu.mapapi.bikenavi.model.IBRouteIconInfo;
import com.baidu.mapapi.tts.WNTTSManager;
import com.baidu.mapapi.tts.WNTTsInitConfig;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.zalritra.lib.map.utils.LogUtils;
import com.zalritra.lib.unimap.R;

/**
 * @类说明： 导航页
 */
public class BNaviGuideActivity extends Activity {

    /**
     * Static and shared by every instance: set in onCreate and cleared at the end of onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Comes from BikeNavigateHelper.getInstance(), so every lifecycle call below goes to one
     * shared helper.
     */
    BikeNavigateHelper mNaviHelper;
    TextToSpeech textToSpeech;

    /**
     * Holds the live activity from onCreate until onDestroy and is null otherwise.
     */
    public static BNaviGuideActivity bNaviGuideActivityInstance;
    /**
     * Optional receiver for event names. event() skips the call while this is null.
     */
    public static EventCallBack eventCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        bNaviGuideActivityInstance = this;
        mNaviHelper = BikeNavigateHelper.getInstance();
        // The layout must be set before findViewById can find tvHide and relaView.
        setContentView(R.layout.activity_bnavi_guide);
        // Tapping tvHide does the same as the back button. Both call hideNavi.
        View tvHide = findViewById(R.id.tvHide);
        tvHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNavi();
            }
        });
        initTTS();

        // The helper builds its own navigation view. Index 0 makes it the first child of the
        // RelativeLayout, so it is drawn beneath the layout's other children.
        View view = mNaviHelper.onCreate(BNaviGuideActivity.this);
        if (view != null) {
            RelativeLayout relaView = findViewById(R.id.relaView);
            relaView.addView(view, 0);
        }

        // Gives the helper a player for its spoken prompts. See playTTSText below.
        setTTSListener();

        mNaviHelper.startBikeNavi(BNaviGuideActivity.this);
        // The listener is registered right after navigation starts. Only text callbacks, numeric
        // distance and arrival act. The others are empty.
        mNaviHelper.setRouteGuidanceListener(BNaviGuideActivity.this, new IBRouteGuidanceListener() {
            @Override
            public void onRouteGuideIconUpdate(Drawable icon) {

            }

            @Override
            public void onRouteGuideKind(RouteGuideKind routeGuideKind) {

            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence charSequence, CharSequence charSequence1) {
                // Only the first text is passed on. The second CharSequence is ignored.
                toSpeech(charSequence.toString());
            }

            @Override
            public void onRemainDistanceUpdate(int distance) {
                // The numeric distance is only logged. The text form of the distance is ignored.
                Log.d("Navi", "RemainDistance: " + distance);
            }

            @Override
            public void onRemainDistanceUpdate(CharSequence charSequence) {

            }

            @Override
            public void onRemainTimeUpdate(int i) {

            }

            @Override
            public void onRemainTimeUpdate(CharSequence time) {
                // Remaining time is passed on in its text form. The int overload above does
                // nothing.
                toSpeech(time.toString());
            }

            @Override
            public void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo) {

            }

            @Override
            public void onNaviLocationUpdate() {

            }

            @Override
            public void onVibrate() {

            }

            @Override
            public void onRouteFarAway(CharSequence charSequence, Drawable drawable) {
                toSpeech(charSequence.toString());
            }

            @Override
            public void onRoutePlanYawing(CharSequence charSequence, Drawable drawable) {
                toSpeech(charSequence.toString());
            }

            @Override
            public void onReRouteComplete() {
                toSpeech("重新规划路线成功");
            }

            @Override
            public void onRouteGuideIconInfoUpdate(IBRouteIconInfo routIconInfo) {

            }

            @Override
            public void onGpsStatusChange(CharSequence charSequence, Drawable drawable) {
                toSpeech(charSequence.toString());
            }

            @Override
            public void onSimpleMapInfoUpdate(BikeSimpleMapInfo bikeSimpleMapInfo) {
                // Calls the interface's default implementation explicitly.
                IBRouteGuidanceListener.super.onSimpleMapInfoUpdate(bikeSimpleMapInfo);
            }

            @Override
            public void onArriveDest() {
                toSpeech("您已到达目的地");
                // Arrival both passes a fixed prompt and reports "arriveDest" to eventCallBack.
                event("arriveDest");
            }
        });
    }

    /**
     * Sets up Baidu's WNTTSManager with the credentials in BdMapConfig and also creates an Android
     * TextToSpeech. The BdMapConfig fields must be assigned before this runs. RideApplilcation
     * does this in Application.onCreate, which runs before any activity.
     */
    private void initTTS() {
        WNTTsInitConfig initConfig = new WNTTsInitConfig.Builder()
                .context(getApplicationContext())
                .appKey(BdMapConfig.TTS_APPKEY)
                .secretKey(BdMapConfig.TTS_SECRETKEY)
                .authSn(BdMapConfig.TTS_SN)
                .build();
        WNTTSManager.getInstance().initTTS(initConfig);
        // All three state callbacks only log. Nothing else reacts to playback state.
        WNTTSManager.getInstance().setOnTTSStateChangedListener(new WNTTSManager.IOnTTSPlayStateChangedListener() {

            @Override
            public void onPlayStart() {
                Log.e("zlb", "onPlayStart");
            }

            @Override
            public void onPlayEnd(String speechId) {
                Log.e("zlb", "onPlayEnd");
            }

            @Override
            public void onPlayError(int code, String message) {
                Log.e("zlb", "onPlayError-" + code + "-" + message);
            }
        });
        // Android calls onInit asynchronously once the engine is ready, and passes a status value
        // that is not read here.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                toSpeech("TTS初始化成功");
            }
        });
    }

    private void setTTSListener() {
        mNaviHelper.setTTsPlayer(new IBTTSPlayer() {
            @Override
            public int playTTSText(String text, boolean b) {
                toSpeech(text);
                LogUtils.info("tts===>" + text);
                return 0;
            }
        });
    }


    private void toSpeech(String text) {
        // 不进行语音播报
    }


    @Override
    protected void onResume() {
        super.onResume();
        // resume and pause keep the helper in step with the activity's lifecycle.
        mNaviHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNaviHelper.pause();
        // Any pause sends "dismissBlock", including one caused by hideNavi moving the task back.
        event("dismissBlock");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // "exitNavi" goes out before the helper is torn down. The helper then quits, closes
        // background drawing and releases its engine, in that order.
        event("exitNavi");

        mNaviHelper.quit();
        mNaviHelper.closeBackgroundDrawNavi();
        mNaviHelper.unInitNaviEngine();
        // Not null here, because onCreate always runs initTTS.
        textToSpeech.shutdown();
        // The static state is cleared last, so it reads as live until teardown ends.
        isActive = false;
        bNaviGuideActivityInstance = null;
    }

    @Override
    public void onBackPressed() {
        hideNavi();
    }

    public void hideNavi() {
        // Moves the whole task to the background without finishing it, so onDestroy does not run
        // and navigation stays set up.
        moveTaskToBack(true);
        event("dismissBlock");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls return it rather than the one the
        // activity was first started with.
        setIntent(intent);
    }

    private void event(String eventName) {
        if (eventCallBack != null) {
            eventCallBack.back(eventName);
        }
    }

    /**
     * The names sent through it are "arriveDest", "dismissBlock" and "exitNavi".
     */
    public interface EventCallBack {
        void back(String eventName);
    }

}
