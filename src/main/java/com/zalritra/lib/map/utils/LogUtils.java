/*
 * Writes info-level lines to logcat under the single tag MzbMap.
 */
package com.zalritra.lib.map.utils;

import android.util.Log;

/**
 * @类说明： 插件日志，统一一个标签
 */
public class LogUtils {

    private static final String TAG = "MzbMap";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
