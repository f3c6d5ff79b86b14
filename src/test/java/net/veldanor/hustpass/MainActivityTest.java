/*
 * Tests the launcher MainActivity and SettingActivity: the introduction on first start, the
 * all-functions panel and the screen each button opens, exit on two back presses, and the settings
 * items. click() taps a view and then runs a second of main-looper time, so posted work and
 * animations end before the next check. Tests other than the first call launch() twice and use the
 * second activity, as the first test shows the introduction is absent from a later launch.
 */
package net.veldanor.hustpass;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class instead of before each test.
        StandIns.startAll();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Activity activity, View view) {
        view.performClick();
        // One second of looper time after every tap lets its effects finish before the caller
        // asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void firstStartShowsTheIntroductionOnceAndItsLastPageEnters() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.main_activity_main_fragment_electricity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_introduce_viewpager);
        // The introduction has four pages. setCurrentItem(3, false) jumps straight to the last one
        // without a smooth scroll.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        View enter = null;
        // The pager holds several pages as children at once. The loop keeps the enter button that
        // is visible, expected only on the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.fragment_introduce_pager_enter);
            if (page.getVisibility() == View.VISIBLE) {
                enter = page;
            }
        }
        click(activity, enter);
        assertNull(activity.findViewById(R.id.fragment_introduce_viewpager));

        // A new launch in the same test no longer shows the introduction once enter has been
        // tapped.
        assertNull(launch().findViewById(R.id.fragment_introduce_viewpager));
    }

    @Test
    public void allFunctionsOpensEachScreenAndBackClosesIt() {
        launch();
        MainActivity activity = launch();
        click(activity, activity.findViewById(R.id.activity_main_top_allfunction));
        Object[][] buttons = {
                {R.id.activity_main_allfunction_classroom, net.veldanor.classroom.MainActivity.class},
                {R.id.activity_main_allfunction_electricity, net.veldanor.electricity.MainActivity.class},
                {R.id.activity_main_allfunction_syllabus, net.veldanor.syllabus.MainActivity.class},
                {R.id.activity_main_allfunction_library, net.veldanor.library.MainActivity.class},
                {R.id.activity_main_allfunction_iknow, net.veldanor.iknow.MainActivity.class},
                {R.id.activity_main_allfunction_bus, net.veldanor.bus.MainActivity.class},
                {R.id.activity_main_allfunction_setting, SettingActivity.class}};
        // All buttons are found in the same activity, so the panel stays open between taps. Each
        // is checked by the class of the next started activity.
        for (Object[] button : buttons) {
            click(activity, activity.findViewById((Integer) button[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
        // Back here closes the panel instead of leaving: its back button is gone and the activity
        // is not finishing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.activity_main_allfunction_back));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        launch();
        MainActivity activity = launch();
        // Moving the clock 3 s ahead puts the first press outside any two-second window, so it
        // only shows the toast. The second press 1 s later falls inside the window and kills the
        // process.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_one_more_time_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, activity.findViewById(R.id.activity_setting_about_us));
        // The about screen opened from settings shows the version text.
        assertEquals("版本：3.5.16", ((TextView) activity.findViewById(R.id.fragment_aboutus_version)).getText().toString());
        click(activity, activity.findViewById(R.id.fragment_aboutUs_back));
        assertNull(activity.findViewById(R.id.fragment_aboutus_version));

        click(activity, activity.findViewById(R.id.activity_setting_hustpass_introduce));
        assertNotNull(activity.findViewById(R.id.fragment_introduce_viewpager));
        // Back closes the introduction opened from settings without finishing the screen.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.fragment_introduce_viewpager));

        click(activity, activity.findViewById(R.id.activity_setting_feedback));
        // Feedback is expected to start an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        Switch onlyThisWeek = (Switch) activity.findViewById(R.id.activity_setting_syllabus_display_all_course_switch);
        boolean all = net.veldanor.syllabus.query.Cache.isNeedDisplayAllCourse(activity);
        // The switch is checked exactly when isNeedDisplayAllCourse is false. Tapping its row
        // flips the stored value.
        assertEquals(!all, onlyThisWeek.isChecked());
        click(activity, activity.findViewById(R.id.activity_setting_syllabus_display_all_course));
        assertEquals(!all, net.veldanor.syllabus.query.Cache.isNeedDisplayAllCourse(activity));

        click(activity, activity.findViewById(R.id.activity_setting_back));
        // The settings back button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
