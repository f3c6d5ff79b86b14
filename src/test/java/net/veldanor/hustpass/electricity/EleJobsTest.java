/*
 * Tests the hustpass electricity screens, which share state through the "location" and "threshold"
 * SharedPreferences and AlarmManager. EleMainActivity shows remaining power, average use and days
 * left for the stored room. The switch-dormitory screen writes the room, and the set-alarm screen
 * stores a threshold and schedules a daily QueryRemainElectricityService run. The service posts a
 * notification when power falls below the threshold, and a boot broadcast schedules the alarm
 * again.
 */
package net.veldanor.hustpass.electricity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.veldanor.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EleJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    /**
     * The area is kept as an int index, the build and room as strings, under the keys the screens
     * read.
     */
    static void storeLocation(int area, String build, String room) {
        RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putInt("area", area).putString("build", build).putString("room", room).apply();
    }

    @Test
    public void mainScreenShowsRemainAverageAndDaysLeft() throws Exception {
        // A notification with id 1 is posted first, so the next check can show that opening the
        // screen removes it.
        notifications.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
        storeLocation(2, "5", "301");
        EleMainActivity screen = Robolectric.buildActivity(EleMainActivity.class).setup().get();
        assertNull(shadowOf(notifications).getNotification(1));

        TextView remain = screen.findViewById(R.id.ele_tv_remain);
        Await.until(() -> remain.length() > 0);
        assertEquals("201.5", remain.getText().toString());
        // drops 6.2 + 5.7 + 6.8 + 6.3 + 6.4 between the days in date order; the top-up is left out
        assertEquals("6.28", ((TextView) screen.findViewById(R.id.ele_tv_average)).getText().toString());
        // Here the five drops are divided by their count: 31.4 / 5 = 6.28. Days left is 201.5 /
        // 6.28 ≈ 32.1, shown as 32.
        assertEquals("32", ((TextView) screen.findViewById(R.id.ele_tv_remaining_days)).getText().toString());
        assertEquals("电量满满哒，空调请随便用哦!", ((TextView) screen.findViewById(R.id.ele_tv_notice)).getText().toString());

        // The two menu items start the switch-dormitory and set-alarm screens.
        shadowOf(screen).clickMenuItem(R.id.ele_switch);
        assertEquals(EleSwitchDormitoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.ele_notification);
        assertEquals(EleSetAlarmActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchDormitoryStoresTheRoomAndFollowsTheSteps() {
        EleSwitchDormitoryActivity screen = Robolectric.buildActivity(EleSwitchDormitoryActivity.class).setup().get();
        AssemblyLineView steps = screen.findViewById(R.id.ele_alv);
        // The step view starts at node 0. A touch on the room field is expected to move it to node
        // 2.
        assertEquals(0, (int) ReflectionHelpers.getField(steps, "activeNode"));
        TextView room = screen.findViewById(R.id.ele_et_room);
        // A down event at (1, 1) with down and event times of 0 and no meta state.
        room.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, (int) ReflectionHelpers.getField(steps, "activeNode"));

        ((Spinner) screen.findViewById(R.id.ele_spinner)).setSelection(2);
        // Idling delivers the spinner selection before the fields are filled and confirm is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.ele_et_build)).setText("5");
        room.setText("301");
        screen.findViewById(R.id.ele_tv_confirm).performClick();

        // The result intent carries the area as a string, while the preferences keep its index 2.
        assertEquals("韵苑", shadowOf(screen).getResultIntent().getStringExtra("area"));
        SharedPreferences location = app.getSharedPreferences("location", Context.MODE_PRIVATE);
        assertEquals(2, location.getInt("area", -1));
        assertEquals("5", location.getString("build", null));
        assertEquals("301", location.getString("room", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setAlarmStoresTheThresholdAndSchedulesTheDailyQuery() {
        EleSetAlarmActivity screen = Robolectric.buildActivity(EleSetAlarmActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.ele_et_threshold)).setText("10");
        screen.findViewById(R.id.ele_tv_confirm).performClick();

        assertEquals(10, app.getSharedPreferences("threshold", Context.MODE_PRIVATE).getInt("threshold", -1));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm repeats once a day and its PendingIntent targets the service.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(QueryRemainElectricityService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("电费警报设置成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(screen).clickMenuItem(R.id.ele_cancel_alarm);
        // Cancelling leaves no alarm scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("警报取消成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void serviceNotifiesBelowTheThresholdAndTheReceiverRestartsTheAlarm() throws Exception {
        storeLocation(0, "12", "204");
        app.getSharedPreferences("threshold", Context.MODE_PRIVATE).edit().putInt("threshold", 20).apply();
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(QueryRemainElectricityService.class).create().startCommand(0, 1);
        Await.until(() -> shadowOf(notifications).getNotification(1) != null);
        Notification low = shadowOf(notifications).getNotification(1);
        // The notification text carries the stored threshold of 20 and opens EleMainActivity when
        // tapped.
        assertEquals("您的电量低于警报值20, 赶紧去充电费吧", shadowOf(low).getContentText().toString());
        assertEquals(EleMainActivity.class.getName(),
                shadowOf(low.contentIntent).getSavedIntent().getComponent().getClassName());

        AlarmScheduler.startAlarm(app);
        // Unlike peekNextScheduledAlarm, getNextScheduledAlarm removes the alarm from the list.
        // This leaves nothing scheduled before the boot broadcast.
        shadowOf(alarms).getNextScheduledAlarm(); // a reboot drops the alarm
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the boot receiver run before the alarm list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QueryRemainElectricityService.class.getName(),
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
