/*
 * Robolectric tests of the bus map screen. The first drives the flow from the card's click to the
 * map. It checks the camera, the user's location layer and the drawn routes, stations and buses,
 * and that a cleared map is redrawn by the next poll. The second feeds hand-written JSON answers
 * to busLocation and checks how each bus is parsed and which icon it gets. Overlays are found by
 * scanning the map's overlay options with the markers and texts helpers.
 */
package net.veldanor.bus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.veldanor.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusMapTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    /** Job 1: the bus card opens the map, which shows routes, stations, the user and the buses polled every 2 s. */
    @Test
    public void cardOpensMapOfRoutesStationsUserAndPolledBuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission and setting a last known GPS location give the map a user
        // position; later asserts read back this latitude, longitude and 15 m accuracy.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5187);
        fix.setLongitude(114.4201);
        fix.setAccuracy(15f);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainDisplayCardFragment card = new MainDisplayCardFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        // Under Robolectric the click only records the started activity, so the intent is read
        // back and launched by hand.
        card.getView().performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.bus_activity_bus_baiduMap)).getMap();
        // The camera target is a set point, not the user's location, and the zoom is 16.
        assertEquals(114.425793, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(16f, map.getMapStatus().zoom, 0);
        assertEquals(15f, map.getLocationData().accuracy, 0);
        assertEquals(30.5187, map.getLocationData().latitude, 1e-9);
        assertEquals(114.4201, map.getLocationData().longitude, 1e-9);

        // Buses come from an asynchronous poll, so the test pumps the main looper until exactly
        // three bus markers, facing either way, are drawn.
        Await.until(() -> markers(map, R.drawable.bus_icon_head_left).size()
                + markers(map, R.drawable.bus_icon_head_right).size() == 3);
        int lines = 0;
        for (OverlayOptions overlay : map.getOverlays()) {
            // A route counts only as a polyline of exactly 14 points, and two are expected.
            lines += overlay instanceof PolylineOptions && ((PolylineOptions) overlay).getPoints().size() == 14 ? 1 : 0;
        }
        assertEquals(2, lines);
        assertEquals(13, markers(map, R.drawable.bus_icon_station).size());
        assertTrue(texts(map).contains(activity.getString(R.string.bus_ziSong)));
        assertTrue(texts(map).contains("3" + activity.getString(R.string.bus_bus_number_sub)));

        // Clearing drops every overlay; advancing the looper 2 s lets the next poll redraw, shown
        // by a bus label appearing again.
        map.clear();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Await.until(() -> texts(map).contains("1" + activity.getString(R.string.bus_bus_number_sub)));
    }

    /** Rules: each field may come as a string or a number, an empty one reads 0; direction 0 faces right. */
    @Test
    public void answerParsedAndEachBusDrawnWithItsDirectionsIcon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.bus_activity_bus_baiduMap)).getMap();
        // Three buses cover the parsing rules: string and number fields mixed, an empty lat and
        // direction read as 0, and a missing lng.
        ArrayList<Query.Bean> beans = new Gson().fromJson("[{\"mac\":\"7\",\"lat\":\"30.5205\",\"lng\":114.433,\"direction\":\"0\"},"
                        + "{\"mac\":8,\"lat\":30.52,\"lng\":\"114.42\",\"direction\":\"1\",\"nowSite\":\"5\",\"path\":\"2\"},"
                        + "{\"mac\":\"9\",\"lat\":\"\",\"direction\":\"\"}]",
                new TypeToken<ArrayList<Query.Bean>>() {
                }.getType());

        map.clear();
        // An answer tagged with any id but the activity's hash code is dropped and leaves the map
        // empty; the matching id then draws it.
        activity.busLocation(activity.hashCode() + 1, beans);
        assertEquals(0, map.getOverlays().size());
        activity.busLocation(activity.hashCode(), beans);

        List<MarkerOptions> right = markers(map, R.drawable.bus_icon_head_right);
        List<MarkerOptions> left = markers(map, R.drawable.bus_icon_head_left);
        // Direction 0 and the empty direction give right-facing icons and direction 1 the left
        // one, so buses 7 and 9 face right and bus 8 faces left.
        assertEquals(2, right.size());
        assertEquals(1, left.size());
        assertEquals(30.5205, right.get(0).getPosition().latitude, 1e-5);
        assertEquals(114.433, right.get(0).getPosition().longitude, 1e-4);
        // Bus 9's empty lat reads 0, so its marker sits at latitude 0.
        assertEquals(0, right.get(1).getPosition().latitude, 0);
        assertEquals(114.42, left.get(0).getPosition().longitude, 1e-4);
        String sub = activity.getString(R.string.bus_bus_number_sub);
        assertTrue(texts(map).containsAll(java.util.Arrays.asList("7" + sub, "8" + sub, "9" + sub)));
    }

    /**
     * Picks marker overlays whose icon resource matches, keeping the map's overlay order.
     */
    private static List<MarkerOptions> markers(BaiduMap map, int icon) {
        List<MarkerOptions> markers = new ArrayList<>();
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof MarkerOptions && ((MarkerOptions) overlay).getIcon().getResourceId() == icon) {
                markers.add((MarkerOptions) overlay);
            }
        }
        return markers;
    }

    /**
     * Collects the text of every text overlay, in overlay order; the tests look for labels such as
     * 7 followed by the bus number suffix string.
     */
    private static List<String> texts(BaiduMap map) {
        List<String> texts = new ArrayList<>();
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof TextOptions) {
                texts.add(((TextOptions) overlay).getText());
            }
        }
        return texts;
    }
}
