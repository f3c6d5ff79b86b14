/*
 * Robolectric tests of the classroom card fragment hosted in a plain Activity. The card reads the
 * last queried building from Cache, queries free rooms, and fills one row per wing with up to five
 * room slots. A later failing reply for that building replaces the title with an error text and
 * clears the rows, and a click on the card starts MainActivity. The second test checks that the
 * card registers a Query callback while attached and drops it when its host is destroyed.
 */
package net.veldanor.classroom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.veldanor.Await;
import net.veldanor.classroom.mainmodule.ClassroomMainModuleFragment;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassroomCardTest {

    /**
     * The five room slot views of a wing row, in order; every slot is read, and an unused one
     * shows as "".
     */
    private static final int[] SLOTS = {
            R.id.cl_classroom_main_module_item_room_a, R.id.cl_classroom_main_module_item_room_b,
            R.id.cl_classroom_main_module_item_room_c, R.id.cl_classroom_main_module_item_room_d,
            R.id.cl_classroom_main_module_item_room_e};

    @Before
    public void setUp() throws Exception {
        // Clears the Query, Cache and ProgressDialog singletons before each test; without it the
        // callback set and the stored building would carry over from the previous test.
        ClassroomScreens.fresh();
    }

    @Test
    public void cardShowsFreeRoomsByWingShowsErrorsAndOpensTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored before the card is added, so the card's query and title use D9.
        Cache.createInstance(host).putLastQueryBuilding(Building.D9);
        ClassroomMainModuleFragment card = new ClassroomMainModuleFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, card).commit();
        // Runs the add now, so card.getView() is not null on the next line.
        host.getFragmentManager().executePendingTransactions();
        final ViewGroup rows = (ViewGroup) card.getView().findViewById(R.id.cl_classroom_main_module_item_container);
        // The reply arrives asynchronously; the rows are filled once the first row's indicator
        // reads "A".
        Await.until(() -> ClassroomScreens.text(rows.getChildAt(0), R.id.cl_classroom_main_module_item_indicator).equals("A"));

        assertEquals("东九", ClassroomScreens.text(card.getView(), R.id.cl_classroom_main_module_build));
        List<String> shown = new ArrayList<>();
        // D9 has four wings, A to D, one row each in that order.
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            String wing = "ABCD".substring(i, i + 1);
            assertEquals(wing, ClassroomScreens.text(row, R.id.cl_classroom_main_module_item_indicator));
            for (int slot : SLOTS) {
                String room = ClassroomScreens.text(row, slot);
                // Each slot is either empty or holds a room of that row's wing, so "C201" may only
                // appear in row C.
                assertTrue(room, room.isEmpty() || room.startsWith(wing));
                shown.add(room);
            }
        }
        // A102 is free all day, every day; A101 never is.
        assertTrue(shown.toString(), shown.contains("A102") && shown.contains("C201"));
        assertFalse(shown.contains("A101"));

        // The server has no timetable before its first term, and answers 400.
        Query.getInstance().queryPeriod(new BeanSend.Builder().setDate(2019, 9, 2).setBuilding(Building.D9)
                .setId(0).setPeriod(Period.ALL).build());
        // The card is still a callback on the shared Query, so a failing D9 reply it did not send
        // still reaches it; the wait ends when the title shows the error naming the building.
        Await.until(() -> ClassroomScreens.text(card.getView(), R.id.cl_classroom_main_module_build).equals("无法获得东九的教室数据"));
        // A failed reply also empties the rows, so the first slot of row A reads "".
        assertEquals("", ClassroomScreens.text(rows.getChildAt(0), R.id.cl_classroom_main_module_item_room_a));

        // The whole card view is the click target.
        card.getView().performClick();
        // Robolectric only records the started intent, so the test checks its component class.
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardLeavesTheQueryWhenItsHostIsDestroyed() throws Exception {
        // The controller is kept so the test can drive the lifecycle itself.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ClassroomMainModuleFragment card = new ClassroomMainModuleFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, card).commit();
        host.get().getFragmentManager().executePendingTransactions();
        // The callback is registered once the fragment is added.
        assertTrue(Query.getInstance().containCallback(card));
        // destroyed without finishing, as on a rotation
        host.pause().stop().destroy();
        // Pause, stop and destroy without finish must remove the callback, or Query would keep
        // calling into a detached card.
        assertFalse(Query.getInstance().containCallback(card));
    }
}
