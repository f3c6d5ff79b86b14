/*
 * Walks the old electricity screen through one full session, starting from a result OldScreens
 * gives for Yunyuan building 5, room 301. It checks the shown remain, ring angle, curve and daily
 * average. It then switches to a Zisong room and waits for the new answer. Next it binds an
 * e-mail, updates the threshold, and unbinds the e-mail, each time waiting for the success toast.
 * Each of these is also checked against the electricity Cache singleton, which the screen updates
 * as answers arrive.
 */
package net.veldanor.hustpass.old;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import net.veldanor.Await;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.widget.CurveView;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.electricity.ELActivity;
import net.veldanor.hustpass.widget.AnnulusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.veldanor.hustpass.old.OldScreens.string;
import static net.veldanor.hustpass.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldElectricityTest {

    @Before
    public void setUp() throws Exception {
        OldScreens.fresh();
    }

    @Test
    public void showsTheGivenResultSwitchesDormitorySetsTheAlarmAndBindsAndUnbindsAnEmail() throws Exception {
        ELActivity screen = OldScreens.electricity(Area.YUNYUAN, "5", "301");
        View view = screen.getWindow().getDecorView();
        assertEquals("201.5", text(view, R.id.activity_electricity_second_core_rest));
        // 201.5 left gives the high-remain description.
        assertEquals(string(R.string.electricity_rest_high), text(view, R.id.activity_electricity_second_description));
        // The ring's end angle follows the remain, here about 175.3 degrees for 201.5.
        assertEquals(175.3f, ((AnnulusView) screen.findViewById(R.id.activity_electricity_second_core_annulus)).getAngleEnd(), 0.1f);
        CurveView curve = (CurveView) screen.findViewById(R.id.activity_electricity_bottom_curve);
        // The curve holds seven daily points, the oldest at 182.3.
        assertEquals(7, curve.getDataList().size());
        assertEquals(182.3f, curve.getDataList().get(0).getRest(), 0.01f);
        // drops 6.2 + 5.7 + 6.8 + 6.3 + 6.4 over 6 days; the top-up is left out
        assertEquals("5.2", text(view, R.id.activity_electricity_third_average));

        screen.findViewById(R.id.activity_electricity_top_switch).performClick();
        idle();
        ((Spinner) screen.findViewById(R.id.activity_electricity_switchdormitory_spinner_area)).setSelection(Area.ZISONG.getIndex());
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_build)).setText("9");
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_room)).setText("506");
        idle();
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();
        // The new dormitory's answer comes back later, so the test polls until the remain reads
        // 56.0.
        Await.until(() -> text(view, R.id.activity_electricity_second_core_rest).equals("56.0"));
        // (3.5 + 4.0) / 2
        assertEquals("3.8", text(view, R.id.activity_electricity_third_average));
        BeanSend stored = Cache.getInstance().getLastAreaBuildRoom();
        // The cache now holds the switched dormitory, so it is what later queries and launches
        // use.
        assertEquals(Area.ZISONG, stored.getArea());
        assertEquals("506", stored.getRoomId());

        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        idle();
        Dialog bind = emailDialog(screen);
        ((EditText) bind.findViewById(R.id.activity_electricity_setalarm_email_edit)).setText("me@example.com");
        // Binding sends a request, so the toast is awaited before the cached e-mail is checked.
        bind.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        awaitToast(R.string.electricity_code_success_email_bind);
        assertEquals("me@example.com", Cache.getInstance().getLastFull().getEmail());

        ((EditText) screen.findViewById(R.id.activity_electricity_setalarm_number)).setText("15");
        // Leaving the alarm page with a new number sends the threshold update, which the cache
        // then holds as 15.
        screen.findViewById(R.id.activity_electricity_setalarm_back).performClick();
        awaitToast(R.string.electricity_code_success_email_update);
        assertEquals(15, Cache.getInstance().getLastFull().getNotify());

        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        idle();
        Dialog unbind = emailDialog(screen);
        // Choosing the unbind option before confirming turns the same dialog into an unbind
        // request, after which the cached e-mail is empty.
        unbind.findViewById(R.id.activity_electricity_setalarm_email_select_unbind_container).performClick();
        unbind.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        awaitToast(R.string.electricity_code_success_email_unbind);
        assertEquals("", Cache.getInstance().getLastFull().getEmail());

        // the closed switch page and alarm pages leave no back-stack entry behind
        screen.findViewById(R.id.activity_electricity_setalarm_back).performClick();
        idle();
        screen.onBackPressed();
        // One back press finishes the activity, so the pages closed before it left nothing to pop.
        assertTrue(screen.isFinishing());
    }

    /** Taps the alarm screen's e-mail button, which opens the dialog with the cached address. */
    private static Dialog emailDialog(ELActivity screen) {
        screen.findViewById(R.id.activity_electricity_setalarm_alarm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls until the latest toast's text equals the string resource with this id.
     */
    private static void awaitToast(int id) throws Exception {
        Await.until(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the queued main-looper tasks, so page changes and view updates take effect before the
     * next lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
