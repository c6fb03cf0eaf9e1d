/*
 * Checks the app shell's start-up. Application.onCreate must fill BdMapConfig.TTS_APPKEY, the
 * launch intent must resolve to MainActivity, and the page from startPage must hold both plug-in
 * modules, with MzbLocation's SDK instance using the page as its context.
 */
package com.zalritra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.zalritra.lib.map.BdMapConfig;
import com.zalritra.lib.map.location.MzbLocation;
import com.zalritra.lib.map.map.MzbBmkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startSetsTtsConfigAndOpensThePageWithBothModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so the assertion below proves that onCreate itself sets the key.
        BdMapConfig.TTS_APPKEY = null;
        app.onCreate();
        assertEquals("YOUR_TTS_APPKEY", BdMapConfig.TTS_APPKEY);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        MainActivity page = UniAppExample.startPage();
        assertEquals(MzbBmkModule.class, page.modules.get("MzbBmkModule").getClass());
        assertEquals(MzbLocation.class, page.modules.get("MzbLocation").getClass());
        assertSame(page, page.modules.get("MzbLocation").mUniSDKInstance.getContext());
    }
}
