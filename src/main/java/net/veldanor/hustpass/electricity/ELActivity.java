/*
 * Shows one dormitory's remaining electricity as a number, a ring angle and a curve of recent
 * values, with the average daily drop, and lets the user switch dormitory or manage an email
 * alarm. The activity registers itself with the Query singleton as its Callback. The fragments and
 * the dialog send requests tagged with a Who value, and the callback methods check that tag before
 * they change views, show toasts or write to Cache. The first data comes as JSON in an intent
 * extra, and later data comes from SWITCH_DORMITORY results. The progress dialog is shown and
 * hidden around each request except SET_ALARM_UPDATE.
 */
package net.veldanor.hustpass.electricity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.BaseFragment;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanReceiveFunction;
import net.veldanor.electricity.query.BeanReceiveQuery;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Callback;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;
import net.veldanor.electricity.widget.CurveView;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.widget.AnnulusView;
import net.veldanor.hustpass.widget.ProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the electricity screen and receives every Query result while it is registered. begin and
 * finish bracket each request, and the code/NoError methods handle the outcome in between.
 */
public class ELActivity
        extends BaseActivity
        implements View.OnClickListener, Callback {
    /**
     * Intent 中携带的查询结果 (JSON)
     */
    public static final String KEY_RECEIVE = "receive";
    private static final String TAG = ELActivity.class.getSimpleName();
    /**
     * These views start hidden by disableComponents. A handler then shows either the data group
     * (core, alarm, bottom and third containers) or one of the error views.
     */
    private TextView mRest;
    private TextView mDescription;
    private AnnulusView mAnnulus;
    private View mBottomContainer;
    private CurveView mCurve;
    private View mThirdContainer;
    private TextView mAverage;
    private View mSetAlarm;
    private View mErrorNormal;
    private View mErrorNoSetDormitoryPart1;
    private View mErrorNoSetDormitoryPart2;
    private View mCoreContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the Cache singleton before anything below calls Cache.getInstance, including the
        // click and result handlers.
        Cache.createInstance(this);

        // onResume, which follows onCreate, registers again, and onPause removes the callback.
        Query
                .getInstance()
                .addCallback(this);

        setContentView(R.layout.activity_electricity);

        findViewById(R.id.activity_electricity_top_back).setOnClickListener(this);
        findViewById(R.id.activity_electricity_top_switch).setOnClickListener(this);
        mRest = (TextView) findViewById(R.id.activity_electricity_second_core_rest);
        mDescription = (TextView) findViewById(R.id.activity_electricity_second_description);
        mAnnulus = (AnnulusView) findViewById(R.id.activity_electricity_second_core_annulus);
        mBottomContainer = findViewById(R.id.activity_electricity_bottom_container);
        mCurve = (CurveView) findViewById(R.id.activity_electricity_bottom_curve);
        mThirdContainer = findViewById(R.id.activity_electricity_third_container);
        mAverage = (TextView) findViewById(R.id.activity_electricity_third_average);
        mSetAlarm = findViewById(R.id.activity_electricity_second_alarm);
        mErrorNormal = findViewById(R.id.activity_electricity_second_error_normal);
        mErrorNoSetDormitoryPart1 = findViewById(R.id.activity_electricity_second_error_no_set_dormitory_part_1);
        mErrorNoSetDormitoryPart2 = findViewById(R.id.activity_electricity_second_error_no_set_dormitory_part_2);
        mCoreContainer = findViewById(R.id.activity_electricity_second_core_container);

        mSetAlarm.setOnClickListener(this);

        // Reset first so that exactly one of the two branches below decides what is visible.
        disableComponents();

        String receiveString = getIntent().getStringExtra(KEY_RECEIVE);

        // A missing or empty extra means no dormitory has been chosen yet, so only the two-part
        // setup message is shown.
        if (receiveString == null || receiveString.isEmpty()) {
            mErrorNoSetDormitoryPart1.setVisibility(View.VISIBLE);
            mErrorNoSetDormitoryPart2.setVisibility(View.VISIBLE);
            mDescription.setText(R.string.electricity_rest_no_setup);
        } else {
            // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
            BeanReceiveQuery bean
                    = new Gson().fromJson(receiveString, BeanReceiveQuery.class);

            // correctCore runs before the containers are made visible, so a parse error there
            // leaves the reset layout in place.
            correctCore(bean);

            mCoreContainer.setVisibility(View.VISIBLE);
            mSetAlarm.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mThirdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 禁用所有的部件
     */
    private void disableComponents() {
        // An end angle of -90 is what correctCore's formula gives for a remain of 0, so the ring
        // reads as empty.
        mRest.setText("");
        mAnnulus.setAngleEnd(-90);
        mErrorNormal.setVisibility(View.GONE);
        mErrorNoSetDormitoryPart1.setVisibility(View.GONE);
        mErrorNoSetDormitoryPart2.setVisibility(View.GONE);
        mSetAlarm.setVisibility(View.GONE);
        mCoreContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        mThirdContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Query
                .getInstance()
                .addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Query
                .getInstance()
                .removeCallback(this);
    }

    @Override
    public String getMobclickAgentTag() {
        return "electricity activity";
    }

    @Override
    public View getStatusbarSimulate() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both fragments are added on top of the activity layout rather than replacing it, and
            // the back stack entry lets popBackStack or the back key remove them.
            case R.id.activity_electricity_top_back:
                /**
                 * 点击返回按钮
                 */
                finish();
                break;
            case R.id.activity_electricity_top_switch:
                /**
                 * 点击切换宿舍按钮
                 */
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.activity_electricity_fragment_container, new SwitchDormitoryFragment())
                        .addToBackStack("switch")
                        .commit();
                break;
            case R.id.activity_electricity_second_alarm:
                // The alarm screen needs a stored dormitory. In this class that value is written
                // only by queryNoError after a successful switch.
                if (Cache.getInstance().getLastAreaBuildRoom() == null) {
                    Toast.makeText(this, R.string.electricity_set_no_dormitory, Toast.LENGTH_SHORT).show();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.activity_electricity_fragment_container, new SetAlarmFragment())
                            .addToBackStack("set alarm")
                            .commit();
                }
                break;
        }
    }

    @Override
    public void begin(@NonNull Who who) {
        // Updates sent from the alarm fragment's back action run without the progress dialog.
        // finish skips cancelDialog for the same id, so both checks have to stay in step.
        if (who != Who.SET_ALARM_UPDATE) {
            ProgressDialog.showDialog(this);
        }
    }

    /**
     * 把对应的数据填入 View
     *
     * @param receive 从服务器获得的数据
     */
    private void correctCore(@NonNull BeanReceiveQuery receive) {
        String remainString = receive.getData().getRemain();
        // Throws NumberFormatException when the remain string is not a number. Nothing in this
        // method catches it, so both onCreate and queryNoError rely on the server sending a
        // numeric value.
        float remain = Float.valueOf(remainString);

        // Thresholds: above 100 is high, below 20 is low, and 20 to 100 inclusive is normal.
        if (remain > 100) {
            mDescription.setText(R.string.electricity_rest_high);
        } else if (remain < 20) {
            mDescription.setText(R.string.electricity_rest_low);
        } else {
            mDescription.setText(R.string.electricity_rest_normal);
        }

        mRest.setText(remainString);
        // The angle rises by 90 each time 1 + remain/30 doubles. remain 0 gives -90, remain 30
        // gives log2(2) = 1 and so 0, remain 90 gives log2(4) = 2 and so 90, and remain 210 gives
        // 180.
        mAnnulus.setAngleEnd((float) (90 * (Math.log(1 + remain / 30) / Math.log(2) - 1)));

        ArrayList<CurveView.Data> curveViewDataList = new ArrayList<>();
        // Inserting each entry at index 0 reverses the map's iteration order. Each rest string is
        // parsed like remain and throws on non-numeric text.
        for (Map.Entry<String, BeanReceiveQuery.Data.Recent> entry :
                receive.getData().getRecent().entrySet()) {
            curveViewDataList.add(0, new CurveView.Data
                    .Builder()
                    .setDate(entry.getKey())
                    .setRest(Float.valueOf(entry.getValue().getRest()))
                    .build());
        }
        mCurve.setDataList(curveViewDataList);
        mCurve.setTouchIndex(Integer.MAX_VALUE);

        /** 计算日均使用电量 */
        float all = 0;
        // Only positive drops from entry a-1 to entry a are summed, and rises are skipped, but the
        // divisor still counts every adjacent pair. For rests 50, 45, 60, 52 the differences are
        // 5, -15 (skipped) and 8, so 13 / 3 = 4.33.
        for (int a = 1; a < curveViewDataList.size(); a++) {
            float difference = curveViewDataList.get(a - 1).getRest() - curveViewDataList.get(a).getRest();
            if (difference > 0) {
                all += difference;
            }
        }
        // The ".0" pattern keeps one decimal and has no minimum integer digits, so 4.33 prints as
        // "4.3" and 0.5 prints as ".5".
        DecimalFormat decimalFormat = new DecimalFormat(".0");
        // With fewer than two points there is no pair to average, so the text is fixed at "0"
        // instead of dividing by zero or a negative count.
        if (curveViewDataList.size() < 2) {
            mAverage.setText("0");
        } else {
            try {
                mAverage.setText(decimalFormat.format(all / (curveViewDataList.size() - 1)));
            } catch (Exception e) {
                mAverage.setText("0");
            }
        }
    }

    @Override
    public void queryNoError(@NonNull Who who, @NonNull BeanSend send,
                             @NonNull BeanReceiveQuery receive,
                             @Nullable Response response) {
        // Only a dormitory switch redraws the screen. The reset clears error views left by an
        // earlier failure before the data views are revealed.
        if (who == Who.SWITCH_DORMITORY) {
            disableComponents();

            correctCore(receive);

            mCoreContainer.setVisibility(View.VISIBLE);
            mSetAlarm.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mThirdContainer.setVisibility(View.VISIBLE);

            // The dormitory is cached only after correctCore returns, so a non-numeric remain
            // leaves the previous dormitory stored. The alarm button and SetAlarmFragment read
            // this value.
            Cache.getInstance().putLastAreaBuildRoom(send);
        }
    }

    @Override
    public void bindNoError(@NonNull Who who, @NonNull BeanSend send,
                            @NonNull BeanReceiveFunction receive,
                            @Nullable Response response) {
        // The cached full request, with email and notify, becomes what SetAlarmFragment shows and
        // builds its updates from.
        if (who == Who.EMAIL_DIALOG_BIND) {
            Toast.makeText(this, R.string.electricity_code_success_email_bind, Toast.LENGTH_SHORT).show();

            Cache.getInstance().putLastFull(send);
        }
    }

    @Override
    public void unbindNoError(@NonNull Who who, @NonNull BeanSend send,
                              @NonNull BeanReceiveFunction receive,
                              @Nullable Response response) {
        if (who == Who.EMAIL_DIALOG_UNBIND) {
            Toast.makeText(this, R.string.electricity_code_success_email_unbind, Toast.LENGTH_SHORT).show();

            // Replaces the cached email for this dormitory with an empty string, and EmailDialog
            // fills its field from that value.
            Cache.getInstance().putEmail(send, "");
        }
    }

    @Override
    public void updateNoError(@NonNull Who who, @NonNull BeanSend send,
                              @NonNull BeanReceiveFunction receive,
                              @Nullable Response response) {
        if (who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_success_email_update, Toast.LENGTH_SHORT).show();

            // Stores the new notify value so that the next SetAlarmFragment starts from it as
            // notifyOrigin.
            Cache.getInstance().putLastFull(send);
        }
    }

    @Override
    public void code400(@NonNull Who who,
                                @Nullable Response response) {
        // Only a failed switch replaces the screen with the generic error. Other request ids get
        // no feedback for this code.
        if (who == Who.SWITCH_DORMITORY) {
            disableComponents();

            mErrorNormal.setVisibility(View.VISIBLE);

            mDescription.setText(R.string.electricity_code_fail_to_get_data);
        }
    }

    @Override
    public void code402(@NonNull Who who,
                               @Nullable Response response) {
        // Unlike code400, this applies to any Who, so a 402 on a bind, unbind or update also hides
        // the data panels.
        disableComponents();

        mErrorNormal.setVisibility(View.VISIBLE);
        mDescription.setText(R.string.electricity_code_error_query_args);
    }

    @Override
    public void code410(@NonNull Who who, @NonNull BeanSend send,
                                  @Nullable Response response) {
        // The server reports the email as already bound, so the email from the request is cached
        // for this dormitory.
        if (who == Who.EMAIL_DIALOG_BIND
                || who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_email_has_been_bound, Toast.LENGTH_SHORT).show();

            Cache.getInstance().putEmail(send, send.getEmail());
        }
        if (who == Who.EMAIL_DIALOG_UNBIND) {
            Toast.makeText(this, R.string.electricity_code_email_has_not_been_bound, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void code500(@NonNull Who who,
                                @Nullable Response response) {
        // Each of the three request types gets its own failure message, and a switch gets none
        // here.
        if (who == Who.EMAIL_DIALOG_BIND) {
            Toast.makeText(this, R.string.electricity_code_unable_to_bind_email, Toast.LENGTH_SHORT).show();
        }

        if (who == Who.EMAIL_DIALOG_UNBIND) {
            Toast.makeText(this, R.string.electricity_code_unable_to_unbind_email, Toast.LENGTH_SHORT).show();
        }

        if (who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_unable_to_update_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who,
                                      @Nullable RetrofitError error) {
        // Every Who value used in this file shows the same connection-failure toast.
        if (who == Who.EMAIL_DIALOG_BIND
                || who == Who.EMAIL_DIALOG_UNBIND
                || who == Who.SWITCH_DORMITORY
                || who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_connect_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void codeUnknown(@NonNull Who who,
                             @NonNull Response response) {
        if (who == Who.EMAIL_DIALOG_BIND
                || who == Who.EMAIL_DIALOG_UNBIND
                || who == Who.SWITCH_DORMITORY
                || who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        // Paired with begin: SET_ALARM_UPDATE never showed the dialog, so it does not cancel it
        // either.
        if (who != Who.SET_ALARM_UPDATE) {
            ProgressDialog.cancelDialog();
        }
    }

    /**
     * 切换宿舍的 Fragment
     */
    public static class SwitchDormitoryFragment
            extends BaseFragment
            implements View.OnClickListener {
        /**
         * Inputs for the new dormitory. selectedArea is set from the spinner.
         */
        private Spinner spinner;
        private EditText build;
        private EditText room;
        /**
         * 当前选定的校区
         */
        private Area selectedArea;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated without a parent, so attributes on its root that depend on a
            // parent layout are ignored.
            View view = inflater.inflate(R.layout.activity_electricity_switchdormitory, null);

            // The fragment sits on top of the activity's views, so its root takes every click and
            // stops it reaching the controls underneath.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // to make children cannot be clicked
                }
            });

            view.findViewById(R.id.activity_electricity_switchdormitory_back).setOnClickListener(this);
            view.findViewById(R.id.activity_electricity_switchdormitory_confirm).setOnClickListener(this);

            build = (EditText) view.findViewById(R.id.activity_electricity_switchdormitory_edit_build);
            room = (EditText) view.findViewById(R.id.activity_electricity_switchdormitory_edit_room);
            spinner = (Spinner) view.findViewById(R.id.activity_electricity_switchdormitory_spinner_area);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The spinner shows Area.getAreaTextList, and onItemSelected maps the position back
            // with Area.getAreaByIndex, so both must use the same order.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getActivity(),
                    R.layout.activity_electricity_switchdormitory_spinner_item,
                    R.id.activity_electricity_switchdormitory_spinner_item_text,
                    Area.getAreaTextList());
            adapter.setDropDownViewResource(R.layout.activity_electricity_switchdormitory_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Area area = Area.getAreaByIndex(position);
                    // selectedArea stays null until the spinner first reports a selection. check
                    // and getText in onClick are then reached with that value.
                    if (selectedArea != area) {
                        selectedArea = area;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        public void onPause() {
            super.onPause();
            // isRemoving is true only when the fragment is leaving (back button, confirm or
            // popBackStack), not on an ordinary pause. The keyboard is hidden for both fields at
            // that point.
            if (isRemoving()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(build.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(room.getWindowToken(), 0);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_electricity_switchdormitory_back:
                    requestFinish();
                    break;
                case R.id.activity_electricity_switchdormitory_confirm:
                    String buildString = build.getText().toString();
                    String roomString = room.getText().toString();
                    // Checks run in order: empty building, empty room, then BeanSend.check for the
                    // area and building. Only the first failing check shows its toast.
                    if (buildString.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.electricity_build_id_empty, Toast.LENGTH_SHORT).show();
                    } else if (roomString.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.electricity_room_id_empty, Toast.LENGTH_SHORT).show();
                    } else if (!BeanSend.check(selectedArea, buildString)) {
                        // The message is built from the selected area's text and the building
                        // number that was typed.
                        Toast.makeText(getActivity(), selectedArea.getText() + "没有" + buildString + "栋 ╥﹏╥", Toast.LENGTH_SHORT).show();
                    } else {
                        BeanSend send = new BeanSend
                                .Builder()
                                .setArea(selectedArea)
                                .setBuildId(buildString)
                                .setRoomId(roomString)
                                .build();
                        // The query is sent and the fragment closes at once. The result arrives
                        // later in the activity's queryNoError or error handlers under
                        // SWITCH_DORMITORY.
                        Query.getInstance().query(Who.SWITCH_DORMITORY, send);
                        requestFinish();
                    }
                    break;
            }
        }

        private void requestFinish() {
            getActivity().getFragmentManager().popBackStack();
        }

        @Override
        public String getMobclickAgentTag() {
            return "electricity switch dormitory";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }
    }

    /**
     * 设置提醒的 Fragment
     */
    public static class SetAlarmFragment
            extends BaseFragment
            implements View.OnClickListener {
        /**
         * notifyOrigin is 20 unless a cached full request exists. onPause compares the typed value
         * against it to decide whether to send an update.
         */
        private EditText editText;
        /**
         * 原有的 值
         */
        private int notifyOrigin = 20;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_electricity_setalarm, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** to make children views cannot be clicked */
                }
            });
            view.findViewById(R.id.activity_electricity_setalarm_back).setOnClickListener(this);
            view.findViewById(R.id.activity_electricity_setalarm_alarm).setOnClickListener(this);
            editText = (EditText) view.findViewById(R.id.activity_electricity_setalarm_number);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            /** 初始化 editText */
            BeanSend send = Cache.getInstance().getLastFull();
            // With nothing cached the field stays as the layout defines it, and notifyOrigin stays
            // 20.
            if (send != null) {
                notifyOrigin = send.getNotify();
                editText.setText(String.valueOf(notifyOrigin));
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // The alarm value is saved only when the fragment is removed. For example, with origin
            // 20, typing 15 sends one SET_ALARM_UPDATE with notify 15, and typing 20 sends
            // nothing.
            if (isRemoving()) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // Empty or non-numeric text throws NumberFormatException, and the catch below
                    // swallows it, so no update is sent.
                    int notify = Integer.parseInt(editText.getText().toString().trim());

                    // Negative values are rejected with a toast, and the old setting stays in
                    // Cache.
                    if (notify < 0) {
                        Toast.makeText(getActivity(), R.string.electricity_alarm_below_0, Toast.LENGTH_SHORT).show();
                    } else {
                        if (notify != notifyOrigin) {
                            Query
                                    .getInstance()
                                    .update(Who.SET_ALARM_UPDATE, new BeanSend
                                            .Builder(Cache.getInstance().getLastFull())
                                            .setNotify(notify)
                                            .build());
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getMobclickAgentTag() {
            return "set alarm fragment";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_electricity_setalarm_back:
                    getActivity().getFragmentManager().popBackStack();
                    break;
                case R.id.activity_electricity_setalarm_alarm:
                    try {
                        // If no dormitory is cached, send is null and the EmailDialog constructor
                        // throws NullPointerException at send.getArea(). The outer catch turns
                        // that into the no-dormitory toast.
                        BeanSend send = Cache.getInstance().getLastAreaBuildRoom();

                        // Blank or non-numeric input falls back to 20, so "abc" opens the dialog
                        // with notify 20.
                        int notify = 20;
                        String notifyString = editText.getText().toString().trim();
                        try {
                            if (!notifyString.isEmpty()) {
                                notify = Integer.parseInt(notifyString);
                            }
                        } catch (NumberFormatException e) {
                        }

                        new EmailDialog(getActivity(), send, notify).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.electricity_set_no_dormitory, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Dialog for binding or unbinding an email for the cached dormitory. Confirm sends the request
     * and closes at once, and the outcome is reported by the activity's callback methods through
     * their toasts.
     */
    private static class EmailDialog
            extends Dialog
            implements View.OnClickListener {
        private Context mContext;
        private BeanSend send;
        private TextView bindText;
        private TextView unbindText;
        private View bindIndicator;
        private View unbindIndicator;
        private EditText edit;
        /**
         * Title colors read once from resources. selectBind and selectUnbind swap them between the
         * two tabs.
         */
        private int unselectedColor;
        private int selectedColor;
        /**
         * Which request confirm sends. It is set by selectBind in the constructor, so it is never
         * null once shown.
         */
        private Type type;
        private int notify;

        public EmailDialog(Context context, BeanSend send, int notify) {
            super(context, R.style.EmailDialog);
            setContentView(R.layout.activity_electricity_setalarm_email);
            // Touching outside does not close the dialog. Confirm, cancel or the back key close
            // it.
            setCanceledOnTouchOutside(false);

            mContext = context;
            this.send = send;
            this.notify = notify;

            selectedColor = context.getResources().getColor(R.color.activity_electricity_setalarm_email_title_selected);
            unselectedColor = context.getResources().getColor(R.color.activity_electricity_setalarm_email_title_unselected);

            ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_area))
                    .setText(send.getArea().getText());
            ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_build)).setText(send.getBuildId());
            ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_room)).setText(send.getRoomId());

            findViewById(R.id.activity_electricity_setalarm_email_select_bind_container)
                    .setOnClickListener(this);
            bindText = (TextView) findViewById(R.id.activity_electricity_setalarm_email_select_bind_text);
            bindIndicator = findViewById(R.id.activity_electricity_setalarm_email_select_bind_indicator);
            findViewById(R.id.activity_electricity_setalarm_email_select_unbind_container)
                    .setOnClickListener(this);
            unbindText = (TextView) findViewById(R.id.activity_electricity_setalarm_email_select_unbind_text);
            unbindIndicator = findViewById(R.id.activity_electricity_setalarm_email_select_unbind_indicator);

            findViewById(R.id.activity_electricity_setalarm_email_confirm).setOnClickListener(this);
            findViewById(R.id.activity_electricity_setalarm_email_cancel).setOnClickListener(this);

            edit = (EditText) findViewById(R.id.activity_electricity_setalarm_email_edit);
            // Any NullPointerException from the cache lookup leaves the field empty instead of
            // stopping construction.
            try {
                edit.setText(Cache.getInstance().getEmail(send));
            } catch (NullPointerException e) {
            }

            // The bind tab is selected by default.
            selectBind();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_electricity_setalarm_email_select_bind_container:
                    selectBind();
                    break;
                case R.id.activity_electricity_setalarm_email_select_unbind_container:
                    selectUnbind();
                    break;
                case R.id.activity_electricity_setalarm_email_cancel:
                    cancel();
                    break;
                case R.id.activity_electricity_setalarm_email_confirm:
                    String emailString = edit.getText().toString();
                    // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                    if (emailString.trim().isEmpty()) {
                        Toast.makeText(mContext, R.string.electricity_email_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // Bind carries the notify threshold passed in from SetAlarmFragment.
                        // Unbind sets only the email on a builder seeded from send.
                        if (type == Type.BIND) {
                            Query
                                    .getInstance()
                                    .bind(Who.EMAIL_DIALOG_BIND, new BeanSend
                                            .Builder(send)
                                            .setEmail(emailString)
                                            .setNotify(notify)
                                            .build());
                        } else if (type == Type.UNBIND) {
                            Query
                                    .getInstance()
                                    .unbind(Who.EMAIL_DIALOG_UNBIND, new BeanSend
                                            .Builder(send)
                                            .setEmail(emailString)
                                            .build());
                        }

                        // The dialog closes right after dispatch, without waiting for the request
                        // to finish.
                        cancel();
                    }
                    break;
            }
        }

        /**
         * Highlights the bind tab and gives the unbind indicator a fully transparent background,
         * so only one indicator is visible.
         */
        private void selectBind() {
            type = Type.BIND;

            bindText.setTextColor(selectedColor);
            bindIndicator.setBackgroundColor(selectedColor);

            unbindText.setTextColor(unselectedColor);
            unbindIndicator.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }

        /**
         * The mirror of selectBind for the unbind tab.
         */
        private void selectUnbind() {
            type = Type.UNBIND;

            unbindText.setTextColor(selectedColor);
            unbindIndicator.setBackgroundColor(selectedColor);

            bindText.setTextColor(unselectedColor);
            bindIndicator.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }

        public enum Type {
            BIND,
            UNBIND
        }
    }
}
