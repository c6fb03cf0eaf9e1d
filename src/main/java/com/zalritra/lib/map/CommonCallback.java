package com.zalritra.lib.map;

/**
 * One callback for both outcomes; t separates success from failure.
 */
public interface CommonCallback {
    /**
     * @param t      回调结果，为成功或者失败
     * @param reason 回调信息，为具体返回的信息（推荐返回成功或者失败的常量，或者JSON字符串，在前端解析
     */
    void back(boolean t, String reason);
}
