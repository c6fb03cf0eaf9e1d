/*
 * A uni-app native module that exposes Baidu location, map, POI search, bike navigation and alarm
 * audio to JavaScript; each method wraps its answer with
 * UniJSCallbackDataUtils.packCallbackData(success, message, data). Methods marked uiThread = false
 * return that object directly, while the others deliver it through a UniJSCallback. Streaming
 * results (location fixes, navigation events) use invokeAndKeepAlive so one JS callback receives
 * many events. Shared state holds whether work is running: mLocationClient for foreground
 * location, the static RideService.callback for the background service, and static fields of
 * BNaviGuideActivity for the navigation screen. setAgreePrivacy sets the SDK privacy flags and
 * initializes the map SDK.
 */
package com.zalritra.lib.map.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalritra.lib.map.BNaviGuideActivity;
import com.zalritra.lib.map.CommonCallback;
import com.zalritra.lib.map.utils.LogUtils;
import com.zalritra.lib.map.utils.PermissionUtils;
import com.zalritra.lib.map.utils.UniJSCallbackDataUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MzbBmkModule extends UniModule {

    /**
     * Non-null from a successful startUpdatingLocation until stopUpdatingLocation; this field is
     * also the guard that stops a second start.
     */
    LocationClient mLocationClient = null;

    //监听定位数据
    @UniJSMethod
    public void startUpdatingLocation(JSONObject options, final UniJSCallback callback) {
        // A repeated start is refused with a failure result, while the first caller's kept-alive
        // callback goes on receiving fixes.
        if (mLocationClient != null) {
            LogUtils.info("当前正在定位，请不要重复调用！！！");
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "当前正在定位...", null));
            return;
        }
        try {
            // The constructor declares a checked exception, which is rethrown unchecked; the field
            // then stays null, so a later call can try again.
            mLocationClient = new LocationClient(mUniSDKInstance.getContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //实现BDAbstractLocationListener接口
        BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Fixes that arrive after stopUpdatingLocation has stopped and cleared the client
                // are ignored, so JS gets no events after a stop.
                if (mLocationClient == null || !mLocationClient.isStarted()) {
                    return;
                }
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // Failed fixes are dropped without a callback.
                if (isFailedFix(lat, lng)) {
                    //不记录无效坐标
                    LogUtils.info("无效位置点：" + lat + "\t" + lng);
                    return;
                }
                float speed = location.getSpeed();
                String addr = location.getAddrStr();
                float altitude = (float) location.getAltitude();
                int gpsNumber = location.getSatelliteNumber();

                // Log only; the JSON sent to JS is built separately below.
                LogUtils.info("GPS数据：" + String.format("定位类型：%s %s 时间：%s 室内外：%s GPS质量状态：%s 精度：%s 卫星数：%s 方向：%s 经：%s 纬：%s ：海拨：%s 速度：%s 地址：%s ", location.getLocType(), location.getLocTypeDescription(), location.getTime(), location.getUserIndoorState() == 1 ? "室内" : "室外", 0, location.getRadius(), gpsNumber, location.getDirection(), lng, lat, altitude, speed, addr));
                JSONObject result = new JSONObject();
                // Every value goes out as a string through String.valueOf, so a missing address
                // part arrives as the text "null"; the province key is spelled "provice" and
                // callers must read that key.
                result.put("latitude", String.valueOf(location.getLatitude()));
                result.put("longitude", String.valueOf(location.getLongitude()));
                result.put("speed", String.valueOf(location.getSpeed()));
                result.put("altitude", String.valueOf(location.getAltitude()));
                result.put("country", String.valueOf(location.getCountry()));
                result.put("provice", String.valueOf(location.getProvince()));
                result.put("city", String.valueOf(location.getCity()));
                result.put("district", String.valueOf(location.getDistrict()));
                result.put("town", String.valueOf(location.getTown()));
                result.put("street", String.valueOf(location.getStreet()));
                result.put("name", String.valueOf(location.getAddrStr()));

                // Keeping the callback alive lets one JS callback receive a result for every
                // accepted fix, roughly once per second given the 1000 ms scan span.
                callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(true, "success", result));

            }
        };

        // The listener and options are set before start() so the client runs with them from its
        // first request.
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        mLocationClient.setLocOption(continuousOption());
        //发起定位请求
        mLocationClient.start();

    }

    /**
     * A fix with latitude below 0.01 and longitude within ±0.01, e.g. 0.0, 0.0, is a failed one (no
     * permission, no position); shared with MapActivity and RideService.
     */
    static boolean isFailedFix(double lat, double lng) {
        return lat < 0.01 && Math.abs(lng) < 0.01;
    }

    /**
     * The options of continuous location, shared with RideService.
     */
    static LocationClientOption continuousOption() {
        //配置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("gcj02");//设置返回经纬度坐标类型：国测局坐标
        // A non-zero span makes the client keep requesting fixes at this interval rather than
        // locating once.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAltitude(true);//设置返回海拔高度信息
        option.setIsNeedAddress(true);//设置需要地址信息
        return option;
    }

    /**
     * Runs synchronously and returns the result to JS; calling it when nothing is running still
     * returns success.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject stopUpdatingLocation(JSONObject options) {
        //停止持续定位
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        JSONObject result = UniJSCallbackDataUtils.packCallbackData(true, "success", null);
        LogUtils.info("stopUpdatingLocation========resp>" + result.toJSONString());
        return result;
    }


    @UniJSMethod(uiThread = false)
    public JSONObject setAgreePrivacy(JSONObject options) {
        // getBoolean yields a Boolean, so a missing "isAgree" key gives null and unboxing it
        // throws a NullPointerException.
        boolean isAgree =options.getBoolean("isAgree");
        // The privacy flag is set on both the location client and the map SDK before
        // SDKInitializer.initialize, using the application context so no Activity is held.
        LocationClient.setAgreePrivacy(isAgree);
        SDKInitializer.setAgreePrivacy(mUniSDKInstance.getContext().getApplicationContext(), isAgree);
        SDKInitializer.initialize(mUniSDKInstance.getContext().getApplicationContext());
        JSONObject result = UniJSCallbackDataUtils.packCallbackData(true, "success", null);
        LogUtils.info("setAgreePrivacy========resp>" + result.toJSONString());
        return result;
    }

    //计算两点间距离
    @UniJSMethod(uiThread = false)
    public JSONObject getDistance(JSONObject options) {
        // getDoubleValue returns 0 for a missing key, so an absent "lat2" and "lon2" measure the
        // distance to the point 0, 0.
        LatLng pt1 = new LatLng(options.getDoubleValue("lat1"), options.getDoubleValue("lon1"));
        LatLng pt2 = new LatLng(options.getDoubleValue("lat2"), options.getDoubleValue("lon2"));
        // DistanceUtil gives the distance in metres between the two points.
        double distance = DistanceUtil.getDistance(pt1, pt2);
        JSONObject data = new JSONObject();
        data.put("distance", distance);
        JSONObject result = UniJSCallbackDataUtils.packCallbackData(true, "success", data);
        LogUtils.info("getDistance========resp>" + result.toJSONString());
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject checkBgPermission(JSONObject options) {
        // The success flag mirrors the permission state and the message follows it: true gives
        // "success", false gives "fail".
        boolean hasBgLocationPermission = PermissionUtils.checkBgLocationPermission(mUniSDKInstance.getContext());
        JSONObject result = UniJSCallbackDataUtils.packCallbackData(hasBgLocationPermission,
                hasBgLocationPermission ? "success" : "fail", null);
        LogUtils.info("checkBgPermission========resp>" + result.toJSONString());
        return result;
    }

    @UniJSMethod
    public void requestAccuratePermission(JSONObject options, final UniJSCallback callback) {

        LogUtils.info("requestAccuratePermission========resp>" + options.toJSONString());
        // The permission check is asynchronous; the answer arrives in back(), which clears the
        // static PermissionUtils.callback before answering JS so the next request starts from an
        // empty slot.
        PermissionUtils.checkBgLocationGranted(mUniSDKInstance.getContext(), new CommonCallback() {
            @Override
            public void back(boolean success, String msg) {
                PermissionUtils.callback = null;
                callback.invoke(UniJSCallbackDataUtils.packCallbackData(success, success ? "success" : "fail", null));
            }
        });
    }

    //触发熄屏后仍持续位置上报服务
    @UniJSMethod
    public void startLocationBackServer(JSONObject options, final UniJSCallback callback) {
        //判断定位是否开启，如果开启，则不重复开启
        if (RideService.callback != null) {
            // RideService.callback doubles as the running flag: it is set when the service starts
            // and cleared by stopLocationBackServer.
            LogUtils.info("当前正在定位，请不要重复调用！！！");
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "当前正在定位...", null));
            return;
        }
        LogUtils.info("startLocationBackServer========resp>" + options.toJSONString());
        Intent service = new Intent(mUniSDKInstance.getContext(), RideService.class);
        // The extra "rideFlag" is "1" here and "0" in stopLocationBackServer; RideService tells
        // start from stop by this value.
        service.putExtra("rideFlag", "1");
        // Below Android O nothing is stored or started and the JS callback is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The callback is stored before the service starts so that RideService can find it
            // when it runs.
            RideService.callback = callback;
            mUniSDKInstance.getContext().startForegroundService(service);
        }
    }

    //关闭熄屏停止持位置上报服务
    @UniJSMethod(uiThread = false)
    public JSONObject stopLocationBackServer(JSONObject options, final UniJSCallback callback) {
        // The result is both returned and, when a callback is given, sent through it, so JS may
        // call this either way.
        JSONObject result;
        //判断当前定位是否已停止
        if (RideService.callback == null) {
            // Stopping a service that is not running counts as success.
            result = UniJSCallbackDataUtils.packCallbackData(true, "success", null);
            LogUtils.info("stopLocationBackServer===hasstop=====resp>" + result.toJSONString());
            if (callback != null) {
                callback.invoke(result);
            }
            return result;
        }
        Intent service = new Intent(mUniSDKInstance.getContext(), RideService.class);
        service.putExtra("rideFlag", "0");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flag is cleared before the stop request is sent, so startLocationBackServer can
            // be called again straight away.
            RideService.callback = null;
            mUniSDKInstance.getContext().startForegroundService(service);
        }
        result = UniJSCallbackDataUtils.packCallbackData(true, "success", null);
        LogUtils.info("stopLocationBackServer========resp>" + result.toJSONString());
        if (callback != null) {
            callback.invoke(result);
        }
        return result;
    }

    @UniJSMethod
    public void snapshot(JSONObject options, final UniJSCallback callback) {
        // The context must be an Activity. The whole window tree is searched, and the first
        // TextureMapView in depth-first order is the one captured.
        List<View> list = getAllChildViews(((Activity) mUniSDKInstance.getContext()).getWindow().getDecorView().getRootView());
        TextureMapView mapView = null;
        for (View view : list) {
            if (view instanceof TextureMapView) {
                mapView = (TextureMapView) view;
                break;
            }
        }
        if (mapView == null) {
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "fail", null));
            return;
        }
        // The snapshot is asynchronous; the JS callback is answered only in onSnapshotReady.
        mapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                //创建字节数组输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //压缩位图
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // PNG is lossless, so the quality value of 100 has no effect on the bytes.
                byte[] imageBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output, so "baseData" holds a
                // multi-line string.
                String base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                //释放位图
                bitmap.recycle();
                if (base64 != null) {
                    JSONObject data = new JSONObject();
                    data.put("baseData", base64);
                    callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "success", data));
                } else {
                    callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "fail", null));
                }
            }
        });
    }

    /**
     * Collects the descendants in pre-order and leaves out the root: for a root with children A
     * (which holds B) and C, the list is A, B, C.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                allChildren.add(viewChild);
                allChildren.addAll(getAllChildViews(viewChild));
            }
        }
        return allChildren;
    }

    /**
     * 城市内搜索
     */
    @UniJSMethod
    public void poiSearch(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("poiSearch========req>" + options.toJSONString());
        String keyword=options.getString("keyword");
        String city=options.getString("city");
        // A new PoiSearch serves one query; the listener destroys it first thing in
        // onGetPoiResult, so an instance is never reused.
        PoiSearch poiSearch = PoiSearch.newInstance();      //sdk poi 检索类
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                poiSearch.destroy();
                if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    // On a search error, the message is the name of the error enum constant.
                    callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, poiResult.error.name(), null));

                    return;
                }
                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                JSONArray jsonArray = new JSONArray();
                for (PoiInfo poiInfo : poiInfos) {
                    // POIs without a location are skipped, so the array can be shorter than
                    // getAllPoi().
                    if (poiInfo.location == null) {
                        continue;
                    }
                    JSONObject object = new JSONObject();
                    object.put("name", poiInfo.name);
                    object.put("address", poiInfo.address);
                    object.put("longitude", poiInfo.location.longitude);
                    object.put("latitude", poiInfo.location.latitude);
                    jsonArray.add(object);
                }
                JSONObject data = new JSONObject();
                data.put("result", jsonArray);
                LogUtils.info("poiSearch resp==>" + JSONObject.toJSONString(jsonArray));
                callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "success", data));
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }
        });
        // cityLimit(false) lets results come from outside the named city.
        poiSearch.searchInCity((new PoiCitySearchOption())
                .city(city)
                .keyword(keyword)
                .cityLimit(false));
    }

    @UniJSMethod
    public void starRideNavi(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("starRideNavi========req>" + options.toJSONString());
        BikeRouteNodeInfo start = new BikeRouteNodeInfo();
        // A missing "start" or "end" object throws a NullPointerException, while missing
        // coordinates inside them become 0.
        start.setLocation(new LatLng(options.getJSONObject("start").getDoubleValue("latitude"), options.getJSONObject("start").getDoubleValue("longitude")));
        BikeRouteNodeInfo end = new BikeRouteNodeInfo();
        end.setLocation(new LatLng(options.getJSONObject("end").getDoubleValue("latitude"), options.getJSONObject("end").getDoubleValue("longitude")));
        Context context = mUniSDKInstance.getContext();
        // Route planning starts only after the engine has initialized. JS gets exactly one answer,
        // whose message names the outcome: engineInitFail, onRoutePlanFail or onRoutePlanSuccess.
        BikeNavigateHelper.getInstance().initNaviEngine(mUniSDKInstance.getContext(), new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                BikeNaviLaunchParam param = new BikeNaviLaunchParam().startNodeInfo(start).endNodeInfo(end).vehicle(0);
                BikeNavigateHelper.getInstance().routePlanWithRouteNode(param, new IBRoutePlanListener() {
                    @Override
                    public void onRoutePlanStart() {
                        LogUtils.info("onRoutePlanStart");
                    }

                    @Override
                    public void onRoutePlanSuccess() {
                        // On success the guide Activity is opened from the module's context first,
                        // and only then is JS told.
                        Intent intent = new Intent(context, BNaviGuideActivity.class);
                        context.startActivity(intent);
                        callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "onRoutePlanSuccess", null));
                    }

                    @Override
                    public void onRoutePlanFail(BikeRoutePlanError bikeRoutePlanError) {
                        callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "onRoutePlanFail", null));
                    }
                });
            }

            @Override
            public void engineInitFail() {
                callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "engineInitFail", null));
            }
        });
    }

    @UniJSMethod
    public void showRideNaviView(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("showRideNaviView req");
        // The screen is reopened only while BNaviGuideActivity reports that navigation is active;
        // otherwise JS gets "fail".
        if (BNaviGuideActivity.isActive) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), BNaviGuideActivity.class);
            mUniSDKInstance.getContext().startActivity(intent);
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "success", null));
        } else {
            callback.invoke(UniJSCallbackDataUtils.packCallbackData(false, "fail", null));
        }

    }

    @UniJSMethod
    public void exitRideNaviView(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("exitRideNaviView req");
        // The running guide screen is closed only if it exists and is not already finishing; JS is
        // told success either way.
        if (BNaviGuideActivity.bNaviGuideActivityInstance != null
                && !BNaviGuideActivity.bNaviGuideActivityInstance.isFinishing()) {
            BNaviGuideActivity.bNaviGuideActivityInstance.finish();
            LogUtils.info("to exit navi activity");
        }
        callback.invoke(UniJSCallbackDataUtils.packCallbackData(true, "success", null));
    }


    @UniJSMethod
    public void onNavigationEvent(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("onNavigationEvent req");
        // Only one listener slot exists, so a later call replaces the earlier JS callback;
        // keep-alive lets each navigation event reach the current one.
        BNaviGuideActivity.eventCallBack = new BNaviGuideActivity.EventCallBack() {
            @Override
            public void back(String type) {
                JSONObject data = new JSONObject();
                data.put("type", type);
                LogUtils.info("onNavigationEvent resp==>" + data.toJSONString());
                callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(true, "success", data));
            }
        };
    }


    /**
     * 播放报警声音
     */
    @UniJSMethod
    public void playAudio(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("playAudio 参数信息：" + options.toJSONString());
        options.getIntValue("type");
        String filePath = options.getString("path");
        boolean loop =options.getBooleanValue("loop");
        // The early return needs both a null path and a callback; with no callback, a null path
        // still reaches AlarmSoundPlayer.playFile.
        if ((filePath == null) && callback != null) {
            callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(false, "filepath is empty",
                    null));
            return;
        }
        boolean res = AlarmSoundPlayer.playFile(mUniSDKInstance.getContext(), filePath, loop);
        if (callback != null) {
            // The success flag carries playFile's result, while the message is "success" either
            // way.
            callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(res, "success", null));
        }
    }

    /**
     * 停止播放报警声
     */
    @UniJSMethod
    public void stopAudio(JSONObject options, final UniJSCallback callback) {
        LogUtils.info("stopAudio" + options.toJSONString());
        // Stops playback whether or not anything is playing, and reports success.
        AlarmSoundPlayer.stop();
        if (callback != null) {
            callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(true, "success", null));
        }
    }

    /**
     * Runs on the UI thread and takes only the callback, which MapActivity.start receives together
     * with the context cast to an Activity.
     */
    @UniJSMethod(uiThread = true)
    public void openMapActivity(UniJSCallback uniJSCallback) {
        MapActivity.start((Activity) mUniSDKInstance.getContext(), uniJSCallback);
    }

}
