/*
 * Tests of electricity error paths. They cover the main-screen card's message when no dormitory is
 * stored, for an unknown room, for missing arguments and for an unreachable server. They also
 * cover switching to an unknown room, refusal of empty or negative form entries, and the server
 * refusing a repeat bind or an unbind of an address never bound. Screens helpers build the card,
 * store a dormitory and open the screen, and each test starts from Screens.fresh.
 */
package net.veldanor.electricity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.veldanor.Await;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;

import static net.veldanor.electricity.Screens.string;
import static net.veldanor.electricity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectricityErrorPathsTest {
    @Before
    public void setUp() throws Exception {
        Screens.fresh();
    }

    @Test
    public void cardTellsWhyItShowsNoCharge() throws Exception {
        // With no dormitory stored, the card shows the no-setup text at once, so there is nothing
        // to wait for.
        assertEquals(string(R.string.electricity_rest_no_setup), cardMessage(false));

        // Room "999" in building 1 yields the fail-to-get-data message.
        Screens.storeDormitory(Area.EAST, "1", "999");
        assertEquals(string(R.string.electricity_code_fail_to_get_data), cardMessage(true));

        // An empty room ID yields the query-args message.
        Screens.storeDormitory(Area.EAST, "12", "");
        assertEquals(string(R.string.electricity_code_error_query_args), cardMessage(true));

        // Binds a free port and closes the socket, so nothing listens there afterwards.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points Query's Retrofit interface at the closed port, so the next request fails to
        // connect.
        Field server = Query.class.getDeclaredField("mServerQuery");
        server.setAccessible(true);
        server.set(Query.getInstance(), new RestAdapter.Builder().setEndpoint("http://127.0.0.1:" + closedPort)
                .build().create(Server.ServerQuery.class));
        Screens.storeDormitory(Area.EAST, "12", "204");
        assertEquals(string(R.string.electricity_code_connect_failure), cardMessage(true));
    }

    /**
     * Builds a card from the stored state and, when a query was sent, waits until the description
     * leaves the wait text. It then checks that the error view is shown and returns the
     * description.
     */
    private static String cardMessage(boolean answered) throws Exception {
        View card = Screens.card().getView();
        if (answered) {
            Await.until(() -> !string(R.string.electricity_rest_wait)
                    .equals(text(card, R.id.activity_main_electric_text_description)));
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.activity_main_electric_error).getVisibility());
        return text(card, R.id.activity_main_electric_text_description);
    }

    @Test
    public void switchingToAnUnknownRoomShowsTheFailureAndKeepsTheDormitory() throws Exception {
        MainActivity screen = Screens.screenFromCard(Area.WEST, "3", "110");
        screen.findViewById(R.id.activity_electricity_top_switch).performClick();
        // Runs the main looper so the switch view appears.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_room)).setText("999");
        screen.findViewById(R.id.activity_electricity_switchdormitory_confirm).performClick();

        View view = screen.getWindow().getDecorView();
        Await.until(() -> view.findViewById(R.id.activity_electricity_second_error_normal).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.electricity_code_fail_to_get_data), text(view, R.id.activity_electricity_second_description));
        // The failed switch leaves the cached room at 110.
        assertEquals("110", Cache.getInstance().getLastAreaBuildRoom().getRoomId());
    }

    @Test
    public void screensRefuseAnEmptyOrNegativeEntry() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.activity_electricity_top_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = screen.findViewById(R.id.activity_electricity_switchdormitory_confirm);
        // With both fields empty, the building is checked first.
        confirm.performClick();
        assertEquals(string(R.string.electricity_build_id_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.activity_electricity_switchdormitory_edit_build)).setText("5");
        // With a building given, the empty room is refused next.
        confirm.performClick();
        assertEquals(string(R.string.electricity_room_id_empty), ShadowToast.getTextOfLatestToast());

        screen = Screens.screenFromCard(Area.WEST, "3", "110");
        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ElectricityJobsTest.emailDialog(screen);
        dialog.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        assertEquals(string(R.string.electricity_email_empty), ShadowToast.getTextOfLatestToast());
        // Dismissed so the screen's alarm field can be reached.
        dialog.dismiss();

        ((EditText) screen.findViewById(R.id.activity_electricity_setalarm_number)).setText("-1");
        // Leaving the alarm view checks the threshold, and -1 is refused.
        screen.findViewById(R.id.activity_electricity_setalarm_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.electricity_alarm_below_0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatedBindAndUnbindOfAnUnboundAddressAreRefused() throws Exception {
        MainActivity screen = Screens.screenFromCard(Area.YUNYUAN, "5", "301");
        screen.findViewById(R.id.activity_electricity_second_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first bind of a new address succeeds and shows an alert dialog.
        confirm(ElectricityJobsTest.emailDialog(screen), "twice@example.com", false);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Binding the same address again is refused with the already-bound toast.
        confirm(ElectricityJobsTest.emailDialog(screen), "twice@example.com", false);
        Await.until(() -> string(R.string.electricity_code_email_has_been_bound).equals(ShadowToast.getTextOfLatestToast()));

        // Unbinding an address that was never bound is refused.
        confirm(ElectricityJobsTest.emailDialog(screen), "never@example.com", true);
        Await.until(() -> string(R.string.electricity_code_email_has_not_been_bound).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Optionally switches the dialog to unbind, types the email and confirms, then idles one
     * second so the click guard passes and posted work runs.
     */
    private static void confirm(Dialog dialog, String email, boolean unbind) {
        if (unbind) {
            dialog.findViewById(R.id.activity_electricity_setalarm_email_select_unbind_container).performClick();
        }
        ((EditText) dialog.findViewById(R.id.activity_electricity_setalarm_email_edit)).setText(email);
        dialog.findViewById(R.id.activity_electricity_setalarm_email_confirm).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
