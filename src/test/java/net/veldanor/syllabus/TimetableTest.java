/*
 * Each test drives MainActivity through the Syllabi helpers and then checks both what the screen
 * shows and what Cache holds. Week ranges are built around the current week read from Cache, so
 * the test decides which courses fall in this week. Cells read as name@place&teacher, and
 * fragments are found by their tags. Steps must come in order: store, then open, then taps and
 * clicks, and each tap or click lets the main looper run before the next check.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.widget.CeilLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs of the timetable screen: view, first use, week, detail, delete and edit, add. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * Read once per test instance; week ranges built from it put a course just inside or just
     * outside the current week.
     */
    private final int mWeek = Cache.getCurrentWeek();

    @Test
    public void showsThisWeeksCoursesInTheirCellsAndTheOthersGreyWhenAllAreOn() throws Exception {
        // The first course runs from week 1 to mWeek, so it covers this week. The second ends at
        // mWeek - 1, so it is over, and with the default setting only the first course gets a
        // cell.
        store(course("数据结构", "王芳", "S101", 2, 3, 4, 1, mWeek), course("体育", "郑凯", "东操场", 5, 7, 8, 1, mWeek - 1));
        CeilLayout grid = grid(open());
        assertEquals(1, grid.getChildCount());
        assertEquals("数据结构@S101&王芳", cellText(grid.getChildAt(0)));
        CeilLayout.LayoutParams params = (CeilLayout.LayoutParams) grid.getChildAt(0).getLayoutParams();
        // Cell bounds follow the day and the sections: day 2 spans columns 1 to 2, and sections 3
        // to 4 span rows 2 to 4. So left is day - 1, right is day, top is sectionFrom - 1 and
        // bottom is sectionTo.
        assertArrayEquals(new int[]{1, 2, 2, 4}, new int[]{params.left, params.top, params.right, params.bottom});

        Cache.setNeedDisplayAllCourse(app(), !false); // as SettingActivity writes its switch when unchecked: all courses
        // The activity is opened again after the setting changes; the finished course now has a
        // cell too, comes first among the children and is painted grey.
        grid = grid(open());
        assertEquals(2, grid.getChildCount());
        assertEquals("体育@东操场&郑凯", cellText(grid.getChildAt(0)));
        assertEquals(0xffb3b3b3, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void theIntroductionShowsOnlyOnFirstUse() {
        // Built without open, so Cache.isFirstUseHub has not run yet and the introduction is shown
        // over the grid.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment introduce = fragment(activity, "syllabus introduce fragment");
        assertEquals(View.VISIBLE, view(introduce, R.id.syllabus_fragment_introduce_target_hub).getVisibility());
        // A click on the introduction's root view closes it.
        click(introduce.getView());
        assertNull(fragment(activity, "syllabus introduce fragment"));

        // A second activity in the same test finds the hint already seen and shows no
        // introduction.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(fragment(activity, "syllabus introduce fragment"));
    }

    @Test
    public void theWeekWheelChangesTheShownWeek() throws Exception {
        // The course is in week 2 only, so it is expected in the grid once week 2 has been picked.
        store(course("体育", "郑凯", "东操场", 5, 7, 8, 2, 2));
        MainActivity activity = open();
        assertEquals("第" + mWeek + "周", text(activity.findViewById(R.id.activity_main_top_week_text)));
        click(activity.findViewById(R.id.activity_main_top_week_container));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Wheel rows are 0-based, so position 1 is week 2.
        scrollWheel((ViewGroup) dialog.findViewById(R.id.dialog_choose_week_wheel), 1);
        // The positive button applies the pick, after which the title reads week 2 and the course
        // has a cell.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("第2周", text(activity.findViewById(R.id.activity_main_top_week_text)));
        assertEquals("体育@东操场&郑凯", cellText(grid(activity).getChildAt(0)));
    }

    @Test
    public void overlappingCoursesOfferCardsFirstThenTheDetail() throws Exception {
        // Both courses sit on day 1, sections 1 to 2, in the current week, so one cell covers
        // them. The second course has an empty teacher and a place with blanks around it.
        store(course("数据结构", "王芳", "S101", 1, 1, 2, 1, mWeek), course("线性代数", "", " N201 ", 1, 1, 2, mWeek, mWeek));
        MainActivity activity = open();
        tap(grid(activity), grid(activity).getChildAt(0));
        Fragment choices = fragment(activity, "syllabus multiply choices fragment");
        ViewPager pager = (ViewPager) view(choices, R.id.fragment_multiply_choices_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        View card = null;
        // Only pages the ViewPager has built are its children, so the card is looked for among
        // them by its text. With no teacher the text has no & part, and the place keeps both of
        // its blanks.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View text = pager.getChildAt(i).findViewById(R.id.item_fragment_multiply_choices_text);
            if (text != null && text(text).equals("线性代数@ N201 ")) card = pager.getChildAt(i);
        }
        // Choosing a card closes the choices and opens that course's detail.
        click(card);
        assertNull(fragment(activity, "syllabus multiply choices fragment"));
        Fragment detail = fragment(activity, "syllabus detail fragment");
        assertEquals("线性代数", text(view(detail, R.id.fragment_detail_name)));
        // The time line shows the week, day and sections and ends with N201 and a line break, with
        // no trailing blank after the place.
        assertEquals(mWeek + "周  周一  1-2节  N201\n", text(view(detail, R.id.fragment_detail_time)));
    }

    @Test
    public void aCourseIsEditedAndDeletedFromItsDetail() throws Exception {
        // With all courses shown, this weeks-1-to-16 course has a cell whatever the current week
        // is.
        Cache.setNeedDisplayAllCourse(app(), true);
        store(course("数据结构", "王芳", "S101", 1, 1, 2, 1, 16));
        MainActivity activity = open();
        tap(grid(activity), grid(activity).getChildAt(0));
        Fragment detail = fragment(activity, "syllabus detail fragment");
        click(view(detail, R.id.fragment_detail_modify));
        Fragment modify = fragment(activity, "syllabus modify fragment");
        EditText name = (EditText) view(modify, R.id.fragment_modify_name);
        assertEquals("数据结构", name.getText().toString());
        name.setText("算法设计");
        // Confirming writes to Cache and refreshes the detail that is still open and the grid, as
        // checked next; the unchanged week range survives the edit.
        click(view(modify, R.id.fragment_modify_top_confirm));
        assertEquals("算法设计", text(view(detail, R.id.fragment_detail_name)));
        assertEquals("算法设计", stored().get(0).getName());
        assertEquals(16, stored().get(0).getUnits().get(0).getWeekTo());
        assertEquals("算法设计@S101&王芳", cellText(grid(activity).getChildAt(0)));

        click(view(detail, R.id.fragment_detail_delete));
        // The delete asks for confirmation in an AlertDialog, and its positive button removes the
        // course.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(stored().isEmpty());
        assertEquals(0, grid(activity).getChildCount());
        assertNull(fragment(activity, "syllabus detail fragment"));
        // The back stack is empty afterwards, so the delete leaves nothing the course had opened.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anEditedPlaceOutlastsTheSectionDialog() throws Exception {
        Cache.setNeedDisplayAllCourse(app(), true);
        store(course("数据结构", "王芳", "S101", 1, 1, 2, 1, 16));
        MainActivity activity = open();
        tap(grid(activity), grid(activity).getChildAt(0));
        click(view(fragment(activity, "syllabus detail fragment"), R.id.fragment_detail_modify));
        Fragment modify = fragment(activity, "syllabus modify fragment");
        ((EditText) view(modify, R.id.syllabus_fragment_item_modify_location)).setText("N201");
        // Opening the section dialog and confirming it unchanged must not reset the location that
        // was typed just before.
        click(view(modify, R.id.syllabus_fragment_item_modify_section_container));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.syllabus_modify_dialog_choose_section_confirm));
        click(view(modify, R.id.fragment_modify_top_confirm));
        assertEquals("N201", stored().get(0).getUnits().get(0).getPlace());
    }

    @Test
    public void aCourseIsAddedByHandAndAnUnconfirmedOneKeptAsDraft() throws Exception {
        Cache.setNeedDisplayAllCourse(app(), true);
        // Nothing is stored, so the grid starts empty and the add button opens a blank modify
        // form.
        MainActivity activity = open();
        click(activity.findViewById(R.id.activity_main_add));
        Fragment modify = fragment(activity, "syllabus modify fragment");
        ((EditText) view(modify, R.id.fragment_modify_name)).setText("计算机网络");
        ((EditText) view(modify, R.id.fragment_modify_teacher)).setText("黄磊");
        click(view(modify, R.id.fragment_modify_add));
        click(view(modify, R.id.syllabus_fragment_item_modify_week_container));
        Dialog weeks = ShadowDialog.getLatestDialog();
        // Picking single weeks and confirming gives the odd weeks 1 to 25, thirteen in all, as the
        // text below shows.
        click(weeks.findViewById(R.id.syllabus_modify_dialog_choose_week_single));
        click(weeks.findViewById(R.id.syllabus_modify_dialog_choose_week_confirm));
        assertEquals("1,3,5,7,9,11,13,15,17,19,21,23,25  周", text(view(modify, R.id.syllabus_fragment_item_modify_week)));
        click(view(modify, R.id.syllabus_fragment_item_modify_section_container));
        Dialog sections = ShadowDialog.getLatestDialog();
        // Traced through the asserted text, day position 3 gives Wednesday, stored as dayOfWeek 3,
        // and section positions 4 and 5 give sections 5 and 6.
        scrollWheel((ViewGroup) sections.findViewById(R.id.syllabus_modify_dialog_choose_section_dayofweek), 3);
        scrollWheel((ViewGroup) sections.findViewById(R.id.syllabus_modify_dialog_choose_section_from), 4);
        scrollWheel((ViewGroup) sections.findViewById(R.id.syllabus_modify_dialog_choose_section_to), 5);
        click(sections.findViewById(R.id.syllabus_modify_dialog_choose_section_confirm));
        assertEquals("星期三  第五节 -- 第六节", text(view(modify, R.id.syllabus_fragment_item_modify_section)));
        ((EditText) view(modify, R.id.syllabus_fragment_item_modify_location)).setText("东九楼A101");
        click(view(modify, R.id.fragment_modify_top_confirm));

        // The course is stored with one unit per chosen week, 13 in all. The last unit, index 12,
        // is week 25 alone, on day 3, sections 5 to 6.
        CourseBeanFormatted.Data added = stored().get(0);
        assertEquals("黄磊", added.getTeacher());
        assertEquals(13, added.getUnits().size());
        CourseBeanFormatted.Data.Unit unit = added.getUnits().get(12);
        assertArrayEquals(new int[]{25, 25, 3, 5, 6}, new int[]{unit.weekFrom, unit.weekTo, unit.dayOfWeek, unit.sectionFrom, unit.sectionTo});
        assertEquals("东九楼A101", unit.getPlace());
        // Each unit gets its own cell, so all 13 show while all courses are displayed.
        assertEquals(13, grid(activity).getChildCount());
        assertEquals("计算机网络@东九楼A101&黄磊", cellText(grid(activity).getChildAt(0)));

        click(activity.findViewById(R.id.activity_main_add));
        modify = fragment(activity, "syllabus modify fragment");
        ((EditText) view(modify, R.id.fragment_modify_name)).setText("草稿课");
        // Leaving through the back button without confirming keeps the typed name as a draft, and
        // the next add restores it.
        click(view(modify, R.id.fragment_modify_top_back));
        click(activity.findViewById(R.id.activity_main_add));
        modify = fragment(activity, "syllabus modify fragment");
        assertEquals("草稿课", ((EditText) view(modify, R.id.fragment_modify_name)).getText().toString());
    }
}
