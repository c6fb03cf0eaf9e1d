/*
 * Tests the MzbLocation module through script steps on a fresh page each time. checkPermission
 * answers at once from the current grants. requestPermission answers only when the person
 * responds, and a refusal for good opens the app's settings page once before failing. getLocation
 * needs permission and an enabled provider, and answers each call with one fix.
 */
package com.zalritra.lib.map.location;

import static com.zalritra.app.UniAppExample.answers;
import static com.zalritra.app.UniAppExample.last;
import static com.zalritra.app.UniAppExample.step;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.zalritra.app.MainActivity;
import com.zalritra.app.UniAppExample;
import com.zalritra.lib.map.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MzbLocationTest {

    private MainActivity page;

    @Before
    public void startPage() throws Exception {
        page = UniAppExample.startPage();
    }

    @Test
    public void checkPermissionAnswersAtOnce() throws Exception {
        step(page, "MzbLocation checkPermission {}");
        // The fresh app holds no grants yet.
        assertThat(last(), containsString("\"success\":false"));
        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        step(page, "MzbLocation checkPermission {}");
        assertThat(last(), containsString("\"success\":true"));
    }

    @Test
    public void requestPermissionAnswersWhenThePersonGrants() throws Exception {
        step(page, "MzbLocation requestPermission {}");
        // Nothing is answered while the request is open; the grant step brings the answer.
        assertTrue(answers.isEmpty());
        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        assertEquals("MzbLocation.requestPermission -> {\"msg\":\"success\",\"success\":true}", last());
    }

    @Test
    public void aRefusalAnswersFailAndARefusalForGoodGoesThroughTheSettingsPageOnce() throws Exception {
        // With the rationale shown, a refusal is not for good, so the answer is fail at once.
        rationale(true);
        step(page, "MzbLocation requestPermission {}");
        refuse();
        assertThat(last(), containsString("\"success\":false"));

        rationale(false);
        step(page, "MzbLocation requestPermission {}");
        refuse();
        // The refusal for good opened settings instead of answering, so the count is still one.
        assertEquals(1, answers.size());
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(888, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Coming back from settings with result 888 makes the module ask again; refusing again
        // then answers false, because settings was already opened once.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        refuse();
        assertEquals(2, answers.size());
        assertThat(last(), containsString("\"success\":false"));
    }

    private void rationale(boolean show) {
        for (String permission : PermissionUtils.locationPermissions) {
            shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    private void refuse() {
        // One result for each of the two permissions in the latest request.
        UniAppExample.answerPermissions(page, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void getLocationAnswersOneFixAndOnlyWithPermission() throws Exception {
        step(page, "MzbLocation getLocation {}");
        assertThat(last(), containsString("no location permissions"));

        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        step(page, "MzbLocation getLocation {}");
        // Only the first fix after the call answers: the 40.1 fix adds nothing, leaving two
        // answers, the refusal and 39.9.
        step(page, "fix 39.9 116.4");
        step(page, "fix 40.1 116.5");
        assertEquals(2, answers.size());
        assertThat(last(), containsString("\"lat\":39.9"));

        step(page, "MzbLocation getLocation {}");
        step(page, "fix 40.2 116.6");
        // The third answer carries 40.1, the fix the device last had, not the 40.2 that came after
        // the call.
        assertEquals(3, answers.size());
        assertThat(last(), containsString("\"lat\":40.1"));

        // With location switched off, the call answers "no location provider".
        shadowOf(page.getSystemService(LocationManager.class)).setLocationEnabled(false);
        step(page, "MzbLocation getLocation {}");
        assertEquals("MzbLocation.getLocation -> {\"msg\":\"no location provider\",\"success\":false}", last());
    }
}
