// Stand-in for the uni-app runtime (not served here): a JavaScript callback handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers once; the callback is released after it. */
    void invoke(Object data);

    /** Answers and keeps the callback for more answers. */
    void invokeAndKeepAlive(Object data);
}
