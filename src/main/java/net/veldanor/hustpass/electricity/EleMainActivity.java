/*
 * Shows the remaining electricity of the saved dormitory, a daily average and an estimate of the
 * days left, and opens screens to change the dormitory or the alarm threshold. queryElectricity
 * reads the location saved under "location", runs the query pipeline and, through the static
 * dispatch methods, ends in showQueryResult or showQueryError. showQueryResult parses the
 * remaining value and derives the average from the dated records, and estimateDaysLeft builds on
 * calculateAverageUsage.
 */
package net.veldanor.hustpass.electricity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EleMainActivity extends BaseActivity {
    private TextView remainText;
    private TextView averageText;
    private TextView remainingDaysText;
    private TextView noticeText;

    private String areaName;
    private String buildName;
    private String roomName;
    private String[] areaNames;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ele_activity_main);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the low-electricity notification, which QueryRemainElectricityService posts with
        // the same id 1.
        notificationManager.cancel(1);

        // The order matters: loadLocation turns the stored area index into a name from areaNames,
        // and the text views must be bound before a result is written into them.
        loadAreaNames();
        initViews();
        queryElectricity();
    }

    /**
     * 初始化控件id
     */
    private void initViews() {
        remainText = (TextView) findViewById(R.id.ele_tv_remain);
        averageText = (TextView) findViewById(R.id.ele_tv_average);
        remainingDaysText = (TextView) findViewById(R.id.ele_tv_remaining_days);
        noticeText = (TextView) findViewById(R.id.ele_tv_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ele_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * 从资源文件中获取相应的区域号转换至field中的区域字段
     */
    private void loadAreaNames() {
        areaNames = getResources().getStringArray(R.array.areas);
    }

    /**
     * 查询并且在异步中处理结果
     */
    private void queryElectricity() {
        // Re-reads the saved location on every call, so names set in onActivityResult are replaced
        // by the stored ones; the dormitory screen writes them to the same preferences before it
        // returns.
        loadLocation();
        if (areaName != null && buildName != null && roomName != null) {
            showLoading("正在查询,请稍后...");
            ElectricityApi.getInstance()
                    .query(areaName, buildName, roomName)
                    .filter(ResponseCodeFilter.create())
                    .map(ResultExtractor.create())
                    .subscribe(QueryResultAction.create(this), QueryErrorAction.create(this));
        } else {
            Toast.makeText(EleMainActivity.this, "您还没有设置寝室呢,请点击右上方添加寝室", Toast.LENGTH_SHORT).show();
        }
    }

    private void showQueryError(Throwable e) {
        Toast.makeText(EleMainActivity.this, "查询失败,请稍后重试", Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    /**
     * 供查询失败的回调调用
     */
    static void dispatchQueryError(EleMainActivity activity, Throwable e) {
        activity.showQueryError(e);
    }

    /**
     * 供查询成功的回调调用
     */
    static void dispatchQueryResult(EleMainActivity activity, ElectricityQueryResult result) {
        activity.showQueryResult(result);
    }

    /**
     * 处理请求正常返回的数据
     */
    private void showQueryResult(ElectricityQueryResult result) {
        // The loading indicator is hidden first, so it goes away even if parsing remain below
        // throws for a non-numeric value.
        hideLoading();
        remainText.setText(result.remain);
        updateNotice(Float.valueOf(result.remain));
        remainingDaysText.setText(String.valueOf(estimateDaysLeft(result.remain, result.records)));
        // Locale.CHINA gives a dot as the decimal separator, and two places, e.g. 3.456 prints as
        // 3.46; the average is computed again here after estimateDaysLeft.
        averageText.setText(String.format(Locale.CHINA, "%.2f", calculateAverageUsage(result.records)));
    }

    /**
     * 按日期键升序比较历史记录
     */
    static int compareEntries(Map.Entry<String, ElectricityRecord> entry, Map.Entry<String, ElectricityRecord> other) {
        // Keys are parsed as integers, so "20" sorts before "100", an order plain string
        // comparison would reverse; a non-numeric key throws NumberFormatException.
        return Integer.valueOf(entry.getKey()).compareTo(Integer.valueOf(other.getKey()));
    }

    /**
     * 从响应中取出查询结果
     */
    static ElectricityQueryResult extractResult(ApiResponse response) {
        return response.data;
    }

    /**
     * 判断响应是否成功
     */
    static Boolean isSuccess(ApiResponse response) {
        // Only an exact code of 200 counts as success.
        return response.code == 200;
    }

    /**
     * 根据剩余电量显示提示语
     */
    private void updateNotice(float val) {
        // The bounds are strict, so exactly 100 gets the middle message and exactly 30 gets the
        // last.
        if (val > 100) {
            noticeText.setText("电量满满哒，空调请随便用哦!");
        } else if (val > 30) {
            noticeText.setText("电量还是够的，用空调不要心慌慌哦!");
        } else {
            noticeText.setText("要没电啦，赶快去充电费哦!");
        }
    }

    /**
     * 计算估计的可以坚持的天数
     */
    private int estimateDaysLeft(String remain, Map<String, ElectricityRecord> records) {
        float val = Float.valueOf(remain);
        float avg = calculateAverageUsage(records);
        // Rounds to the nearest day, e.g. 47/10 = 4.7 gives 5. A zero average, when nothing was
        // used, gives a huge result, because the cast clamps.
        return (int) (val / avg + 0.5f);
    }

    /**
     * 根据历史数据计算每天电量消耗的平均值
     */
    private float calculateAverageUsage(Map<String, ElectricityRecord> records) {
        // Records are sorted by date key first because usage is read from the drop between
        // consecutive entries. For example, remains of 50, 40, 60 and 45 give drops of 10 and 15,
        // the rise to 60 is skipped, and the average is 12.5. Equal neighbours are skipped too, so
        // idle stretches do not lower the average, and fewer than two records give no pairs.
        List<Map.Entry<String, ElectricityRecord>> entries = new ArrayList<>(records.entrySet());
        Collections.sort(entries, EntryComparators.create());

        List<Float> diffs = new ArrayList<>();
        for (int i = 0; i < entries.size() - 1; i++) {
            float val1 = Float.valueOf(entries.get(i).getValue().remain);
            float val2 = Float.valueOf(entries.get(i + 1).getValue().remain);
            //存在某些情况一段时间不使用电,从比现有值大的值直接跳到比较小的值,所以要做一个简单的判断
            if (val1 > val2) {
                diffs.add(val1 - val2);
            }
        }

        float sum = 0f;

        for (Float f : diffs) {
            sum += f;
        }

        // With no decreases there is no usage, so the average is 0 rather than 0/0.
        return diffs.isEmpty() ? 0f : sum / diffs.size();
    }

    /**
     * 读取设置文件中存储的位置信息
     */
    private void loadLocation() {
        if (preferences == null) {
            preferences = getSharedPreferences("location", MODE_PRIVATE);
        }

        int area = preferences.getInt("area", -1);
        // -1 means no area was ever saved, which leaves areaName null so queryElectricity shows
        // the setup hint instead of querying.
        areaName = area == -1 ? null : areaNames[area];
        buildName = preferences.getString("build", null);
        roomName = preferences.getString("room", null);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request code 1 matches the one openSwitchDormitory uses; a switch screen left with
            // the back button returns no data and is ignored.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                areaName = data.getStringExtra("area");
                buildName = data.getStringExtra("build");
                roomName = data.getStringExtra("room");
                queryElectricity();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ele_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.ele_switch) {//点击寝室切换
            openSwitchDormitory();
        } else if (id == R.id.ele_notification) {//点击用电提醒
            openAlarmSettings();
        } else if (id == android.R.id.home) {//点击返回键
            onBackPressed();
        }

        // Returns true for every item, including ones that match none of the ids above.
        return true;
    }

    /**
     * 打开修改提醒的页面
     */
    private void openAlarmSettings() {
        Intent i = new Intent(EleMainActivity.this, EleSetAlarmActivity.class);
        startActivity(i);
    }

    /**
     * 打开寝室设置页面
     */
    private void openSwitchDormitory() {
        Intent i = new Intent(EleMainActivity.this, EleSwitchDormitoryActivity.class);
        // Started for a result so that onActivityResult can re-run the query for the new
        // dormitory.
        startActivityForResult(i, 1);
    }

}
