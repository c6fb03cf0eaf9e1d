/*
 * Drives the map module through UniAppExample's scripted steps on a Robolectric page and checks
 * the answers it sends back. Those answers are kept in order in the shared answers list, and
 * last() gives the newest. Each step names the module, a method and a JSON argument, or a test
 * command such as wait, fix or grant. The stubbed Baidu SDKs turn consent into SDK initialisation,
 * device fixes into location answers and a straight-line check into route planning, so many tests
 * agree to privacy first. Before each test, startPage makes a new page.
 */
package com.zalritra.lib.map.map;

import static com.zalritra.app.UniAppExample.activity;
import static com.zalritra.app.UniAppExample.answers;
import static com.zalritra.app.UniAppExample.last;
import static com.zalritra.app.UniAppExample.service;
import static com.zalritra.app.UniAppExample.step;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.TextureMapView;
import com.zalritra.app.MainActivity;
import com.zalritra.app.UniAppExample;
import com.zalritra.lib.map.BNaviGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MzbBmkModuleTest {

    /**
     * Start and end differ by about 0.0076 degrees of latitude, roughly 850 metres, so the stubbed
     * planner does not reject them as the same point.
     */
    private static final String NAVI = "MzbBmkModule starRideNavi {\"start\": {\"latitude\": 39.9087, \"longitude\": 116.3975}, "
            + "\"end\": {\"latitude\": 39.9163, \"longitude\": 116.3972}}";

    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    private MainActivity page;

    @Before
    public void startPage() throws Exception {
        page = UniAppExample.startPage();
    }

    @Test
    public void setAgreePrivacyInitialisesTheSdks() throws Exception {
        // Refusing consent must leave the map SDK uninitialised.
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": false}");
        assertFalse(SDKInitializer.isInitialized());
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        assertThat(last(), containsString("\"success\":true"));
        assertTrue(SDKInitializer.isInitialized());
        // The stubbed LocationClient constructor throws unless location consent was given, so this
        // line fails the test if setAgreePrivacy did not also pass consent to the location SDK.
        new LocationClient(page);
    }

    @Test
    public void updatingLocationSendsValidFixesEachSecondUntilStopped() throws Exception {
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        step(page, "MzbBmkModule startUpdatingLocation {}");
        // Without a device fix no location is answered: after two seconds only the one answer to
        // the start call is there.
        step(page, "wait 2000");
        assertEquals(1, answers.size());

        step(page, "fix 39.9087 116.3975");
        // With a fix, two seconds bring two answers, one per second, for 3 in all; here the
        // latitude goes out as a JSON string.
        step(page, "wait 2000");
        assertEquals(3, answers.size());
        assertThat(last(), containsString("\"latitude\":\"39.9087\""));
        step(page, "MzbBmkModule startUpdatingLocation {}");
        // A second start while locating is refused with the module's busy message instead of
        // starting again.
        assertThat(last(), containsString("当前正在定位..."));

        step(page, "MzbBmkModule stopUpdatingLocation {}");
        step(page, "wait 3000");
        // The stop call adds the fifth answer and three more seconds add none, so the updates have
        // ended.
        assertEquals(5, answers.size());
    }

    @Test
    public void getDistanceAnswersMetres() throws Exception {
        step(page, "MzbBmkModule getDistance {\"lat1\": 39.9087, \"lon1\": 116.3975, \"lat2\": 31.2304, \"lon2\": 121.4737}");
        double distance = JSON.parseObject(last().split(" -> ")[1]).getJSONObject("data").getDoubleValue("distance");
        // The straight-line distance between these points is about 1,067 km; the test allows 2 km
        // either way.
        assertEquals(1_067_000, distance, 2_000);
    }

    @Test
    public void backgroundPermissionIsCheckedAndRequested() throws Exception {
        step(page, "MzbBmkModule checkBgPermission {}");
        // On a new page the background location permission is not granted.
        assertThat(last(), containsString("\"success\":false"));
        step(page, "MzbBmkModule requestAccuratePermission {}");
        step(page, "grant ACCESS_BACKGROUND_LOCATION");
        assertThat(last(), containsString("requestAccuratePermission -> {\"msg\":\"success\""));
        step(page, "MzbBmkModule checkBgPermission {}");
        assertThat(last(), containsString("\"success\":true"));

        // After the permission is denied, a new request answered with denial must start an
        // activity for a result; that activity is then cancelled, and the last permission
        // requested is background location alone.
        shadowOf(page.getApplication()).denyPermissions(BACKGROUND);
        step(page, "MzbBmkModule requestAccuratePermission {}");
        UniAppExample.answerPermissions(page, PackageManager.PERMISSION_DENIED);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[]{BACKGROUND}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void locationBackServerReportsInTheForegroundUntilStopped() throws Exception {
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        step(page, "MzbBmkModule startLocationBackServer {}");
        // Starting the service gives one answer at once; the location answer comes only after a
        // fix and a second of time.
        assertEquals(1, answers.size());
        step(page, "fix 39.9087 116.3975");
        step(page, "wait 1000");
        assertNotNull(shadowOf(service(RideService.class)).getLastForegroundNotification());
        // Unlike startUpdatingLocation, this answer sends the latitude as a JSON number.
        assertThat(last(), containsString("startLocationBackServer -> {\"msg\":\"success\",\"data\":{\"latitude\":39.9087"));
        step(page, "MzbBmkModule startLocationBackServer {}");
        assertThat(last(), containsString("当前正在定位..."));

        step(page, "MzbBmkModule stopLocationBackServer {}");
        // One stop sends two identical answers, both the success message, and by then the service
        // is gone.
        assertEquals(answers.get(answers.size() - 2), last());
        assertThat(last(), containsString("stopLocationBackServer -> {\"msg\":\"success\""));
        assertNull(service(RideService.class));
        int count = answers.size();
        step(page, "wait 3000");
        step(page, "MzbBmkModule stopLocationBackServer {}");
        // Three idle seconds after the stop add nothing, and stopping again still answers twice,
        // both with success.
        assertEquals(count + 2, answers.size());
        assertThat(last(), containsString("\"success\":true"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotAnswersTheMapViewAsPng() throws Exception {
        step(page, "MzbBmkModule snapshot {}");
        // With no map view on the page, the answer is exactly the failure message.
        assertEquals("MzbBmkModule.snapshot -> {\"msg\":\"fail\",\"success\":false}", last());
        page.addContentView(new TextureMapView(page), new ViewGroup.LayoutParams(120, 80));
        // The short wait lets the 120 by 80 view lay out before the snapshot is taken.
        step(page, "wait 100");
        step(page, "MzbBmkModule snapshot {}");
        String base64 = JSON.parseObject(last().split(" -> ")[1]).getJSONObject("data").getString("baseData");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(120, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void poiSearchAnswersPlacesOrTheErrorName() throws Exception {
        // The temp CSV row gives name, address, city, latitude and longitude, and the poi.places
        // property points the search at that file.
        File places = File.createTempFile("places", ".csv");
        Files.write(places.toPath(), "故宫博物院,东城区景山前街4号,北京,39.9163,116.3972\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("poi.places", places.getPath());
        try {
            step(page, "MzbBmkModule poiSearch {\"keyword\": \"故宫\", \"city\": \"北京\"}");
            assertThat(last(), containsString("{\"address\":\"东城区景山前街4号\",\"latitude\":39.9163,\"name\":\"故宫博物院\",\"longitude\":116.3972}"));
            step(page, "MzbBmkModule poiSearch {\"keyword\": \"外滩\", \"city\": \"上海\"}");
            // A keyword and city with no matching row answer with the error's name,
            // RESULT_NOT_FOUND.
            assertThat(last(), containsString("\"msg\":\"RESULT_NOT_FOUND\""));
        } finally {
            // The property is cleared so later tests do not search this file.
            System.clearProperty("poi.places");
        }
    }

    @Test
    public void starRideNaviPlansTheRouteAndOpensTheGuidePage() throws Exception {
        step(page, NAVI);
        // Before consent the navigation engine cannot start.
        assertThat(last(), containsString("engineInitFail"));
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        // Start equal to end makes planning fail, and no guide page opens.
        step(page, "MzbBmkModule starRideNavi {\"start\": {\"latitude\": 39.9, \"longitude\": 116.4}, \"end\": {\"latitude\": 39.9, \"longitude\": 116.4}}");
        assertThat(last(), containsString("onRoutePlanFail"));
        assertNull(activity(BNaviGuideActivity.class));

        step(page, NAVI);
        assertThat(last(), containsString("onRoutePlanSuccess"));
        assertNotNull(activity(BNaviGuideActivity.class));
    }

    @Test
    public void showAndExitRideNaviView() throws Exception {
        step(page, "MzbBmkModule showRideNaviView {}");
        assertThat(last(), containsString("\"success\":false"));
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        step(page, NAVI);
        // Hiding the navigation on the guide page sets up the show call that follows; before any
        // navigation, show answered with failure.
        activity(BNaviGuideActivity.class).hideNavi();
        step(page, "MzbBmkModule showRideNaviView {}");
        assertThat(last(), containsString("\"success\":true"));
        step(page, "MzbBmkModule exitRideNaviView {}");
        assertThat(last(), containsString("\"success\":true"));
        // Exit answers success and also finishes the guide page.
        assertNull(activity(BNaviGuideActivity.class));
    }

    @Test
    public void navigationEventsReachTheKeptCallback() throws Exception {
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        // The callback registered here is kept and answers later navigation events, not just one.
        step(page, "MzbBmkModule onNavigationEvent {}");
        step(page, NAVI);
        step(page, "MzbBmkModule exitRideNaviView {}");
        assertThat(answers.get(answers.size() - 2), containsString("onNavigationEvent -> {\"msg\":\"success\",\"data\":{\"type\":\"dismissBlock\"}"));
        // Exiting the navigation sends two events to that callback, dismissBlock and then
        // exitNavi.
        assertThat(last(), containsString("onNavigationEvent -> {\"msg\":\"success\",\"data\":{\"type\":\"exitNavi\"}"));
    }

    @Test
    public void playAudioPlaysAnExistingFileOnceAtATime() throws Exception {
        step(page, "MzbBmkModule playAudio {}");
        // A missing path argument gets its own message, while a path to no file only fails.
        assertThat(last(), containsString("filepath is empty"));
        step(page, "MzbBmkModule playAudio {\"path\": \"/no/such.mp3\"}");
        assertThat(last(), containsString("\"success\":false"));
        File unreadable = File.createTempFile("broken", ".mp3");
        // ShadowMediaPlayer throws this IOException when the player is given this file, so the
        // module must answer with failure for an unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        step(page, "MzbBmkModule playAudio {\"path\": \"" + unreadable.getPath() + "\"}");
        assertThat(last(), containsString("\"success\":false"));

        File sound = File.createTempFile("alarm", ".mp3");
        // An empty temp file is accepted as playable here, and loop true keeps it playing.
        step(page, "MzbBmkModule playAudio {\"path\": \"" + sound.getPath() + "\", \"loop\": true}");
        assertThat(last(), containsString("\"success\":true"));
        assertTrue(AlarmSoundPlayer.isPlaying());
        step(page, "MzbBmkModule playAudio {\"path\": \"" + sound.getPath() + "\"}");
        // While a sound plays, another play is refused rather than replacing it.
        assertThat(last(), containsString("\"success\":false"));
        step(page, "MzbBmkModule stopAudio {}");
        assertFalse(AlarmSoundPlayer.isPlaying());
    }

    @Test
    public void openMapActivityOpensThePicker() throws Exception {
        step(page, "MzbBmkModule openMapActivity {}");
        assertNotNull(activity(MapActivity.class));
        // Opening the picker sends no answer of its own.
        assertTrue(answers.isEmpty());
    }
}
