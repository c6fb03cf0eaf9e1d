// Stand-in for the Baidu navigation SDK (not served here): speaks the engine's prompts.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBTTSPlayer {
    int playTTSText(String text, boolean force);
}
