// Stand-in for the Baidu navigation SDK (not served here): hears whether the engine started.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
