// Stand-in for the uni-app runtime (not served here): the base of a plug-in module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** The page hands on every activity result it receives. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
