/*
 * Robolectric tests of the room search fragment on MainActivity. In the first test, a blank entry
 * gives a toast, a lowercase "b101" finds B101 with its free and busy sessions, and an unknown
 * number hides the results and names each D9 ID tried. The second test checks that a closed search
 * is no longer held as the screen's top fragment. It also checks that a shown search registers
 * with Query and unregisters when the activity is destroyed without finishing.
 */
package net.veldanor.classroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassroomSearchTest {

    @Before
    public void setUp() throws Exception {
        ClassroomScreens.fresh();
    }

    @Test
    public void searchRefusesABlankNumberShowsLessonsAndTellsOfUnknownRooms() throws Exception {
        MainActivity activity = ClassroomScreens.open(Building.D9);
        activity.findViewById(R.id.cl_classroom_top_search).performClick();
        // Runs the transaction that shows the fragment, so its views can be found.
        activity.getFragmentManager().executePendingTransactions();
        View search = activity.findViewById(R.id.cl_classroom_fragment_search);
        EditText edit = (EditText) activity.findViewById(R.id.cl_classroom_fragment_edit);
        ViewGroup detail = (ViewGroup) activity.findViewById(R.id.cl_classroom_fragment_detail_container);
        View error = activity.findViewById(R.id.cl_classroom_fragment_error_container);

        // Whitespace only counts as blank and gets the toast.
        edit.setText("  ");
        ClassroomScreens.tap(search);
        assertEquals("请输入教室号", ShadowToast.getTextOfLatestToast());

        // Lowercase input is matched in upper case, so the result is B101.
        edit.setText("b101");
        ClassroomScreens.tap(search);
        ClassroomScreens.settle();
        assertEquals("B101[3-4节,5-6节,7-8节,9-11节|1-2节 工程制图 周老师;]", ClassroomScreens.results(detail));
        assertEquals(View.VISIBLE, detail.getVisibility());

        // A number with no wing letter expands to every D9 wing; the error lists them separated by
        // ";".
        edit.setText("999");
        ClassroomScreens.tap(search);
        ClassroomScreens.settle();
        // A miss hides the detail list and shows the error container instead.
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("没有办法获取到\n东九的\"A999;B999;C999;D999\"\n的排课信息",
                ClassroomScreens.text(error, R.id.cl_classroom_fragment_error_description));
    }

    @Test
    public void aClosedSearchNoLongerGetsTheBackKeyAndAShownOneLeavesTheQueryWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ClassroomScreens.settle();
        screen.get().findViewById(R.id.cl_classroom_top_search).performClick();
        screen.get().getFragmentManager().executePendingTransactions();
        SearchFragment search = (SearchFragment) screen.get().getFragmentManager().findFragmentById(R.id.cl_classroom_fragment_container);
        // The fragment's back button closes it; tap waits out the click guard.
        ClassroomScreens.tap(search.getView().findViewById(R.id.cl_classroom_fragment_back));
        // The activity's mTopStackFragment must no longer be the closed search, or the back key
        // would still be sent to it.
        assertNotSame(search, ReflectionHelpers.getField(screen.get(), "mTopStackFragment"));

        screen.get().findViewById(R.id.cl_classroom_top_search).performClick();
        screen.get().getFragmentManager().executePendingTransactions();
        // A second open creates a new fragment, so it is looked up again in the container.
        search = (SearchFragment) screen.get().getFragmentManager().findFragmentById(R.id.cl_classroom_fragment_container);
        assertTrue(Query.getInstance().containCallback(search));
        // destroyed without finishing, as on a rotation
        screen.pause().stop().destroy();
        assertFalse(Query.getInstance().containCallback(search));
    }
}
