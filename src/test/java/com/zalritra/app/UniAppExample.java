/*
 * Drives the plug-in under Robolectric as a host app would. startPage resets every static the
 * plug-in keeps and opens MainActivity. step then turns each script line into a fix, a clock
 * advance, a grant or a reflective module call, and always ends with settle. settle loops until
 * nothing changes, turning the start intents Robolectric recorded into controllers kept in maps
 * keyed by class, and destroying finishing activities and self-stopped services. Every callback
 * and return value lands in the shared answers list, which the tests read through last() and
 * answers.
 */
package com.zalritra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.zalritra.lib.map.BNaviGuideActivity;
import com.zalritra.lib.map.map.AlarmSoundPlayer;
import com.zalritra.lib.map.map.RideService;
import com.zalritra.lib.map.utils.PermissionUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: it plays the uni-app runtime around the plug-in, and its helpers serve the
 * tests. It starts the app as the manifest declares it (the page, MainActivity, creates the modules of
 * dcloud_uniplugins.json) and runs the calls file that -Dcalls names, a line each:
 * "<module name> <method> <json>" calls the method as the runtime does; "fix <lat> <lng>" is the
 * device's GPS fix; "wait <ms>" lets that much time pass; "grant <permission...>" is the person
 * granting those permissions (android.permission. may be left out). Every answer is printed on a line
 * of its own, after the call it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppExample {

    /** Every answer so far, as "module.method -> answer". */
    public static final List<String> answers = new ArrayList<>();
    /**
     * Keyed by class, so each activity class runs once and a second start goes to newIntent;
     * insertion order is kept.
     */
    private static final Map<Class<?>, ActivityController<?>> activities = new LinkedHashMap<>();
    private static final Map<Class<?>, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * Lets grant skip an activity's latest request once it has been answered.
     */
    private static final Set<ShadowActivity.PermissionsRequest> answeredRequests = new HashSet<>();
    /**
     * Only run sets it, so tests that use these helpers print nothing.
     */
    private static boolean print;

    @Test
    public void run() throws Exception {
        MainActivity page = startPage();
        print = true;
        // Blank lines and lines starting with # are skipped; every other line is trimmed and run
        // as one step.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                step(page, line.trim());
            }
        }
    }

    /** A new app process: the page starts, and no state is left from an earlier one. */
    public static MainActivity startPage() throws Exception {
        // Statics outlive a test in the same JVM, so each is reset here; otherwise a callback from
        // an earlier test could receive this test's answers.
        answers.clear();
        activities.clear();
        services.clear();
        answeredRequests.clear();
        RideService.callback = null;
        PermissionUtils.callback = null;
        BNaviGuideActivity.eventCallBack = null;
        BNaviGuideActivity.isActive = false;
        BNaviGuideActivity.bNaviGuideActivityInstance = null;
        AlarmSoundPlayer.stop();
        // Consent starts withheld, as on a fresh install, so the scripts' setAgreePrivacy calls
        // decide it.
        LocationClient.setAgreePrivacy(false);
        SDKInitializer.setAgreePrivacy(app(), false);
        SDKInitializer.initialize(app());
        // The device decodes any file it is given as a short sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        startActivity(new Intent(app(), MainActivity.class));
        // startActivity builds the page with setup(), so it is already resumed and visible here.
        return (MainActivity) activities.get(MainActivity.class).get();
    }

    public static void step(MainActivity page, String line) throws Exception {
        // Split into at most three words so a JSON third word keeps its spaces; "MzbLocation
        // getLocation {}" gives module, method and "{}".
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "fix":
                fix(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                break;
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(words[1]), TimeUnit.MILLISECONDS);
                break;
            case "grant":
                // Re-splits the whole rest of the line, since the three-way split would have
                // joined every permission after the first into one word.
                grant(line.substring("grant".length()).trim().split("\\s+"));
                break;
            default:
                // A call with no JSON gets "{}".
                call(page.modules.get(words[0]), words[0] + "." + words[1], words.length > 2 ? words[2] : "{}");
        }
        // Each step ends settled, so anything the step started is running before the next line.
        settle();
    }

    private static void call(UniModule module, String label, String json) throws Exception {
        String name = label.substring(label.indexOf('.') + 1);
        // Takes the first public method of that name that carries @UniJSMethod; otherwise it
        // throws NoSuchMethodException with "module.method".
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class))
                .findFirst().orElseThrow(() -> new NoSuchMethodException(label));
        UniJSCallback callback = new UniJSCallback() {
            // Once invoke has run, later invoke or invokeAndKeepAlive calls record nothing.
            private boolean released;

            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!released) {
                    answer(label, data);
                }
            }
        };
        // A UniJSCallback parameter gets the callback, and every other parameter gets its own
        // parse of the JSON, so (options, callback) receives both in order.
        Object[] args = Arrays.stream(method.getParameterTypes())
                .map(type -> type == UniJSCallback.class ? callback : JSON.parseObject(json)).toArray();
        Object result = method.invoke(module, args);
        // Methods with uiThread false answer through their return value, which is recorded as
        // well; the other methods answer only through the callback.
        if (!method.getAnnotation(UniJSMethod.class).uiThread()) {
            answer(label, result);
        }
    }

    private static void answer(String label, Object data) {
        // Serialized with fastjson, so tests compare text such as "MzbLocation.requestPermission
        // -> {"msg":"success","success":true}".
        String line = label + " -> " + JSON.toJSONString(data);
        answers.add(line);
        if (print) {
            System.out.println(line);
        }
    }

    /** The latest answer, or null. */
    public static String last() {
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    public static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamps the fix with the current wall clock and elapsed-realtime clock, as a provider
        // does.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager passes the fix to its registered listeners and keeps it as
        // the last known location.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The person grants these permissions, and answers every request still open. */
    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(Arrays.stream(permissions)
                .map(p -> p.contains(".") ? p : "android.permission." + p).toArray(String[]::new));
        for (ActivityController<?> controller : new ArrayList<>(activities.values())) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answeredRequests.contains(request)) {
                // Each result is the permission's current state, so permissions not granted in
                // this step come back denied.
                answerPermissions(activity, Arrays.stream(request.requestedPermissions).mapToInt(activity::checkSelfPermission).toArray());
            }
        }
    }

    /** The person's answer to the activity's latest permission request, handed on as Android does. */
    public static void answerPermissions(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Marked as answered, so a later grant step leaves this request alone.
        answeredRequests.add(request);
        // Clears Activity's in-flight request flag; without this, a further requestPermissions on
        // this activity would be treated as a second request still pending.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs what is due, then starts and ends activities and services as Android would. */
    public static void settle() throws ClassNotFoundException {
        // Repeats until one pass changes nothing, since a page or service that starts may start or
        // finish others in its own lifecycle.
        boolean changed = true;
        while (changed) {
            // Runs every main-looper task due now without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                startActivity(intent);
                changed = true;
            }
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            for (Map.Entry<Class<?>, ActivityController<?>> entry : new ArrayList<>(activities.entrySet())) {
                if (entry.getValue().get().isFinishing()) {
                    // Taken down through pause, stop and destroy, so its teardown runs as it would
                    // on a device.
                    entry.getValue().pause().stop().destroy();
                    activities.remove(entry.getKey());
                    changed = true;
                }
            }
            for (Map.Entry<Class<?>, ServiceController<?>> entry : new ArrayList<>(services.entrySet())) {
                // Only services that called stopSelf are destroyed here.
                if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                    entry.getValue().destroy();
                    services.remove(entry.getKey());
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            return; // another app's page, such as the system settings
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<?> running = activities.get(type);
        if (running != null) {
            // A running class gets the intent through onNewIntent instead of a second instance.
            running.newIntent(intent);
        } else {
            activities.put(type, Robolectric.buildActivity(type, intent).setup());
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // One controller per service class: the first start creates it, and every start, the first
        // included, delivers onStartCommand with the new intent, flags 0 and startId 1.
        services.computeIfAbsent(type, t -> Robolectric.buildService(type, intent).create())
                .withIntent(intent).startCommand(0, 1);
    }

    /** The running activity of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T activity(Class<T> type) {
        ActivityController<?> controller = activities.get(type);
        return controller == null ? null : (T) controller.get();
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = services.get(type);
        return controller == null ? null : (T) controller.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
