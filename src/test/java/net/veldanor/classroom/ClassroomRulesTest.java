/*
 * Robolectric tests of the query rules. They cover how Query dispatches a reply to callback
 * methods by reply code, how the bottom session tabs filter free rooms, how a typed room number
 * expands into building room IDs for search, and how Period.getCurrentPeriod maps the hour. The
 * dispatch test registers one CallbackDefault that records each call as text, so a send's record
 * is complete once it ends in "finish;". Screen tests go through ClassroomScreens to open, tap and
 * settle.
 */
package net.veldanor.classroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.classroom.query.BeanReceivePeriod;
import net.veldanor.classroom.query.BeanReceiveRoom;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.CallbackDefault;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassroomRulesTest {

    @Before
    public void setUp() throws Exception {
        ClassroomScreens.fresh();
    }

    @Test
    public void queryDispatchesOnTheReplyCode() throws Exception {
        // Written by the callback, cleared before each send and polled by the wait.
        final StringBuilder calls = new StringBuilder();
        Query.getInstance().addCallback(new CallbackDefault() {
            @Override
            public void noError(BeanSend send, BeanReceivePeriod period, BeanReceiveRoom room, Response response) {
                // Only one of period or room is non-null, depending on the query that ran. Period
                // replies record the night's whole-day rooms, and room replies record the room IDs
                // keyed in the data.
                calls.append(period != null ? "period:" + period.getData().getNight().getWhole()
                        : "room:" + room.getData().keySet()).append(' ');
            }

            @Override
            public void failedToGetData(BeanSend send, Response response) {
                calls.append("failed ");
            }

            @Override
            public void errorQueryArgs(BeanSend send, Response response) {
                calls.append("args ");
            }

            @Override
            public void finish(BeanSend send) {
                // finish comes after each of the other outcomes, and its ";" is what the wait
                // looks for.
                calls.append("finish;");
            }
        });
        // One expected record per entry of sends, in the same order.
        String[] expected = {
                "period:101 102 F101 finish;",
                "room:[101, F101] finish;",
                "failed finish;",
                "failed finish;",
                "args finish;"};
        // In order: a period query for today, a room query for two IDs, a period query on a date
        // with no timetable, a room query for an unknown room, and a room query with nothing
        // between separators. Their outcomes are noError, noError, failedToGetData,
        // failedToGetData and errorQueryArgs.
        BeanSend[] sends = {
                new BeanSend.Builder().setCurrentDate().setBuilding(Building.D12).setPeriod(Period.ALL).build(),
                new BeanSend.Builder().setCurrentDate().setBuilding(Building.D12).setRoomId("101;F101;").build(),
                new BeanSend.Builder().setDate(2019, 9, 2).setBuilding(Building.D12).setPeriod(Period.ALL).build(),
                new BeanSend.Builder().setCurrentDate().setBuilding(Building.D12).setRoomId("F999").build(),
                new BeanSend.Builder().setCurrentDate().setBuilding(Building.D12).setRoomId(";").build()};
        for (int i = 0; i < sends.length; i++) {
            // Clears the previous record, so endsWith(";") can only match this send's finish.
            calls.setLength(0);
            // A send with a period goes to queryPeriod, and one with only room IDs goes to
            // queryRoom.
            if (sends[i].getPeriod() != null) {
                Query.getInstance().queryPeriod(sends[i]);
            } else {
                Query.getInstance().queryRoom(sends[i]);
            }
            Await.until(() -> calls.toString().endsWith(";"));
            assertEquals(expected[i], calls.toString());
        }
    }

    @Test
    public void tabsKeepRoomsFreeInEverySelectedSessionGroupedByFloor() throws Exception {
        MainActivity activity = ClassroomScreens.open(Building.D12);
        View all = activity.findViewById(R.id.cl_classroom_bottom_all_container);
        // After these two taps on "all" no session is selected, and the list is empty.
        ClassroomScreens.tap(all);
        ClassroomScreens.tap(all);
        assertEquals("", ClassroomScreens.shown(activity));
        // With only session A selected, the list shows rooms free in A grouped by floor: 102 on
        // floor 1, 205 on floor 2 and F101 on floor F1.
        ClassroomScreens.tap(activity.findViewById(R.id.cl_classroom_bottom_a_container));
        assertEquals("1楼:102 2楼:205 F1楼:F101", ClassroomScreens.shown(activity));
        // Adding D keeps only rooms free in both A and D, which drops 205.
        ClassroomScreens.tap(activity.findViewById(R.id.cl_classroom_bottom_d_container));
        assertEquals("1楼:102 F1楼:F101", ClassroomScreens.shown(activity));
        // A tab toggles, so this deselects A and leaves D alone, where 101 is free as well.
        ClassroomScreens.tap(activity.findViewById(R.id.cl_classroom_bottom_a_container));
        assertEquals("1楼:101,102 F1楼:F101", ClassroomScreens.shown(activity));

        // Selecting the other four sessions as well turns "all" on.
        for (int tab : new int[]{R.id.cl_classroom_bottom_a_container, R.id.cl_classroom_bottom_b_container,
                R.id.cl_classroom_bottom_c_container, R.id.cl_classroom_bottom_e_container}) {
            // Turns A back on and adds B, C and E, so all five sessions are selected.
            ClassroomScreens.tap(activity.findViewById(tab));
        }
        // The "all" label takes the selected colour once every session is on.
        assertEquals(activity.getResources().getColor(R.color.cl_classroom_bottom_text_selected),
                ((TextView) activity.findViewById(R.id.cl_classroom_bottom_all_text)).getCurrentTextColor());
        // Same as "all" alone: only 102 is free in every session.
        assertEquals("1楼:102", ClassroomScreens.shown(activity));
    }

    @Test
    public void roomNumbersExpandPerBuilding() throws Exception {
        // X12 expands "305" to N305 and S305; each result lists free sessions, then after "|" each
        // busy session with its lesson.
        assertTrue(search(Building.X12, "305", true).startsWith("N305[3-4节,5-6节,7-8节,9-11节|1-2节 材料力学 韩老师;] S305["));
        // For an unknown number the X12 error lists the expanded IDs joined by ":".
        assertEquals("没有办法获取到\n西十二的\"N999:S999\"\n的排课信息", search(Building.X12, "999", false));
        // D12 expands "101" to 101 and F101.
        assertTrue(search(Building.D12, "101", true).matches("101\\[.*] F101\\[.*]"));
        // An unknown D12 number appears in the error as typed.
        assertEquals("没有办法获取到\n东十二的\"105\"\n的排课信息", search(Building.D12, "105", false));
        // D9 expands "305" over wings A, B and C, while X5 keeps the number as typed.
        assertTrue(search(Building.D9, "305", true).matches("A305\\[.*] B305\\[.*] C305\\[.*]"));
        assertEquals("没有办法获取到\n西五的\"305\"\n的排课信息", search(Building.X5, "305", false));
    }

    /**
     * Opens the screen on the building, opens the search fragment, types the room and searches. It
     * then checks the error container is hidden when the room is found and shown when not, and
     * returns the result text or the error text.
     */
    private String search(Building building, String room, boolean found) throws Exception {
        MainActivity activity = ClassroomScreens.open(building);
        activity.findViewById(R.id.cl_classroom_top_search).performClick();
        // Runs the pending transaction so the fragment's views exist.
        activity.getFragmentManager().executePendingTransactions();
        ((EditText) activity.findViewById(R.id.cl_classroom_fragment_edit)).setText(room);
        activity.findViewById(R.id.cl_classroom_fragment_search).performClick();
        ClassroomScreens.settle();
        View error = activity.findViewById(R.id.cl_classroom_fragment_error_container);
        assertEquals(found ? View.GONE : View.VISIBLE, error.getVisibility());
        return found ? ClassroomScreens.results((ViewGroup) activity.findViewById(R.id.cl_classroom_fragment_detail_container))
                : ClassroomScreens.text(error, R.id.cl_classroom_fragment_error_description);
    }

    @Test
    public void periodFollowsTheTimeOfDay() {
        // The default time zone is process-wide, so it is restored in finally to keep later tests
        // unshifted.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Boundary hours: 12 and 18 start PM and NIG, while 11 and 17 are still AM and PM.
            int[] hours = {0, 11, 12, 17, 18, 23};
            Period[] periods = {Period.AM, Period.AM, Period.PM, Period.PM, Period.NIG, Period.NIG};
            for (int i = 0; i < hours.length; i++) {
                // Read on each pass, since the UTC hour can roll over during the loop.
                int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // Picks the zone whose offset turns the current UTC hour into the wanted local
                // hour; for UTC 15 and hour 11, (11 - 15 + 24) % 24 = 20 gives GMT+20:00, and 15 +
                // 20 = 35, which is 11 modulo 24.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hours[i] - utc + 24) % 24)));
                assertEquals("hour " + hours[i], periods[i], Period.getCurrentPeriod());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
