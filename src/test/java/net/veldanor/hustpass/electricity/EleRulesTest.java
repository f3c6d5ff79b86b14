/*
 * Robolectric tests for the electricity module's rules. The reminder service posts notification 1
 * only once the remaining charge drops below a threshold stored in the "threshold" preferences.
 * The alarm screen refuses empty or small thresholds, and the main screen warns when no dormitory
 * is set. Daily usage reads zero when there is no drop, and the steps view can draw a single node.
 * Each test builds its component through Robolectric, then checks toasts, shadows and preferences.
 */
package net.veldanor.hustpass.electricity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EleRulesTest {
    /**
     * Robolectric gives each test a fresh application, so the preference written in the first test
     * does not reach the others.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceNotifiesOnlyBelowAStoredThreshold() {
        QueryRemainElectricityService service = Robolectric.buildService(QueryRemainElectricityService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ElectricityQueryResult result = new ElectricityQueryResult();
        result.remain = "19.5";
        QueryRemainElectricityService.dispatchQueryResult(service, result);
        // Nothing is stored under "threshold", so a remain of 19.5 is not compared with anything
        // and notification 1 is never posted.
        assertNull("no threshold stored", shadowOf(notifications).getNotification(1));

        app.getSharedPreferences("threshold", Context.MODE_PRIVATE).edit().putInt("threshold", 19).apply();
        // The threshold is now 19, and 19.5 is above it, so notification 1 is still absent.
        QueryRemainElectricityService.dispatchQueryResult(service, result);
        assertNull(shadowOf(notifications).getNotification(1));

        result.remain = "18.9";
        // 18.9 is below the stored 19, so this dispatch posts notification 1.
        QueryRemainElectricityService.dispatchQueryResult(service, result);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void screensRefuseASmallThresholdAndAMissingDormitory() {
        EleSetAlarmActivity alarm = Robolectric.buildActivity(EleSetAlarmActivity.class).setup().get();
        ((EditText) alarm.findViewById(R.id.ele_et_threshold)).setText("4");
        alarm.findViewById(R.id.ele_tv_confirm).performClick();
        assertEquals("提醒值太小了哦", ShadowToast.getTextOfLatestToast());
        // The refused value is never written, so reading the key falls back to the default of -1.
        assertEquals(-1, app.getSharedPreferences("threshold", Context.MODE_PRIVATE).getInt("threshold", -1));

        // A fresh main screen with no dormitory stored shows the setup hint as a toast during
        // setup.
        Robolectric.buildActivity(EleMainActivity.class).setup();
        assertEquals("您还没有设置寝室呢,请点击右上方添加寝室", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAlarmStartsNoAlarmForAnEmptyOrSmallThreshold() {
        EleSetAlarmActivity alarm = Robolectric.buildActivity(EleSetAlarmActivity.class).setup().get();
        // Both an empty field and "4" are confirmed in turn, and neither should start an alarm or
        // open a dialog.
        for (String threshold : new String[]{"", "4"}) {
            ((EditText) alarm.findViewById(R.id.ele_et_threshold)).setText(threshold);
            alarm.findViewById(R.id.ele_tv_confirm).performClick();
        }
        assertFalse(AlarmScheduler.isAlarmOn(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mainScreenShowsNoDailyUsageWithoutADrop() {
        EleMainActivity screen = Robolectric.buildActivity(EleMainActivity.class).setup().get();
        ElectricityRecord record = new ElectricityRecord();
        record.remain = "50";
        ElectricityQueryResult result = new ElectricityQueryResult();
        result.remain = "50";
        // The single record's remain equals the current remain, so there is no drop to average and
        // the screen shows "0.00".
        result.records = Collections.singletonMap("20151201", record);
        EleMainActivity.dispatchQueryResult(screen, result);
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.ele_tv_average)).getText().toString());
    }

    @Test
    public void stepsViewDrawsASingleStep() {
        // The nodeNum attribute is set to "1", the smallest case the view is asked to lay out.
        AssemblyLineView steps = new AssemblyLineView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nodeNum, "1").build());
        steps.layout(0, 0, 100, 200);
        // Drawing into a 100x200 bitmap passes as long as it throws nothing; no pixels are
        // checked.
        steps.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
    }
}
