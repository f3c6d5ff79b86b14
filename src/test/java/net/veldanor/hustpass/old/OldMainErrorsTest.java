/*
 * Checks the error states of the old main screen and the electricity detail screen it opens. With
 * no dormitory stored, both screens show the setup hint, and the detail screen hides its alarm
 * button. With a dormitory whose answers carry no data, the test polls until both the electricity
 * card and the classroom card have reacted. A classroom query the server refuses then puts a
 * message naming the building in the classroom card.
 */
package net.veldanor.hustpass.old;

import android.view.View;

import net.veldanor.Await;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;
import net.veldanor.electricity.query.Area;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.electricity.ELActivity;
import net.veldanor.hustpass.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.veldanor.hustpass.old.OldScreens.string;
import static net.veldanor.hustpass.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldMainErrorsTest {

    @Before
    public void setUp() throws Exception {
        OldScreens.fresh();
    }

    @Test
    public void noDormitoryShowsTheSetUpHintHereAndOnTheDetailScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // With nothing stored, the electricity card shows the setup hint, and its error view is
        // visible.
        assertEquals(string(R.string.electricity_rest_no_setup), text(screen, R.id.activity_main_electric_text_description));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_electric_error).getVisibility());

        main.findViewById(R.id.activity_main_electric_container).performClick();
        // The detail screen is built from the intent the main screen started, so it gets the same
        // missing-dormitory state.
        ELActivity detail = Robolectric.buildActivity(ELActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(string(R.string.electricity_rest_no_setup),
                text(detail.getWindow().getDecorView(), R.id.activity_electricity_second_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_electricity_second_error_no_set_dormitory_part_1).getVisibility());
        // With no dormitory, the alarm button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_electricity_second_alarm).getVisibility());
    }

    @Test
    public void answersWithoutDataShowTheCardsErrors() throws Exception {
        // This dormitory is expected to get an electricity answer with no data.
        MainActivity main = OldScreens.start(Area.EAST, "1", "101").setup().get();
        View screen = main.getWindow().getDecorView();
        View rows = main.findViewById(R.id.activity_main_classroom_item_container);
        // Both cards answer on their own, so the poll waits until the failure text is shown and
        // the first classroom row has an indicator.
        Await.until(() -> text(screen, R.id.activity_main_electric_text_description)
                .equals(string(R.string.electricity_code_fail_to_get_data))
                && text(rows, R.id.activity_main_classroom_item_indicator).length() > 0);
        // A failed answer leaves the remain field empty rather than showing a number.
        assertEquals("", text(screen, R.id.activity_main_electric_core_rest));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_electric_error).getVisibility());

        // The server has no timetable before its first term, and answers 400.
        Query.getInstance().queryPeriod(new BeanSend.Builder().setDate(2019, 9, 2).setBuilding(Building.D12)
                .setPeriod(Period.ALL).build());
        // The refused query replaces the building title with a message naming D12.
        Await.until(() -> text(screen, R.id.activity_main_classroom_build).equals("无法获得D12的教室数据"));
        // After the failure, the first room slot of the rows is blank.
        assertEquals("", text(rows, R.id.activity_main_classroom_item_room_a));
    }
}
