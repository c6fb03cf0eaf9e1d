/*
 * Exercises the place picker opened by MzbBmkModule.openMapActivity. Before each test, a temporary
 * CSV of two places, whose last two columns are latitude and longitude, is named by the poi.places
 * property. The picker's map, search field and result list are then looked up. The tests cover
 * searching, tapping a result to mark a place, locating the user, the done answer with start and
 * end, a failed fix, a page without its callback, cancel and back, and the shape toJson builds.
 */
package com.zalritra.lib.map.map;

import static com.zalritra.app.UniAppExample.activity;
import static com.zalritra.app.UniAppExample.answers;
import static com.zalritra.app.UniAppExample.last;
import static com.zalritra.app.UniAppExample.settle;
import static com.zalritra.app.UniAppExample.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalritra.app.MainActivity;
import com.zalritra.app.UniAppExample;
import com.zalritra.lib.unimap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private MainActivity page;
    private MapActivity picker;
    private BaiduMap map;
    private EditText search;
    private RecyclerView list;

    @Before
    public void openPicker() throws Exception {
        File places = File.createTempFile("places", ".csv");
        Files.write(places.toPath(), ("天安门广场,东城区东长安街,北京,39.9055,116.3976\n"
                + "故宫博物院,东城区景山前街4号,北京,39.9163,116.3972\n").getBytes(StandardCharsets.UTF_8));
        // Set before startPage so the picker's searches find these two places; cleared after each
        // test.
        System.setProperty("poi.places", places.getPath());
        page = UniAppExample.startPage();
        step(page, "MzbBmkModule setAgreePrivacy {\"isAgree\": true}");
        step(page, "MzbBmkModule openMapActivity {}");
        picker = activity(MapActivity.class);
        map = ((MapView) ((FrameLayout) picker.findViewById(R.id.fl)).getChildAt(0)).getMap();
        search = picker.findViewById(R.id.edit_text);
        list = picker.findViewById(R.id.recyclerview);
    }

    @After
    public void forgetPlaces() {
        System.clearProperty("poi.places");
    }

    @Test
    public void pickerLocatesSearchesMarksThePlaceAndAnswersDone() throws Exception {
        picker.findViewById(R.id.tv_done).performClick();
        // Done with no place picked does nothing, and the picker stays open.
        assertFalse(picker.isFinishing());

        // Matches both rows, since both address columns contain this text.
        search.setText("东城区");
        step(page, "wait 100");
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping row 1 marks the second place, at latitude 39.9163.
        assertEquals(39.9163, map.getMarkers().get(0).getPosition().latitude, 0);
        step(page, "wait 100");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping row 0 replaces the marker rather than adding one.
        assertEquals(1, map.getMarkers().size());

        step(page, "fix 39.9087 116.3975");
        // The fix comes before permission; the grant answers the picker's open request, after
        // which the location layer is on and shows that fix.
        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        assertTrue(map.isMyLocationEnabled());
        assertEquals(116.3975, map.getLocationData().longitude, 0);

        picker.findViewById(R.id.tv_done).performClick();
        settle();
        // Start is the fix and end is the last tapped place, row 0 at 39.9055, 116.3976, with type
        // starRideNavi.
        assertEquals("MzbBmkModule.openMapActivity -> {\"msg\":\"starRideNavi\",\"data\":{\"start\":"
                + "{\"latitude\":39.9087,\"longitude\":116.3975},\"end\":{\"latitude\":39.9055,\"longitude\":116.3976},"
                + "\"type\":\"starRideNavi\"},\"success\":true}", last());
        assertNull(activity(MapActivity.class));
    }

    @Test
    public void aFailedFixIsNeitherTheStartNorTheCity() throws Exception {
        // Refuses all four permissions of the picker's latest request, so the picker gets no fix.
        UniAppExample.answerPermissions(picker, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        settle();
        search.setText("故宫");
        step(page, "wait 100");
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.tv_done).performClick();
        // Without a fix there is no start, so done keeps the picker open even though a place is
        // chosen.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void doneInAPageTheSystemRecreatedClosesWithoutAnswer() throws Exception {
        // Clears the picker's static callback, as if the system had recreated the page; done then
        // closes it without adding an answer.
        ReflectionHelpers.setStaticField(MapActivity.class, "mCallback", null);
        search.setText("故宫");
        step(page, "wait 100");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        step(page, "fix 39.9087 116.3975");
        step(page, "grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        picker.findViewById(R.id.tv_done).performClick();
        settle();
        assertNull(activity(MapActivity.class));
        // The count stays at the single answer recorded during setup.
        assertEquals(1, answers.size());
    }

    @Test
    public void cancelClearsTextAndListAndBackClosesWithoutAnswer() throws Exception {
        search.setText("故宫");
        settle();
        // settle alone, without advancing the clock, is enough for the search to list the one
        // match.
        assertEquals(1, list.getAdapter().getItemCount());
        picker.findViewById(R.id.tv_cancel).performClick();
        settle();
        assertEquals("", search.getText().toString());
        // Cancel empties both the text and the list.
        assertEquals(0, list.getAdapter().getItemCount());

        picker.findViewById(R.id.iv_back).performClick();
        settle();
        assertNull(activity(MapActivity.class));
        assertEquals(1, answers.size());
    }

    @Test
    public void toJsonHoldsStartEndAndType() throws Exception {
        // toJson builds an org.json object, taking start from the first LatLng and end from the
        // second.
        org.json.JSONObject json = MapActivity.toJson(new LatLng(1.5, 2.5), new LatLng(3.5, 4.5));
        assertEquals("starRideNavi", json.getString("type"));
        assertEquals(2.5, json.getJSONObject("start").getDouble("longitude"), 0);
        assertEquals(3.5, json.getJSONObject("end").getDouble("latitude"), 0);
    }
}
