/*
 * A started service that compares the saved dormitory's remaining electricity with the saved
 * threshold and posts a notification when it is lower. Each onStartCommand reads the "location"
 * preferences. If the network is down, it asks AlarmScheduler for another run later; otherwise it
 * runs the query pipeline, whose result comes back through dispatchQueryResult to checkThreshold.
 * Without a complete saved location it does nothing.
 */
package net.veldanor.hustpass.electricity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class QueryRemainElectricityService extends Service {
    private String[] areaNames;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // areaNames must be loaded before any start command, because queryRemainElectricity
        // indexes it with the stored area.
        areaNames = getResources().getStringArray(R.array.areas);
        super.onCreate();
    }

    /**
     * 读取保存的位置并查询剩余电量
     */
    private void queryRemainElectricity() {
        SharedPreferences preferences = getSharedPreferences("location", MODE_PRIVATE);

        int area = preferences.getInt("area", -1);
        String areaName = area == -1 ? null : areaNames[area];
        String buildName = preferences.getString("build", null);
        String roomName = preferences.getString("room", null);
        if (areaName != null && buildName != null && roomName != null) {
            if (!NetworkUtils.isNetworkAvailable(QueryRemainElectricityService.this)) {
                // Retries after 30 * 60 * 1000 = 1,800,000 milliseconds, which is half an hour.
                scheduleNextQuery(30 * 60 * 1000L);
                Log.d("QueryRemainElectricity", "net work is not available");
            } else {
                ElectricityApi.getInstance().query(areaName, buildName, roomName)
                        .filter(ServiceResponseCodeFilter.create())
                        .map(ServiceResultExtractor.create())
                        .subscribe(ServiceCheckAction.create(QueryRemainElectricityService.this));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        queryRemainElectricity();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 供查询成功的回调调用
     */
    static void dispatchQueryResult(QueryRemainElectricityService service, ElectricityQueryResult result) {
        service.checkThreshold(result);
    }

    /**
     * 检查电量是否低于预设值
     */
    private void checkThreshold(ElectricityQueryResult result) {
        SharedPreferences preferences = getSharedPreferences("threshold", MODE_PRIVATE);
        int threshold = preferences.getInt("threshold", -1);
        // -1 means no threshold was saved, so no check is made. The comparison is strict: a remain
        // of 20 against a threshold of 20 posts nothing, but 19.5 does.
        if (threshold >= 0) {
            if (Float.valueOf(result.remain) < threshold) {
                notifyLowThreshold(threshold);
            }
        }
    }

    /**
     * 提醒剩余电量小于阈值
     */
    private void notifyLowThreshold(int threshold) {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Tapping the notification opens EleMainActivity, which cancels notification 1 when it is
        // created.
        PendingIntent pendingIntent
                = PendingIntent.getActivity(this, 0, new Intent(this, EleMainActivity.class), 0);

        // The vibration pattern is no delay, then 400 ms on, 200 ms off and 400 ms on.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("校园通温馨提示")
                .setContentText("您的电量低于警报值" + String.valueOf(threshold) + ", 赶紧去充电费吧")
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{0, 400, 200, 400})
                .setContentIntent(pendingIntent)
                .build();

        // Id 1 makes each new warning replace the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

    /**
     * 安排下一次查询的时间
     */
    private void scheduleNextQuery(long delay) {
        AlarmScheduler.cancelAlarm(this);
        AlarmScheduler.scheduleAlarm(this, delay);
    }

    static Boolean isSuccess(ApiResponse response) {
        return response.code == 200;
    }

    static ElectricityQueryResult extractResult(ApiResponse response) {
        return response.data;
    }
}
