/*
 * Lets the user save a low-electricity threshold and start or cancel the scheduled check through
 * AlarmScheduler. The threshold is stored in the "threshold" preferences under the key
 * "threshold", the same store QueryRemainElectricityService reads. onClick parses the input,
 * saveThreshold stores it only if isValidThreshold accepts it, and only then is the alarm started.
 * Feedback goes through one AlarmNotifier, created on first use and dismissed in onDestroy.
 */
package net.veldanor.hustpass.electricity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EleSetAlarmActivity extends BaseActivity implements View.OnClickListener {
    private EditText thresholdInput;
    private TextView confirmButton;

    private SharedPreferences preferences;

    private AlarmNotifier alarmNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ele_activity_set_alarm);

        initViews();
    }

    /**
     * 得到id
     */
    private void initViews() {
        thresholdInput = (EditText) findViewById(R.id.ele_et_threshold);
        confirmButton = (TextView) findViewById(R.id.ele_tv_confirm);
        confirmButton.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ele_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("threshold", MODE_PRIVATE);

        // -1 marks that no threshold is saved, and then the field is left empty.
        int threshold = preferences.getInt("threshold", -1);
        if (threshold != -1) {
            thresholdInput.setText(String.valueOf(threshold));
        }
    }

    /**
     * 点击保存提醒数值
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ele_tv_confirm) {
            int threshold;
            try {
                // Integer.valueOf also rejects letters and decimals such as 12.5, and all of these
                // land in the catch below.
                threshold = Integer.valueOf(thresholdInput.getText().toString());
            } catch (NumberFormatException e) {
                // An empty or overlong entry is no threshold.
                Toast.makeText(EleSetAlarmActivity.this, "请输入正确的提醒值", Toast.LENGTH_SHORT).show();
                return;
            }
            // The alarm is started and success is reported only when the threshold is saved.
            if (saveThreshold(threshold)) {
                AlarmScheduler.startAlarm(this);
                showNotice("电费警报设置成功");
            }
        }
    }

    /**
     * 弹出提示信息
     */
    private void showNotice(String notice) {
        // Created on first use and reused for every later message.
        if (alarmNotifier == null)
            alarmNotifier = new AlarmNotifier(EleSetAlarmActivity.this);
        alarmNotifier.setMessage(notice);
        alarmNotifier.show();
    }

    /**
     * 保存提醒阈值
     */
    private boolean saveThreshold(int threshold) {
        if (isValidThreshold(threshold)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("threshold", threshold);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * 判定阈值是否合法
     */
    private boolean isValidThreshold(int threshold) {
        // 5 is the smallest accepted value, so 4, 0 and negatives are refused with a toast and
        // nothing is saved.
        if (threshold < 5) {
            Toast.makeText(EleSetAlarmActivity.this, "提醒值太小了哦", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ele_activity_set_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.ele_cancel_alarm) {
            // Cancelling leaves the stored threshold in place, so it shows in the field again the
            // next time this screen opens.
            AlarmScheduler.cancelAlarm(this);
            showNotice("警报取消成功");
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity that never showed a message, so no notifier was made.
        if (alarmNotifier != null)
            alarmNotifier.dismiss();
    }
}
