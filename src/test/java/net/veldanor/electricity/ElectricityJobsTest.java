/*
 * Robolectric tests of the electricity card (ElectricityMainModuleFragment) and the electricity
 * MainActivity, driven through taps, typed text and dialogs. They check the texts shown, the ring
 * angle, the curve points and what Cache holds afterwards. Answers arrive after the views are
 * built, so each test waits on a text or dialog appearing before it asserts. Two tests read
 * Query's private mCallbackList to check that a recreated activity, or a card whose host is
 * destroyed, is no longer listed.
 */
package net.veldanor.electricity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import net.veldanor.Await;
import net.veldanor.electricity.mainmodule.ElectricityMainModuleFragment;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;
import net.veldanor.electricity.widget.AnnulusView;
import net.veldanor.electricity.widget.CurveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static net.veldanor.electricity.Screens.string;
import static net.veldanor.electricity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectricityJobsTest {
    @Before
    public void setUp() throws Exception {
        // Screens.fresh() clears the Cache and Query singletons. Without it, a dormitory stored or
        // a callback added by an earlier test would change which room the card asks for and which
        // objects Query answers.
        Screens.fresh();
    }

    @Test
    public void cardShowsTheStoredDormitorysCharge() throws Exception {
        // The card reads the stored dormitory to decide which room to query, so it is stored
        // before Screens.card() creates the card.
        Screens.storeDormitory(Area.WEST, "3", "110");
        ElectricityMainModuleFragment card = Screens.card();
        View view = card.getView();
        // Asserting before the rest text is non-empty would read the field before the answer has
        // been shown.
        Await.until(() -> text(view, R.id.activity_main_electric_core_rest).length() > 0);

        assertEquals("47.5", text(view, R.id.activity_main_electric_core_rest));
        assertEquals(string(R.string.electricity_rest_normal), text(view, R.id.activity_main_electric_text_description));
        AnnulusView ring = view.findViewById(R.id.activity_main_electric_core_annulus);
        // The end angle is a float worked out from the rest value, so it is compared within 0.1.
        assertEquals(33.2f, ring.getAngleEnd(), 0.1f);
    }

    @Test
    public void screenShowsTheCardsLastResult() throws Exception {
        // screenFromCard starts MainActivity with the intent the card sent when tapped, so the
        // screen opens on the card's last result without a query of its own.
        MainActivity screen = Screens.screenFromCard(Area.YUNYUAN, "5", "301");
        View view = screen.getWindow().getDecorView();

        assertEquals("201.5", text(view, R.id.activity_electricity_second_core_rest));
        assertEquals(string(R.string.electricity_rest_high), text(view, R.id.activity_electricity_second_description));
        CurveView curve = screen.findViewById(R.id.activity_electricity_bottom_curve);
        // Seven points leave six gaps between days. The five drops add up to 31.4 and are divided
        // by all six gaps: 31.4 / 6 ≈ 5.23, shown as 5.2.
        assertEquals(7, curve.getDataList().size());
        assertEquals(182.3f, curve.getDataList().get(0).getRest(), 0.01f);
        // drops 6.2 + 5.7 + 6.8 + 6.3 + 6.4 over 6 days; the top-up is left out
        assertEquals("5.2", text(view, R.id.activity_electricity_third_average));
    }

    @Test
    public void switchDormitoryShowsAndStoresTheNewRoom() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.activity_electricity_top_switch).performClick();
        // Runs the work the switch tap posted on the main looper before the spinner and fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.activity_electricity_switchdormitory_spinner_area)).setSelection(2);
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_build)).setText("5");
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_room)).setText("301");
        // Idling delivers the spinner's selection before confirm is tapped, so confirm reads
        // position 2, which is expected to be Area.YUNYUAN.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();

        View view = screen.getWindow().getDecorView();
        Await.until(() -> text(view, R.id.activity_electricity_second_core_rest).length() > 0);
        assertEquals("201.5", text(view, R.id.activity_electricity_second_core_rest));
        // The new room must be both shown on screen and kept as Cache's last dormitory for the
        // next start.
        BeanSend stored = Cache.getInstance().getLastAreaBuildRoom();
        assertEquals(Area.YUNYUAN, stored.getArea());
        assertEquals("5", stored.getBuildId());
        assertEquals("301", stored.getRoomId());
    }

    @Test
    public void setAlarmUpdatesTheThresholdOfTheBoundEmail() throws Exception {
        MainActivity screen = Screens.screenFromCard(Area.EAST, "12", "204");
        // Binding an address with notify 25 first gives the alarm screen a threshold to show. The
        // await below waits for the dialog that reports the bind.
        Query.getInstance().bind(Who.EMAIL_DIALOG_BIND, new BeanSend.Builder(Cache.getInstance().getLastAreaBuildRoom())
                .setEmail("alarm@example.com").setNotify(25).build());
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText number = screen.findViewById(R.id.activity_electricity_setalarm_number);
        // The threshold field is filled from the bound record, so it reads 25 before being
        // changed.
        assertEquals("25", number.getText().toString());
        number.setText("15");
        screen.findViewById(R.id.activity_electricity_setalarm_back).performClick();

        // The update's success toast marks the answer as handled. Only then is Cache's last full
        // record expected to hold 15.
        Await.until(() -> string(R.string.electricity_code_success_email_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, Cache.getInstance().getLastFull().getNotify());
    }

    @Test
    public void emailDialogBindsAndUnbinds() throws Exception {
        MainActivity screen = Screens.screenFromCard(Area.ZISONG, "9", "506");
        // Opens the alarm screen so that its e-mail button exists for emailDialog.
        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog bind = emailDialog(screen);
        ((EditText) bind.findViewById(R.id.activity_electricity_setalarm_email_edit)).setText("me@example.com");
        bind.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        // The bind's outcome is reported through an alert dialog whose message is checked next.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string(R.string.electricity_code_success_email_bind),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("me@example.com", Cache.getInstance().getLastFull().getEmail());

        // Runs a second of main-looper work left by the first dialog before the second one is
        // opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog unbind = emailDialog(screen);
        // Choosing the unbind option before confirm turns the request into an unbind. Afterwards
        // Cache's e-mail is the empty string.
        unbind.findViewById(R.id.activity_electricity_setalarm_email_select_unbind_container).performClick();
        unbind.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        Await.until(() -> string(R.string.electricity_code_success_email_unbind).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("", Cache.getInstance().getLastFull().getEmail());
    }

    @Test
    public void screenLeavesTheQueryWhenRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        // recreate() destroys the old instance and builds a new one. Query's list must drop the
        // old one and hold the new one, or it would keep a reference to a destroyed activity.
        controller.recreate();
        List<?> callbacks = ReflectionHelpers.getField(Query.getInstance(), "mCallbackList");
        assertFalse(callbacks.contains(old));
        assertTrue(callbacks.contains(controller.get()));
    }

    @Test
    public void cardLeavesTheQueryWhenItsHostIsDestroyed() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ElectricityMainModuleFragment card = new ElectricityMainModuleFragment();
        // commitNow attaches the card at once, so it is in place before the host goes through
        // pause, stop and destroy.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        host.pause().stop().destroy();
        List<?> callbacks = ReflectionHelpers.getField(Query.getInstance(), "mCallbackList");
        assertFalse(callbacks.contains(card));
    }

    /** Taps the alarm screen's e-mail button, which opens the dialog with the cached address. */
    static Dialog emailDialog(MainActivity screen) {
        // The dialog is taken with no looper idling in between, so this relies on the tap opening
        // it at once. Otherwise an earlier dialog would be returned.
        screen.findViewById(R.id.activity_electricity_setalarm_alarm).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
