package com.zalritra.lib.map.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * @类说明： 回调给JS的统一数据格式 {success, msg, data}
 */
public class UniJSCallbackDataUtils {

    /**
     * data is left out when null.
     */
    public static JSONObject packCallbackData(boolean success, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("success", success);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }
}
