/*
 * Test helpers for the timetable tests. They build course records, write them to Cache and read
 * them back as the app's last formatted course bean, start MainActivity under Robolectric, and
 * find its views and fragments. Input goes through the view system: clicks go through performClick
 * and taps go to the grid as touch events. Each click or tap is followed by one second of
 * main-looper time, so posted work such as the click guard's reset has run before the next step.
 * Tests call store before open so that the courses are already in Cache when the activity is
 * built.
 */
package net.veldanor.syllabus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.query.Query;
import net.veldanor.syllabus.widget.CeilLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Stores courses as the app does and drives its screens as a user would. */
class Syllabi {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a course with a single time unit, where day is the day of the week and each from/to
     * pair is an inclusive range, so weekFrom 25 with weekTo 25 means week 25 alone.
     */
    static CourseBeanFormatted.Data course(String name, String teacher, String place, int day,
                                           int sectionFrom, int sectionTo, int weekFrom, int weekTo) {
        CourseBeanFormatted.Data.Unit unit = new CourseBeanFormatted.Data.Unit();
        unit.place = place;
        unit.dayOfWeek = day;
        unit.sectionFrom = sectionFrom;
        unit.sectionTo = sectionTo;
        unit.weekFrom = weekFrom;
        unit.weekTo = weekTo;
        CourseBeanFormatted.Data data = new CourseBeanFormatted.Data();
        data.name = name;
        data.teacher = teacher;
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, on which adding
        // or removing a unit would throw.
        data.units = new ArrayList<>(Arrays.asList(unit));
        return data;
    }

    static void store(CourseBeanFormatted.Data... datas) {
        CourseBeanFormatted bean = new CourseBeanFormatted();
        bean.code = 200;
        bean.datas = new ArrayList<>(Arrays.asList(datas));
        // Written to the place where the app keeps its last course bean, so a later open and
        // stored() both see it.
        Cache.putLastCourseBeanFormatted(app(), bean);
    }

    static ArrayList<CourseBeanFormatted.Data> stored() {
        return Cache.getLastCourseBeanFormatted(app()).getDatas();
    }

    /** The timetable screen after its first-use hint has been seen, with a fresh query singleton. */
    static MainActivity open() throws Exception {
        // Clears the Query singleton by reflection so that each opened activity gets a new
        // instance instead of one left over from an earlier activity or test.
        ReflectionHelpers.setStaticField(Query.class, "sInstance", null);
        // The return value is ignored; only the call matters, and it comes before the activity is
        // built. A test that skips it, as theIntroductionShowsOnlyOnFirstUse does, gets the
        // introduction fragment over the grid.
        Cache.isFirstUseHub(app());
        // setup takes the activity through create, start and resume and makes it visible before
        // returning.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static CeilLayout grid(Activity activity) {
        return (CeilLayout) activity.findViewById(R.id.activity_main_ceilLayout);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String cellText(View cell) {
        return text(cell.findViewById(R.id.item_activity_main_ceil_text));
    }

    static Fragment fragment(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still known by its tag but no longer added counts as absent, so tests
        // can assertNull once it has been closed.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** A click, then the second that ClickGuard holds the listener. */
    static void click(View view) {
        view.performClick();
        // Idling for one second also runs delayed posts, including ClickGuard's reset, so a later
        // click on the same view in the same test is not swallowed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger tap on the middle of a cell of the grid. */
    static void tap(CeilLayout grid, View cell) {
        // Cell bounds are relative to the grid, so the centre is a grid coordinate: a cell
        // spanning 100 to 200 across and 40 to 120 down is tapped at (150, 80).
        tap(grid, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
    }

    static void tap(CeilLayout grid, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no meta state, are read as a
        // tap rather than a move.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Scrolls a wheel so that the row of the given 0-based position is in the middle. */
    static void scrollWheel(ViewGroup wheel, int position) {
        // Every row is taken to be as tall as the first row of the wheel's first child; with
        // 40-pixel rows, position 3 scrolls to y = 120.
        wheel.scrollTo(0, position * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
    }
}
