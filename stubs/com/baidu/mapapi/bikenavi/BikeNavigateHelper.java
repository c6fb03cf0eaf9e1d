// Stand-in for the Baidu riding navigation engine (not served here): plans a straight route and guides
// along it from the device's fixes (Android's LocationManager).
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class BikeNavigateHelper {
    /** Metres from the end within which the rider has arrived. */
    private static final int ARRIVE_METRES = 10;
    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();

    private final LocationListener guidance = this::onFix;
    private boolean engineReady;
    private LatLng end;
    private LocationManager locationManager;
    private IBTTSPlayer ttsPlayer;
    private IBRouteGuidanceListener guidanceListener;

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Context context, IBEngineInitListener listener) {
        engineReady = SDKInitializer.isInitialized();
        if (engineReady) {
            listener.engineInitSuccess();
        } else {
            listener.engineInitFail();
        }
    }

    public void unInitNaviEngine() {
        engineReady = false;
    }

    /**
     * This stub answers at once from a straight-line check, calling onRoutePlanStart and then
     * success or failure before it returns; the Baidu SDK plans over the network and answers
     * later.
     */
    public void routePlanWithRouteNode(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        listener.onRoutePlanStart();
        LatLng from = location(param.getStartNodeInfo());
        LatLng to = location(param.getEndNodeInfo());
        end = null;
        if (!engineReady) {
            listener.onRoutePlanFail(BikeRoutePlanError.ENGINE_NOT_INITIALIZED);
        } else if (from == null || to == null) {
            listener.onRoutePlanFail(BikeRoutePlanError.NODE_WITHOUT_LOCATION);
        } else if (DistanceUtil.getDistance(from, to) == 0) {
            listener.onRoutePlanFail(BikeRoutePlanError.START_IS_END);
        } else {
            end = to;
            listener.onRoutePlanSuccess();
        }
    }

    private static LatLng location(BikeRouteNodeInfo node) {
        return node == null ? null : node.getLocation();
    }

    /** The navigation map view. */
    public View onCreate(Activity activity) {
        return new MapView(activity);
    }

    public void setTTsPlayer(IBTTSPlayer player) {
        ttsPlayer = player;
    }

    /** Guides to the planned end: each later device fix goes out through the main looper. */
    public void startBikeNavi(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, guidance, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission the device gives no fixes to guide by.
        }
    }

    /**
     * This stub ignores the activity argument.
     */
    public void setRouteGuidanceListener(Activity activity, IBRouteGuidanceListener listener) {
        guidanceListener = listener;
    }

    private void onFix(Location fix) {
        if (end == null || guidanceListener == null) {
            return;
        }
        int remain = (int) DistanceUtil.getDistance(new LatLng(fix.getLatitude(), fix.getLongitude()), end);
        guidanceListener.onRemainDistanceUpdate(remain);
        if (ttsPlayer != null) {
            ttsPlayer.playTTSText("距离终点" + remain + "米", false);
        }
        if (remain <= ARRIVE_METRES) {
            stopGuidance();
            guidanceListener.onArriveDest();
        }
    }

    private void stopGuidance() {
        if (locationManager != null) {
            locationManager.removeUpdates(guidance);
        }
    }

    /**
     * resume, pause and closeBackgroundDrawNavi do nothing in this stub, whereas in the Baidu SDK
     * resume and pause follow the guide page's lifecycle.
     */
    public void resume() {
    }

    public void pause() {
    }

    /** Ends guidance. */
    public void quit() {
        stopGuidance();
        guidanceListener = null;
        ttsPlayer = null;
        end = null;
    }

    public void closeBackgroundDrawNavi() {
    }
}
