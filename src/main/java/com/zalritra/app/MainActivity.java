/*
 * Entry activity on DCloud's PandoraEntryActivity that adds nothing at creation and passes each
 * permission result first to the superclass, then to PermissionUtils with this activity, so the
 * map module's permission requests get their answers.
 */
package com.zalritra.app;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.zalritra.lib.map.utils.PermissionUtils;

import io.dcloud.PandoraEntryActivity;

public class MainActivity extends PandoraEntryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * The person's answer to a permission request of the modules on this page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
