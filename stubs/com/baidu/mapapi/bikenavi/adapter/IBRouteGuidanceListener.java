// Stand-in for the Baidu navigation SDK (not served here): hears the riding guidance.
package com.baidu.mapapi.bikenavi.adapter;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.BikeSimpleMapInfo;
import com.baidu.mapapi.bikenavi.model.IBRouteIconInfo;
import com.baidu.mapapi.walknavi.model.RouteGuideKind;

public interface IBRouteGuidanceListener {
    void onRouteGuideIconUpdate(Drawable icon);

    void onRouteGuideKind(RouteGuideKind routeGuideKind);

    void onRoadGuideTextUpdate(CharSequence text, CharSequence nextText);

    void onRemainDistanceUpdate(int distance);

    void onRemainDistanceUpdate(CharSequence distance);

    void onRemainTimeUpdate(int time);

    void onRemainTimeUpdate(CharSequence time);

    void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo);

    void onNaviLocationUpdate();

    void onVibrate();

    void onRouteFarAway(CharSequence text, Drawable icon);

    void onRoutePlanYawing(CharSequence text, Drawable icon);

    void onReRouteComplete();

    void onRouteGuideIconInfoUpdate(IBRouteIconInfo routeIconInfo);

    void onGpsStatusChange(CharSequence text, Drawable icon);

    default void onSimpleMapInfoUpdate(BikeSimpleMapInfo bikeSimpleMapInfo) {
    }

    void onArriveDest();
}
