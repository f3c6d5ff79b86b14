/*
 * Checks the timetable card as a plain host activity holds it. With nothing stored, today's page
 * shows the not-set-up view. After courses are stored and the host is paused and resumed, today's
 * page lists its courses by section and tomorrow's page shows its heading and the no-class view.
 * Clicking the card opens MainActivity.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import net.veldanor.syllabus.mainmodule.SyllabusMainModuleFragment;
import net.veldanor.syllabus.query.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The launcher card, in a plain host activity as the launcher adds it. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @Test
    public void theCardShowsTodayAndTomorrowAndOpensTheTimetable() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SyllabusMainModuleFragment card = new SyllabusMainModuleFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, card).commit();
        // The fragment commit and the card's posted work run only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        ViewPager pages = (ViewPager) view(card, R.id.syllabus_fragment_mainmodule_viewpage);
        View today = pages.getChildAt(0), tomorrow = pages.getChildAt(1);
        assertEquals(View.VISIBLE, today.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_nosetup).getVisibility());

        Calendar now = Calendar.getInstance(Locale.CHINA);
        // DAY_OF_WEEK minus one gives Sunday 0 through Saturday 6, so Wednesday is 3; this is the
        // index course() takes and the index into the day names below, and the second week number
        // is taken one day ahead for tomorrow's heading.
        int day = now.get(Calendar.DAY_OF_WEEK) - 1, week = Cache.getCurrentWeek();
        int weekTomorrow = Cache.getCurrentWeek(DateUtils.DAY_IN_MILLIS);
        // Today's two courses are stored with sections 7-8 before 1-2, and the place has a
        // trailing space; 体育 falls on tomorrow but only in the two weeks after tomorrow's week, so
        // tomorrow has no class.
        store(course("计算机网络", "黄磊", "东九楼A101 ", day, 7, 8, week, week),
                course("数据结构", "王芳", "S101", day, 1, 2, week, week),
                course("体育", "郑凯", "东操场", (day + 1) % 7, 1, 2, weekTomorrow + 1, weekTomorrow + 2));
        // Pausing and resuming the host makes the card read the stored timetable again.
        host.pause().resume();
        ShadowLooper.idleMainLooper();
        ViewGroup list = (ViewGroup) today.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_linear);
        // The rows come out sorted by section, 1-2 before 7-8, and the trailing space is trimmed
        // from the place.
        assertEquals(2, list.getChildCount());
        assertEquals("1-2", text(list.getChildAt(0).findViewById(R.id.syllabus_fragment_mainmodule_item_index)));
        assertEquals("计算机网络", text(list.getChildAt(1).findViewById(R.id.syllabus_fragment_mainmodule_item_name)));
        assertEquals("东九楼A101", text(list.getChildAt(1).findViewById(R.id.syllabus_fragment_mainmodule_item_position)));
        // The heading is "第N周 " plus the day name at (day + 1) % 7; for Saturday, day 6 wraps to
        // index 0, 星期日.
        assertEquals("第" + weekTomorrow + "周 " + new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[(day + 1) % 7],
                text(tomorrow.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_text)));
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_noclass).getVisibility());

        click(card.getView());
        assertEquals(MainActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
