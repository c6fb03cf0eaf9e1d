package com.zalritra.lib.map.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zalritra.lib.map.CommonCallback;

/**
 * @类说明： 定位权限的检查与申请
 */
public class PermissionUtils {

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static final String[] bgLocationPermissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /**
     * The request waiting for the person's answer; the callers clear it once answered.
     */
    public static CommonCallback callback;

    /**
     * The permissions of the pending request, asked again when the settings page returns.
     */
    public static String[] pendingPermissions;

    private static final int REQUEST_CODE = 887;

    /**
     * Set while the app's settings page is open for the pending request, so a second refusal answers
     * false instead of opening it again.
     */
    private static boolean settingsOpened = false;

    public static boolean checkLocationPermission(Context context) {
        return isGranted(context, locationPermissions);
    }

    public static boolean checkBgLocationPermission(Context context) {
        // Before Android 10 the location permissions cover the background too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return checkLocationPermission(context);
        }
        return isGranted(context, bgLocationPermissions);
    }

    public static void checkLocationGranted(Context context, CommonCallback commonCallback) {
        checkGranted(context, checkLocationPermission(context), locationPermissions, commonCallback);
    }

    public static void checkBgLocationGranted(Context context, CommonCallback commonCallback) {
        checkGranted(context, checkBgLocationPermission(context), bgLocationPermissions, commonCallback);
    }

    private static void checkGranted(Context context, boolean granted, String[] permissions, CommonCallback commonCallback) {
        if (granted) {
            commonCallback.back(true, "success");
        } else {
            requestPermission(context, permissions, commonCallback);
        }
    }

    /**
     * Asks the person on the page activity; the answer comes back through onRequestPermissionsResult.
     */
    public static void requestPermission(Context context, String[] permissions, CommonCallback commonCallback) {
        callback = commonCallback;
        pendingPermissions = permissions;
        ((Activity) context).requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * The page activity hands the person's answer on here.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        boolean refusedForGood = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                refusedForGood |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (refusedForGood && !settingsOpened) {
            // Only the settings page can grant it now; when it returns (888), MzbLocation asks again.
            settingsOpened = true;
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), 888);
            return;
        }
        settingsOpened = false;
        callback.back(granted, granted ? "success" : "fail");
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
