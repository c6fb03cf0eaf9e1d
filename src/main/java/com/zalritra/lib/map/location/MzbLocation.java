/*
 * Exposes location permission checks and a one-time position lookup to uni-app JavaScript through
 * UniModule methods. checkPermission answers synchronously, requestPermission reports the outcome
 * of a prompt through a callback, and getLocation refuses without permission before startLocation
 * asks the platform LocationManager. startLocation answers at once from the last known fix when
 * one exists, otherwise from the first live fix of GPS or network, and results go back as lat/lng
 * wrapped by packCallbackData. requestPermission and onActivityResult share PermissionUtils'
 * static pending callback and permission list, and requestPermission clears that callback once it
 * answers.
 */
package com.zalritra.lib.map.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.zalritra.lib.map.CommonCallback;
import com.zalritra.lib.map.utils.LogUtils;
import com.zalritra.lib.map.utils.PermissionUtils;
import com.zalritra.lib.map.utils.UniJSCallbackDataUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class MzbLocation extends UniModule {


    /**
     * Declared with uiThread = false, so it runs off the UI thread and hands its result straight
     * back as a return value. Success is true only when location permission is already held, and
     * nothing is requested.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject checkPermission(JSONObject options) {

        boolean isGrant = PermissionUtils.checkLocationPermission(mUniSDKInstance.getContext());
        JSONObject resp = UniJSCallbackDataUtils.packCallbackData(isGrant, isGrant ? "success" : "fail", null);
        LogUtils.info("checkPermission========resp>" + resp.toJSONString());
        return resp;
    }

    @UniJSMethod
    public void requestPermission(JSONObject options, UniJSCallback callback) {
        PermissionUtils.checkLocationGranted(mUniSDKInstance.getContext(), new CommonCallback() {
            @Override
            public void back(boolean isOk, String message) {
                // Cleared before answering, so a later return to onActivityResult with code 888
                // finds no pending callback and does not start the request again.
                PermissionUtils.callback = null;
                callback.invoke(UniJSCallbackDataUtils.packCallbackData(isOk, isOk ? "success" : "fail", null));
            }
        });
    }

    @UniJSMethod
    public void getLocation(JSONObject jsonObject, UniJSCallback callback) {
        LogUtils.info("getLocation==>" + jsonObject.toJSONString());
        // Checked first so that a missing permission fails at once with a message, instead of
        // calling LocationManager request methods, which throw without it.
        if (!PermissionUtils.checkLocationPermission(mUniSDKInstance.getContext())) {
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "no location permissions", null));
            return;
        }
        getLocation(callback);
    }

    private void getLocation(UniJSCallback callback) {
        startLocation(mUniSDKInstance.getContext(), callback);
    }

    /**
     * Results reach callback by one of three routes: the cached last fix, the first live update,
     * or a failure when no provider is enabled. With providers enabled but no cached fix, nothing
     * is sent until the listener receives a fix.
     */
    public void startLocation(Context context, UniJSCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnownLocation = null;
        // A one-element array, because the listener below is created before the flag is set and
        // captured locals must be effectively final. It keeps a live fix from answering a second
        // time after the cached fix has already answered.
        final boolean[] hasCallback = {false};
        // Only enabled providers are listed; with neither GPS nor network enabled, the callback gets
        // a failure.
        List<String> providers = locationManager.getProviders(true);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogUtils.info("22222222222222222222222");
                // removeUpdates drops this listener from both GPS and network at once, so only the
                // first live fix is handled.
                locationManager.removeUpdates(this);
                if (!hasCallback[0]) {
                    packetLocationBack(location, callback);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                LogUtils.info("333333333333");
            }

            @Override
            public void onProviderEnabled(String provider) {
                LogUtils.info("444444444444444444444");
            }
        };

        // GPS is preferred: its cached fix is read first, and network's is read only when GPS had
        // none. Updates are requested from each enabled provider with zero time and distance
        // limits, so the first fix arrives as soon as possible.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            LogUtils.info("GPS_PROVIDER-------------");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            if (lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            LogUtils.info("NETWORK_PROVIDER-------------");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }

        if (lastKnownLocation != null) {
            LogUtils.info("获取lastLocation：" + System.currentTimeMillis());
            packetLocationBack(lastKnownLocation, callback);
            hasCallback[0] = true;
        } else if (!providers.contains(LocationManager.GPS_PROVIDER) && !providers.contains(LocationManager.NETWORK_PROVIDER)) {
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "no location provider", null));
        }

    }

    /**
     * Sends success with coordinates in degrees; for example, a fix at 39.9, 116.4 becomes lat
     * 39.9 and lng 116.4 in the data object.
     */
    private void packetLocationBack(Location location, UniJSCallback callback) {
        JSONObject respData = new JSONObject();
        respData.put("lat", location.getLatitude());
        respData.put("lng", location.getLongitude());
        LogUtils.info("respData===>" + respData.toJSONString());
        callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "success", respData));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the activity started with request code 888 returns while a permission callback is
        // still pending, the pending request (location or background) is retried with that callback.
        if (requestCode == 888) {
            if (PermissionUtils.callback != null) {
                PermissionUtils.requestPermission(mUniSDKInstance.getContext(), PermissionUtils.pendingPermissions, PermissionUtils.callback);
            }
        }
    }
}
