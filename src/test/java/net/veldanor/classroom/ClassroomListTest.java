package net.veldanor.classroom;

import android.widget.Spinner;

import net.veldanor.classroom.query.Building;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClassroomListTest {

    @Before
    public void setUp() throws Exception {
        ClassroomScreens.fresh();
    }

    @Test
    public void spinnerQueriesAndStoresTheBuildingAndTheAllTabShowsRoomsFreeAllDay() throws Exception {
        MainActivity activity = ClassroomScreens.open(Building.D9);
        ((Spinner) activity.findViewById(R.id.cl_classroom_top_spinner)).setSelection(Building.D12.getIndex());
        ClassroomScreens.settle();
        assertEquals(Building.D12, Cache.getInstance().getLastQueryBuilding());

        ClassroomScreens.tap(activity.findViewById(R.id.cl_classroom_bottom_all_container));
        assertEquals("1楼:102", ClassroomScreens.shown(activity));
    }
}
