/*
 * Tests of CurveView data. The electricity screen parses the reply passed in the intent into
 * points ordered oldest first and shows the average daily drop. CurveView clamps the touch index
 * to the last point and ignores a list of fewer than three points.
 */
package net.veldanor.electricity;

import android.content.Intent;

import net.veldanor.electricity.widget.CurveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static net.veldanor.electricity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CurveDataTest {
    @Test
    public void screenDrawsTheReadingsOldestFirstAndAveragesOnlyTheDrops() throws Exception {
        Screens.fresh();
        // The recent readings come out of order and mix key and value forms (a dashed date, a bare
        // number, and a rest wrapped in markup with spaces); every one must parse.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_RECEIVE,
                "{\"code\":200,\"data\":{\"remain\":\"47.5\",\"recent\":{\"20150401\":{\"rest\":\"47.5\"},"
                        + "\"2015-03-31\":{\"rest\":\"<td> 52.0 </td>\"},\"20150330\":{\"rest\":50.1},\"20150329\":{\"rest\":\"60\"}}}}");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        List<CurveView.Data> data = ((CurveView) screen.findViewById(R.id.activity_electricity_bottom_curve)).getDataList();
        // Rests for 29, 30 and 31 March and 1 April; only the falls 60 to 50.1 and 52 to 47.5
        // count, so (9.9 + 4.5) / 3 = 4.8.
        float[] rests = {60f, 50.1f, 52f, 47.5f};
        for (int i = 0; i < rests.length; i++) {
            assertEquals(rests[i], data.get(i).getRest(), 0.001f);
        }
        // The dashed key "2015-03-31" reads as day 31 of month 3, a Tuesday.
        assertEquals(31, data.get(2).getDay());
        assertEquals(3, data.get(2).getMonth());
        assertEquals(CurveView.Data.Week.Tuesday, data.get(2).getWeek());
        assertEquals(4, data.get(3).getMonth());
        assertEquals(CurveView.Data.Week.Wednesday, data.get(3).getWeek());
        // drops 9.9 and 4.5 over three gaps; the rise to 52.0 is no use
        assertEquals("4.8", text(screen.getWindow().getDecorView(), R.id.activity_electricity_third_average));
    }

    @Test
    public void curveKeepsItsPointsWhenGivenFewerThanThree() {
        // Built on its own, with no screen around it.
        CurveView curve = new CurveView(RuntimeEnvironment.getApplication());
        ArrayList<CurveView.Data> three = new ArrayList<>();
        for (String date : new String[]{"20151129", "20151130", "20151201"}) {
            three.add(new CurveView.Data.Builder().setDate(date).setRest(10f).build());
        }
        curve.setDataList(three);
        // An index past the end is clamped to the last point, 2 for three points.
        curve.setTouchIndex(Integer.MAX_VALUE);
        assertEquals(2, curve.getTouchIndex());

        // Two points are below the minimum of three, so the held list stays the original object.
        curve.setDataList(new ArrayList<>(three.subList(0, 2)));
        assertSame(three, curve.getDataList());
    }
}
