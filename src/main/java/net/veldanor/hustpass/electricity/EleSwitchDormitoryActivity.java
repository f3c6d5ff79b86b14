/*
 * Edits the dormitory location, made of an area chosen in a spinner plus building and room text,
 * and returns it to the caller. Touching a field moves the AssemblyLineView highlight to the
 * matching step: 0 for area, 1 for building and 2 for room. Confirming writes the location to the
 * "location" preferences that EleMainActivity and QueryRemainElectricityService read, and also
 * returns it in the result Intent.
 */
package net.veldanor.hustpass.electricity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

public class EleSwitchDormitoryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private Spinner areaSpinner;
    private TextView buildText;
    private TextView roomText;

    private AssemblyLineView lineView;

    private SharedPreferences preferences;

    private String[] areaNames;

    /**
     * Index into areaNames that saveAndReturn stores and returns; it starts at 0, has package
     * access, and no method of this class assigns it.
     */
    int selectedArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ele_activity_switch_dormitory);

        initViews();
        // Runs after initViews because it writes into the bound views; it also fills areaNames,
        // which saveAndReturn indexes.
        loadSavedLocation();
    }

    /**
     * 初始化控件id
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ele_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //设置地区选择器
        areaSpinner = (Spinner) findViewById(R.id.ele_spinner);
        areaSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
        areaSpinner.setOnTouchListener(this);

        //设置楼号text
        buildText = (TextView) findViewById(R.id.ele_et_build);
        buildText.setOnTouchListener(this);

        //设置房间号text
        roomText = (TextView) findViewById(R.id.ele_et_room);
        roomText.setOnTouchListener(this);

        TextView confirmText = (TextView) findViewById(R.id.ele_tv_confirm);
        confirmText.setOnClickListener(this);

        //设置控制用户关注那一项的ALV
        lineView = (AssemblyLineView) findViewById(R.id.ele_alv);
        lineView.setActiveNode(0);
    }

    /**
     * 读取保存的位置信息
     */
    private void loadSavedLocation() {
        //读取所有的小区地域选项
        areaNames = getResources().getStringArray(R.array.areas);
        //从文件中读取正确的小区id加载到spinner中
        if (preferences == null) {
            preferences = getSharedPreferences("location", MODE_PRIVATE);
        }

        int area = preferences.getInt("area", -1);
        String build = preferences.getString("build", "");
        String room = preferences.getString("room", "");

        // With nothing saved, the spinner keeps its initial selection and both text fields are set
        // to empty strings.
        if (area != -1) {
            areaSpinner.setSelection(area);
        }
        buildText.setText(build);
        roomText.setText(room);
    }

    /**
     * 点击处理触摸事件(更改高亮Node)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.ele_spinner) {
            lineView.setActiveNode(0);
        } else if (v.getId() == R.id.ele_et_build) {
            lineView.setActiveNode(1);
        } else if (v.getId() == R.id.ele_et_room) {
            lineView.setActiveNode(2);
        }
        // Returning false leaves the touch unconsumed, so the spinner still opens and the text
        // fields still take focus.
        return false;
    }

    /**
     * 保存住址信息
     */
    private void saveAndReturn() {
        String areaName = areaNames[selectedArea];
        String buildName = buildText.getText().toString();
        String roomName = roomText.getText().toString();

        if (preferences == null) {
            preferences = getSharedPreferences("location", MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The area is stored as its index but returned as its name, matching how EleMainActivity
        // reads each one.
        editor.putInt("area", selectedArea);
        editor.putString("build", buildName);
        editor.putString("room", roomName);
        editor.apply();

        Intent i = new Intent();
        i.putExtra("area", areaName);
        i.putExtra("build", buildName);
        i.putExtra("room", roomName);
        // The text fields are not checked; whatever they hold, empty included, is saved and
        // returned.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ele_tv_confirm)
            saveAndReturn();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going back sets no result, so the caller gets RESULT_CANCELED with no data and keeps its
        // location.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

}
