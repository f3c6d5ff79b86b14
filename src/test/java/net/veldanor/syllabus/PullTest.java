/*
 * Tests pulling a class timetable from the syllabus server through the pull fragment. The college
 * and class spinners fill asynchronously and the status text reports when a course is matched;
 * choosing another college reloads the classes and the match, and confirming replaces the stored
 * timetable, caches the college, major and class names, and closes the fragment. A second test
 * checks that destroying the screen removes the fragment from Query's callback list.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;

import android.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.IdNameBean;
import net.veldanor.syllabus.query.Query;
import net.veldanor.syllabus.query.Term;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandIns;

/** Pulling a class timetable from the syllabus server. */
@RunWith(RobolectricTestRunner.class)
public class PullTest {
    @Test
    public void theSpinnersFillFromTheServerAndConfirmReplacesTheTimetable() throws Exception {
        StandIns.startAll();
        // The existing course is the marker that confirming replaces.
        store(course("体育", "郑凯", "东操场", 5, 7, 8, 1, 16));
        MainActivity activity = open();
        activity.displayFragmentPull();
        ShadowLooper.idleMainLooper();
        Fragment pull = fragment(activity, "syllabus pull fragment");
        TextView course = (TextView) view(pull, R.id.fragment_pull_course_status);
        Spinner colleges = (Spinner) view(pull, R.id.fragment_pull_college);
        Spinner classes = (Spinner) view(pull, R.id.fragment_pull_class);
        // The wait passes only when the status text reports a matched course, which happens after
        // both spinners have loaded.
        Await.until(() -> "匹配到指定课程".equals(course.getText().toString()));
        assertEquals(2, colleges.getAdapter().getCount());
        assertEquals("计科1401", ((IdNameBean.Data) classes.getAdapter().getItem(0)).getName());

        // Selecting the second college must reload the classes and redo the match, so the wait
        // checks both.
        colleges.setSelection(1);
        Await.until(() -> "电信1401".equals(((IdNameBean.Data) classes.getAdapter().getItem(0)).getName())
                && "匹配到指定课程".equals(course.getText().toString()));
        click(view(pull, R.id.fragment_pull_top_confirm));
        // The expected course depends on the current term: a term string ending in "01" expects
        // 信号与系统, any other expects 电路理论.
        boolean spring = Term.getCurrentFullQueryString().endsWith("01");
        assertEquals(spring ? "信号与系统" : "电路理论", stored().get(0).getName());
        // Exactly one course remains, so the pulled timetable replaced the old one rather than
        // being added to it.
        assertEquals(1, stored().size());
        assertEquals("电子信息与通信学院 电子信息工程 电信1401",
                Cache.getCollegeName(app()) + " " + Cache.getMajorName(app()) + " " + Cache.getClassName(app()));
        assertNull(fragment(activity, "syllabus pull fragment"));
    }

    @Test
    public void aDestroyedScreenLeavesNoCallbackInTheQuery() throws Exception {
        StandIns.startAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().displayFragmentPull();
        ShadowLooper.idleMainLooper();
        Fragment pull = fragment(controller.get(), "syllabus pull fragment");
        // The activity is destroyed without finishing, and the pull fragment must not remain among
        // Query's callbacks.
        controller.pause().stop().destroy();
        assertFalse(((List<?>) ReflectionHelpers.getField(Query.getInstance(), "mCallbackList")).contains(pull));
    }
}
