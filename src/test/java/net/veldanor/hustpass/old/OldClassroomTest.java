/*
 * Drives the old classroom screen through Robolectric, working with the shared classroom Query and
 * Cache singletons. Picking a building in the top spinner runs a query, which settle() waits out
 * by idling the looper and polling for the progress dialog to close. The bottom tabs then filter
 * the free-room list, which shown() flattens to text. The search page, a fragment, either shows
 * one room's idle and occupied sections or an error that names the room. A second test checks that
 * the list adapter and the search fragment unregister from Query when the activity is destroyed
 * without finishing.
 */
package net.veldanor.hustpass.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.classroom.Cache;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Callback;
import net.veldanor.classroom.query.Query;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.classroom.CLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static net.veldanor.hustpass.old.OldScreens.string;
import static net.veldanor.hustpass.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldClassroomTest {

    @Before
    public void setUp() throws Exception {
        OldScreens.fresh();
    }

    @Test
    public void spinnerAndSessionTabsListFreeRoomsBySectionSearchShowsARoomsLessonsOrNamesTheUnknownRoom() throws Exception {
        CLActivity screen = Robolectric.buildActivity(CLActivity.class).setup().get();
        settle();
        ((Spinner) screen.findViewById(R.id.activity_classroom_top_spinner)).setSelection(Building.D12.getIndex());
        settle();
        assertEquals(Building.D12, Cache.getInstance().getLastQueryBuilding());

        screen.findViewById(R.id.activity_classroom_bottom_all_container).performClick();
        // The "all" tab lists only room 102 on floor 1.
        assertEquals("1楼:102", shown(screen));
        screen.findViewById(R.id.activity_classroom_bottom_all_container).performClick();
        // Tapping the same tab a second time leaves the list empty.
        assertEquals("", shown(screen));
        screen.findViewById(R.id.activity_classroom_bottom_a_container).performClick();
        // The "a" tab lists three floors, ordered 1, 2, then F1.
        assertEquals("1楼:102 2楼:205 F1楼:F101", shown(screen));

        screen.findViewById(R.id.activity_classroom_top_search).performClick();
        // The search fragment is added by a transaction, so it is executed now for its views to be
        // found.
        screen.getFragmentManager().executePendingTransactions();
        EditText edit = (EditText) screen.findViewById(R.id.activity_classroom_fragment_edit);
        View search = screen.findViewById(R.id.activity_classroom_fragment_search);
        edit.setText(" ");
        // A blank id made of one space counts as empty and is refused with a toast.
        search.performClick();
        assertEquals(string(R.string.classroom_search_classroom_id_empty), ShadowToast.getTextOfLatestToast());

        // The lowercase id is found and shown upper-cased as "F101".
        edit.setText("f101");
        search.performClick();
        settle();
        View detail = screen.findViewById(R.id.activity_classroom_fragment_detail_container);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("F101", text(detail, R.id.activity_classroom_fragment_roomId));
        ViewGroup idle = (ViewGroup) screen.findViewById(R.id.activity_classroom_fragment_classroom_idle);
        // F101 has four idle sections, the first being 1-2节, and one occupied section, 3-4节, with
        // its course and teacher.
        assertEquals(4, idle.getChildCount());
        assertEquals("1-2节", ((TextView) idle.getChildAt(0)).getText().toString());
        ViewGroup occupy = (ViewGroup) screen.findViewById(R.id.activity_classroom_fragment_classroom_occupy);
        assertEquals(1, occupy.getChildCount());
        assertEquals("3-4节", text(occupy.getChildAt(0), R.id.activity_classroom_fragment_classroom_item_indicator));
        assertEquals("有机化学 高老师", text(occupy.getChildAt(0), R.id.activity_classroom_fragment_classroom_item_content));

        edit.setText("z999");
        search.performClick();
        settle();
        // An unknown room hides the detail part; the error text names the building 东十二 and the
        // upper-cased id "Z999".
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("校园通表示没有办法获取到\n东十二的\"Z999\"\n的排课信息\n\n╥﹏╥",
                text(screen.getWindow().getDecorView(), R.id.activity_classroom_fragment_error_description));

        // the closed search page leaves no back-stack entry behind
        screen.findViewById(R.id.activity_classroom_fragment_back).performClick();
        ShadowLooper.idleMainLooper();
        screen.onBackPressed();
        // After the search page closes, one back press finishes the activity, so nothing was left
        // on the back stack to pop first.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listAndSearchLeaveTheQueryWhenTheScreenIsDestroyedWithoutFinishing() throws Exception {
        // The controller is kept so the test can drive the lifecycle down to destroy.
        ActivityController<CLActivity> screen = Robolectric.buildActivity(CLActivity.class).setup();
        settle();
        screen.get().findViewById(R.id.activity_classroom_top_search).performClick();
        screen.get().getFragmentManager().executePendingTransactions();
        Callback adapter = (Callback) ((ListView) screen.get().findViewById(R.id.activity_classroom_listview)).getAdapter();
        Callback search = (Callback) screen.get().getFragmentManager().findFragmentById(R.id.activity_classroom_fragment_container);
        // Opening the screen and the search page registers both the list's adapter and the search
        // fragment as callbacks on the Query singleton.
        assertTrue(Query.getInstance().containCallback(adapter) && Query.getInstance().containCallback(search));
        // destroyed without finishing, as on a rotation
        screen.pause().stop().destroy();
        assertFalse(Query.getInstance().containCallback(adapter));
        assertFalse(Query.getInstance().containCallback(search));
    }

    /** Lets the layout run (and with it the spinner's query), then waits for the progress dialog to close. */
    private static void settle() throws Exception {
        // This advances 100 ms of main-looper time, which is enough for the layout and the
        // spinner's first selection to run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The condition holds when no dialog was ever shown or when the latest one has been
        // hidden.
        Await.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list's rows as "section:room,room", space-separated. */
    private static String shown(CLActivity screen) {
        ListAdapter list = ((ListView) screen.findViewById(R.id.activity_classroom_listview)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built anew with no convert view or parent, so the result does not depend on
            // what the ListView has laid out.
            View row = list.getView(i, null, null);
            // The section indicator comes before the colon, with a space before each row except
            // the first.
            text.append(i == 0 ? "" : " ").append(text(row, R.id.activity_classroom_listview_item_indicator)).append(':');
            GridView grid = (GridView) row.findViewById(R.id.activity_classroom_listview_item_grid);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                // Each grid cell is rendered through the grid's own adapter and joined with
                // commas.
                text.append(j == 0 ? "" : ",").append(((TextView) grid.getAdapter().getView(j, null, grid)).getText());
            }
        }
        return text.toString();
    }
}
