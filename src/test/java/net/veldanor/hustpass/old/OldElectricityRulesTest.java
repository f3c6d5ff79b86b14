/*
 * Checks the input rules of the old electricity screen, which OldScreens.electricity opens for
 * West area building 3, room 110. On the switch-dormitory page, confirming first refuses a missing
 * building, then a missing room, then a building the West area does not have. On the alarm page,
 * the e-mail dialog refuses an empty address. After each tap that opens or closes a page, the main
 * looper is idled so the new page's views exist.
 */
package net.veldanor.hustpass.old;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import net.veldanor.electricity.query.Area;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.electricity.ELActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.veldanor.hustpass.old.OldScreens.string;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldElectricityRulesTest {

    @Before
    public void setUp() throws Exception {
        OldScreens.fresh();
    }

    @Test
    public void switchRefusesAMissingOrUnknownBuildingAndTheEmailDialogAnEmptyAddress() throws Exception {
        ELActivity screen = OldScreens.electricity(Area.WEST, "3", "110");
        screen.findViewById(R.id.activity_electricity_top_switch).performClick();
        // Idling runs the page change, so the switch page's spinner and fields can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.activity_electricity_switchdormitory_spinner_area)).setSelection(Area.WEST.getIndex());
        shadowOf(Looper.getMainLooper()).idle();
        EditText build = (EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_build);
        EditText room = (EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_room);
        // With both fields empty, the building message wins, so the building is checked before the
        // room.
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();
        assertEquals(string(R.string.electricity_build_id_empty), ShadowToast.getTextOfLatestToast());
        build.setText("4");
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();
        assertEquals(string(R.string.electricity_room_id_empty), ShadowToast.getTextOfLatestToast());
        room.setText("101");
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();
        // Building and room are both given, but the West area has no building 4, and the toast
        // says so.
        assertEquals("西区没有4栋 ╥﹏╥", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.activity_electricity_switchdormitory_back).performClick();
        // The switch page is closed before the alarm page is opened.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.activity_electricity_setalarm_alarm).performClick();
        // The alarm button opens the e-mail dialog, and confirming it with the address field
        // untouched gives the empty-address toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        assertEquals(string(R.string.electricity_email_empty), ShadowToast.getTextOfLatestToast());
    }
}
