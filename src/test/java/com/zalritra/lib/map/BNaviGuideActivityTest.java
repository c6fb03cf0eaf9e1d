/*
 * Walks the riding guide page from start to end. It agrees to privacy, grants location, starts a
 * ride between two points and feeds in GPS fixes. It checks that the page's relaView holds a
 * MapView first, that a fix along the route logs a tts line under MzbMap, that tvHide moves the
 * task to the back, and the order of the events sent up to exitNavi, after which isActive is
 * false.
 */
package com.zalritra.lib.map;

import static com.zalritra.app.UniAppExample.activity;
import static com.zalritra.app.UniAppExample.settle;
import static com.zalritra.app.UniAppExample.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;
import com.zalritra.app.MainActivity;
import com.zalritra.app.UniAppExample;
import com.zalritra.lib.unimap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BNaviGuideActivityTest {

    @Test
    public void guidePageShowsTheEngineMapSpeaksHidesAndSendsEvents() throws Exception {
        MainActivity page = UniAppExample.startPage();
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        step(page, "MzbBmkModule starRideNavi {\"start\": {\"latitude\": 39.9087, \"longitude\": 116.3975}, "
                + "\"end\": {\"latitude\": 39.9163, \"longitude\": 116.3972}}");
        BNaviGuideActivity guide = activity(BNaviGuideActivity.class);
        List<String> events = new ArrayList<>();
        // Set after the page opens, because startPage cleared it; events from before this line are
        // not collected.
        BNaviGuideActivity.eventCallBack = events::add;
        assertTrue(((RelativeLayout) guide.findViewById(R.id.relaView)).getChildAt(0) instanceof MapView);

        // A fix on the route about 480 m (0.0043° of latitude) short of the end.
        step(page, "fix 39.9120 116.3972");
        assertTrue(ShadowLog.getLogsForTag("MzbMap").stream().anyMatch(log -> log.msg.startsWith("tts===>距离终点")));

        guide.findViewById(R.id.tvHide).performClick();
        assertTrue(shadowOf(guide).isTaskMovedToBack());
        guide.onBackPressed();
        // A fix at the end point itself, which brings the arriveDest event.
        step(page, "fix 39.9163 116.3972");
        guide.finish();
        settle();
        assertEquals(Arrays.asList("dismissBlock", "dismissBlock", "arriveDest", "dismissBlock", "exitNavi"), events);
        assertEquals(false, BNaviGuideActivity.isActive);
    }
}
