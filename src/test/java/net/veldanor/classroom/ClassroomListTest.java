/*
 * Robolectric tests of the classroom list screen, MainActivity. Choosing a building in the top
 * spinner runs a new query and stores that building in Cache. The "all" tab lists rooms grouped by
 * floor, and a failed reply empties the list and shows an error naming the requested building. The
 * second test checks that the list adapter registers with Query and unregisters when the activity
 * is destroyed without finishing.
 */
package net.veldanor.classroom;

import android.widget.ListView;
import android.widget.Spinner;

import net.veldanor.classroom.adapter.ListviewAdapter;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassroomListTest {

    @Before
    public void setUp() throws Exception {
        ClassroomScreens.fresh();
    }

    @Test
    public void spinnerQueriesAndStoresTheBuildingTheAllTabShowsRoomsFreeAllDayAndErrorsNameTheBuilding() throws Exception {
        // Opens on D9, so the spinner's move to D12 is a real change.
        MainActivity activity = ClassroomScreens.open(Building.D9);
        ((Spinner) activity.findViewById(R.id.cl_classroom_top_spinner)).setSelection(Building.D12.getIndex());
        // The selection fires a query with a progress dialog; settle waits for it to close before
        // Cache is read.
        ClassroomScreens.settle();
        assertEquals(Building.D12, Cache.getInstance().getLastQueryBuilding());

        ClassroomScreens.tap(activity.findViewById(R.id.cl_classroom_bottom_all_container));
        // tap waits out the click guard; with only "all" selected the list holds rooms free in
        // every session, here 102 on floor 1.
        assertEquals("1楼:102", ClassroomScreens.shown(activity));

        // A 400 answer names the building it was asked for, not the one the screen opened on.
        Query.getInstance().queryPeriod(new BeanSend.Builder().setDate(2019, 9, 2).setBuilding(Building.D12)
                .setId(2).setPeriod(Period.ALL).build());
        ClassroomScreens.settle();
        // The failed reply leaves the list with no rows.
        assertEquals("", ClassroomScreens.shown(activity));
        assertEquals("无法获得东十二的教室数据",
                ClassroomScreens.text(activity.getWindow().getDecorView(), R.id.cl_classroom_listview_empty_description));
    }

    @Test
    public void theListLeavesTheQueryWhenTheScreenIsDestroyedWithoutFinishing() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ClassroomScreens.settle();
        // The ListView's adapter is the object Query calls back, so it is the one checked.
        ListviewAdapter adapter = (ListviewAdapter) ((ListView) screen.get().findViewById(R.id.cl_classroom_listview)).getAdapter();
        assertTrue(Query.getInstance().containCallback(adapter));
        // destroyed without finishing, as on a rotation
        screen.pause().stop().destroy();
        // Without the unregister, Query would keep a reference to the destroyed screen's adapter.
        assertFalse(Query.getInstance().containCallback(adapter));
    }
}
