/*
 * Drives the setting screen through its three pages in one test: the introduction pager, the
 * about-us page and the feedback mail, checking after each that the fragment container is empty
 * again. The helpers shown and idle read the fragment now in the container and run the main
 * looper, so that fragment transactions posted by a click have taken effect before the next check
 * reads the screen.
 */
package net.veldanor.hustpass.old;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.veldanor.hustpass.R;
import net.veldanor.hustpass.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldSettingTest {

    @Test
    public void introductionPagerEndsOnItsEnterButtonAboutUsClosesAndFeedbackOpensMail() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        screen.findViewById(R.id.activity_setting_hustpass_introduce).performClick();
        idle();
        ViewPager pager = (ViewPager) shown(screen).getView();
        assertEquals(3, pager.getAdapter().getCount());
        // With 3 pages the last index is 2; false jumps there without a smooth scroll, so the page
        // is current once the looper has idled.
        pager.setCurrentItem(2, false);
        idle();
        View enter = null;
        // The pager keeps neighbouring pages as children too, so every child's enter button is
        // checked; exactly one may be visible, and assertNull(enter) fails on a second.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.fragment_introduce_pager_enter);
            if (page.getVisibility() == View.VISIBLE) {
                assertNull(enter);
                enter = page;
            }
        }
        // If no page showed its button, enter is still null here and the click throws.
        enter.performClick();
        idle();
        assertNull(shown(screen));

        screen.findViewById(R.id.activity_setting_about_us).performClick();
        idle();
        assertTrue(shown(screen) instanceof SettingActivity.AboutUsFragment);
        screen.findViewById(R.id.fragment_aboutUs_back).performClick();
        idle();
        assertNull(shown(screen));

        screen.findViewById(R.id.activity_setting_feedback).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Closing the pages left nothing on the back stack: one Back leaves the screen.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Null when the container holds no fragment, which is how the checks tell that a page has
     * closed.
     */
    private static android.app.Fragment shown(SettingActivity screen) {
        return screen.getFragmentManager().findFragmentById(R.id.activity_setting_fragment_container);
    }

    /**
     * Runs everything queued on the main looper, so work posted by a click is finished before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
