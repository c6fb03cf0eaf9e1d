/*
 * Runs a foreground service that keeps sending location fixes to the JS callback in the static
 * callback field while the screen is off. Every start command first puts the service in the
 * foreground with a low-importance notification, and then reads the intent's rideFlag. A "1"
 * starts one LocationClient if none is running. Any other value stops the client, removes the
 * notification and stops the service. Each fix that passes the checks goes out as {latitude,
 * longitude, speed, time}, wrapped by packCallbackData.
 */
package com.zalritra.lib.map.map;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalritra.lib.map.utils.UniJSCallbackDataUtils;
import com.zalritra.lib.unimap.R;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * @类说明： 熄屏后仍持续上报位置的前台服务，rideFlag "1" 开启，"0" 关闭
 */
public class RideService extends Service {

    /**
     * Set by startLocationBackServer before the start and cleared by stopLocationBackServer before the
     * stop; non-null while the service reports.
     */
    public static UniJSCallback callback;

    /**
     * Null while no updates run; the null check in onStartCommand keeps a repeated "1" from
     * starting a second client.
     */
    private LocationClient locationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both flags come through startForegroundService (Android 8 and up), so each goes to the
        // foreground first.
        NotificationChannel channel = new NotificationChannel("ride_channel", getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
        // Android lets the same channel id be created again on every command, so no existence
        // check is needed.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, "ride_channel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_notice_msg))
                .setSmallIcon(R.drawable.icon)
                .build();
        // The notification id must not be 0; startForeground rejects it.
        startForeground(2, notification);
        // Any flag other than "1", including a missing extra, takes the stop branch.
        if ("1".equals(intent.getStringExtra("rideFlag"))) {
            if (locationClient == null) {
                startLocation();
            }
        } else {
            if (locationClient != null) {
                locationClient.stop();
                locationClient = null;
            }
            // STOP_FOREGROUND_REMOVE also takes the notification away, not only the foreground
            // state.
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        // If the process is killed, the system does not restart the service, so reporting resumes
        // only with a new start command.
        return START_NOT_STICKY;
    }

    private void startLocation() {
        try {
            locationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        locationClient.setLocOption(MzbBmkModule.continuousOption());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The callback is read on every fix, so clearing it silences reports at once, even
                // before the stop command arrives.
                if (callback == null || MzbBmkModule.isFailedFix(location.getLatitude(), location.getLongitude())) {
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("latitude", location.getLatitude());
                data.put("longitude", location.getLongitude());
                data.put("speed", location.getSpeed());
                data.put("time", location.getTime());
                // invokeAndKeepAlive keeps the JS callback usable for the fixes that follow.
                callback.invokeAndKeepAlive(UniJSCallbackDataUtils.packCallbackData(true, "success", data));
            }
        });
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also covers the system destroying the service without a "0" command.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
