/*
 * Tests the rules the import jobs rest on: which term string Term asks for, which relies on
 * CalendarUtil's lunar-to-solar conversion; how Cache stores the timetable, the edit draft and the
 * first-use flag; and how CeilLayout sizes and places its cells and reports every cell under a
 * tap.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import net.veldanor.common.utils.CalendarUtil;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.query.Term;
import net.veldanor.syllabus.widget.CeilLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** The rules the jobs rest on: the term asked for, the local store, the grid's cells. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void theTermIsAutumnFromSeptemberAndUntilTheLunarNewYear() throws Exception {
        // The lunar new year dates are indexed by year minus 2024, covering 2024 to 2030.
        String[] newYears = {"20240210", "20250129", "20260217", "20270206", "20280126", "20290213", "20300203"};
        assertEquals("20160208", CalendarUtil.lunarToSolar("20160101", false));
        assertEquals("20230322", CalendarUtil.lunarToSolar("20230201", true));

        Calendar now = Calendar.getInstance(Locale.CHINA);
        int year = now.get(Calendar.YEAR);
        String today = new SimpleDateFormat("yyyyMMdd").format(now.getTime());
        // From September on, the term is this year plus "02"; before the lunar new year it is last
        // year plus "02"; after it, this year plus "01". For example, 2025-01-20 gives "2402",
        // 2025-03-01 gives "2501" and 2025-10-01 gives "2502", and the yyyyMMdd strings compare in
        // date order.
        String expected = now.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? year % 100 + "02"
                : today.compareTo(newYears[year - 2024]) < 0 ? (year - 1) % 100 + "02" : year % 100 + "01";
        assertEquals(expected, Term.getCurrentFullQueryString());
    }

    @Test
    public void theCacheKeepsTheTimetableTheDraftAndTheFirstUseFlag() {
        CourseBeanFormatted.Data data = course("数据结构", "王芳", "S101", 0, 11, 12, 3, 18);
        data.id = "c1";
        data.units.get(0).belong = "计算机学院";
        store(data);
        // Putting null afterwards leaves the stored timetable intact, and comparing Gson JSON
        // makes every field count, including id and belong.
        Cache.putLastCourseBeanFormatted(app(), null);
        assertEquals(new Gson().toJson(data), new Gson().toJson(stored().get(0)));

        Cache.putLastCourseBeanFormattedData(app(), data);
        assertEquals(new Gson().toJson(data), new Gson().toJson(Cache.getLastModifyCourseBeanFormattedData(app())));
        Cache.clearLastCourseBeanFormattedData(app());
        assertNull(Cache.getLastModifyCourseBeanFormattedData(app()));

        // The first read returns true and the second false, so reading the flag also clears it.
        assertTrue(Cache.isFirstUseHub(app()));
        assertFalse(Cache.isFirstUseHub(app()));
    }

    /**
     * The cell's grid coordinates go in the LayoutParams' left, top, right and bottom, not in
     * pixels.
     */
    private static View cell(CeilLayout grid, int left, int top, int right, int bottom) {
        CeilLayout.LayoutParams params = new CeilLayout.LayoutParams(0, 0);
        params.left = left;
        params.top = top;
        params.right = right;
        params.bottom = bottom;
        View cell = new View(grid.getContext());
        grid.addView(cell, params);
        return cell;
    }

    @Test
    public void theGridPlacesCellsAndReportsEveryCellUnderATap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CeilLayout grid = new CeilLayout(host);
        View course = cell(grid, 1, 2, 2, 4), other = cell(grid, 1, 3, 2, 4);
        // The content size asked for is 500 by 800, yet the grid measures 700 by 1200, seven and
        // twelve units of 100 px; cell (1,2,2,4) therefore lands at 100,200,200,400.
        host.setContentView(grid, new ViewGroup.LayoutParams(500, 800));
        ShadowLooper.idleMainLooper();
        assertEquals(700, grid.getWidth());
        assertEquals(1200, grid.getHeight());
        assertArrayEquals(new int[]{100, 200, 200, 400}, new int[]{course.getLeft(), course.getTop(), course.getRight(), course.getBottom()});

        ArrayList<ArrayList<View>> taps = new ArrayList<>();
        grid.setOnItemClickListener(taps::add);
        // Point (150,350) lies in both cells, since course spans 200-400 and other spans 300-400,
        // so one callback lists two views; (150,250) hits only course, and (50,50) hits nothing
        // and adds no callback.
        tap(grid, 150, 350);
        tap(grid, 150, 250);
        tap(grid, 50, 50);
        assertEquals(2, taps.size());
        assertEquals(2, taps.get(0).size());
        assertEquals(course, taps.get(1).get(0));
        assertEquals(1, taps.get(1).size());
        // The cells themselves are not clickable, because taps are resolved by the grid.
        assertFalse(other.isClickable());
    }
}
