/*
 * Shows the remaining electricity of a dormitory room as a ring gauge, a curve of recent readings
 * and an average drop, and reacts to server results for switching rooms, binding or unbinding an
 * email and updating an alarm. onCreate sets up Cache, registers this activity as a Callback on
 * the Query singleton, wires the views, hides everything with disableComponents, then fills the
 * screen from a JSON extra or shows a not-set-up message. Later results arrive through the
 * Callback methods, each filtered by its Who value; room results redraw the views, the others show
 * dialogs or toasts and write to Cache.
 */
package net.veldanor.electricity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import android.icu.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.widget.ProgressDialog;
import net.veldanor.electricity.fragment.SetAlarmFragment;
import net.veldanor.electricity.fragment.SwitchDormitoryFragment;
import net.veldanor.electricity.query.BeanReceiveFunction;
import net.veldanor.electricity.query.BeanReceiveQuery;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Callback;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;
import net.veldanor.electricity.widget.AnnulusView;
import net.veldanor.electricity.widget.CurveView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements Callback {

    /**
     * Intent extra key whose value is a BeanReceiveQuery as JSON; onCreate parses it with Gson to
     * fill the screen without a query.
     */
    public static final String KEY_RECEIVE = "receive";

    private AnnulusView mAnnulus;
    private TextView mRest;
    private TextView mDescription;
    private CurveView mCurve;
    private TextView mAverage;
    private View mSetAlarm;
    private View mBottomContainer;
    private View mThirdContainer;
    private View mCoreContainer;
    private View mContentView;
    private View mErrorNormal;
    private View mErrorNoSetDormitoryPart1;
    private View mErrorNoSetDormitoryPart2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything calls Cache.getInstance(), which the alarm click handler and
        // several callbacks below do.
        Cache.createInstance(this);
        // Paired with removeCallback in onPause and onDestroy, so results stop reaching this
        // activity once it goes away.
        Query.getInstance().addCallback(this);

        // The inflated root is kept in mContentView because begin() passes it to
        // ProgressDialog.showDialog.
        setContentView(mContentView = View.inflate(this, R.layout.electricity_wrap_activity_electricity, null));

        // Top
        findViewById(R.id.activity_electricity_top_back)
                .setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.finish();
                    }
                }));

        findViewById(R.id.activity_electricity_top_switch)
                .setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment is added over the activity content with a back stack entry,
                        // so the back button pops it; its analytics tag serves as both fragment
                        // tag and back stack name.
                        SwitchDormitoryFragment fragment = new SwitchDormitoryFragment();
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                                .add(R.id.wrap_activity_electricity_fragment_container, fragment,
                                        fragment.getMobclickAgentTag()).addToBackStack(fragment.getMobclickAgentTag())
                                .commit();

                        MobclickAgent.onEvent(MainActivity.this, "electricity_switch_switch");

                    }
                }));


        // Second
        mRest = (TextView) findViewById(R.id.activity_electricity_second_core_rest);
        mDescription = (TextView) findViewById(R.id.activity_electricity_second_description);
        mAnnulus = (AnnulusView) findViewById(R.id.activity_electricity_second_core_annulus);

        // Bottom
        mBottomContainer = findViewById(R.id.activity_electricity_bottom_container);
        mCurve = (CurveView) findViewById(R.id.activity_electricity_bottom_curve);

        // Third
        mThirdContainer = findViewById(R.id.activity_electricity_third_container);
        mAverage = (TextView) findViewById(R.id.activity_electricity_third_average);

        // Alarm
        mSetAlarm = findViewById(R.id.activity_electricity_second_alarm);

        // Error
        mErrorNormal = findViewById(R.id.activity_electricity_second_error_normal);
        mErrorNoSetDormitoryPart1 = findViewById(R.id.activity_electricity_second_error_no_set_dormitory_part_1);
        mErrorNoSetDormitoryPart2 = findViewById(R.id.activity_electricity_second_error_no_set_dormitory_part_2);

        // Core Container
        mCoreContainer = findViewById(R.id.activity_electricity_second_core_container);

        // Alarm button
        mSetAlarm.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A room is only cached by queryNoError after a successful switch, so null means
                // no room has been chosen yet and the alarm screen is refused.
                BeanSend lastAreaBuildRoom = Cache.getInstance().getLastAreaBuildRoom();
                if (lastAreaBuildRoom == null) {
                    Toast.makeText(MainActivity.this, R.string.electricity_set_no_dormitory, Toast.LENGTH_SHORT).show();
                } else {
                    SetAlarmFragment fragment = new SetAlarmFragment();
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                            .add(R.id.wrap_activity_electricity_fragment_container, fragment,
                                    fragment.getMobclickAgentTag()).addToBackStack(fragment.getMobclickAgentTag())
                            .commit();

                    MobclickAgent.onEvent(MainActivity.this, "electricity_bind_icon");
                    MobclickAgent.onEvent(MainActivity.this, "electricity_unbind_icon");
                }
            }
        }));

        // Starts from the all-hidden state, so each branch below only has to make visible the
        // groups it needs.
        disableComponents();


        String receiveString = getIntent().getStringExtra(KEY_RECEIVE);
        // A missing or empty extra takes the not-set-up branch, which shows both parts of that
        // error.
        if (!(receiveString == null || receiveString.isEmpty())) {
            BeanReceiveQuery receive = new Gson().fromJson(receiveString, BeanReceiveQuery.class);
            correctCore(receive);
            mCoreContainer.setVisibility(View.VISIBLE);
            mSetAlarm.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mThirdContainer.setVisibility(View.VISIBLE);
        } else {
            mErrorNoSetDormitoryPart1.setVisibility(View.VISIBLE);
            mErrorNoSetDormitoryPart2.setVisibility(View.VISIBLE);
            mDescription.setText(R.string.electricity_rest_no_setup);
        }

    }

    /**
     * Resets the screen to blank: empty remaining text, ring at -90 (the angle correctCore gives
     * for zero), and every content and error group GONE. queryNoError, code400 and code402 call it
     * first so views from an earlier result never show through; mDescription is not cleared here,
     * so each caller sets it.
     */
    private void disableComponents() {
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
    public void onPause() {
        super.onPause();
        // The callback is only unregistered here when the activity is really finishing. While
        // paused it stays registered with the Query singleton and keeps receiving results;
        // onDestroy unregisters it when the activity is destroyed without finishing (rotation).
        if (isFinishing()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also covers destruction without finishing, which the isFinishing check in onPause skips.
        Query.getInstance().removeCallback(this);
    }

    /**
     * Fills the gauge, description, curve and average from one query result. The remaining value
     * is parsed with Float.valueOf, so a non-numeric string throws NumberFormatException out of
     * this method.
     */
    private void correctCore(@NonNull BeanReceiveQuery receive) {
        String remainString = receive.getData().getRemain();
        float remain = Float.valueOf(remainString);
        // Above 100 reads as high, below 20 as low, and 20 to 100 inclusive as normal.
        if (remain > 100) {
            mDescription.setText(R.string.electricity_rest_high);
        } else if (remain < 20) {
            mDescription.setText(R.string.electricity_rest_low);
        } else {
            mDescription.setText(R.string.electricity_rest_normal);
        }
        mRest.setText(remainString);
        // Angle is 90 * (log2(1 + remain / 30) - 1), so the ring grows logarithmically: remain 0
        // gives -90, 30 gives 0, 90 gives 90, 210 gives 180.
        mAnnulus.setAngleEnd((float) (90 * (Math.log(1 + remain / 30) / Math.log(2) - 1)));

        // Recent readings
        ArrayList<CurveView.Data> curveViewDataList = new ArrayList<>();
        // Each entry's key is the reading's date; inserting at index 0 reverses the map's
        // iteration order in the list handed to the curve.
        for (Map.Entry<String, BeanReceiveQuery.Data.Recent> entry : receive.getData().getRecent().entrySet()) {
            String rest = entry.getValue().getRest();
            // A value wrapped in a table cell is unwrapped and trimmed, e.g. "<td> 12.5 </td>"
            // becomes "12.5"; an unwrapped value goes to Float.valueOf as it is.
            if (rest.startsWith("<td>") && rest.endsWith("</td>")) {
                rest = rest.substring("<td>".length());
                rest = rest.substring(0, rest.length() - "</td>".length()).trim();
            }
            curveViewDataList.add(0, new CurveView.Data.Builder().setDate(entry.getKey())
                    .setRest(Float.valueOf(rest)).build());
        }
        mCurve.setDataList(curveViewDataList);
        mCurve.setTouchIndex(Integer.MAX_VALUE);


        // average
        float all = 0;
        // Sums only positive drops between neighbouring readings, so rises are ignored: for rests
        // 50, 45, 60, 52 the drops are 5, -15 and 8, giving 13, and 13 / 3 gaps is about 4.33.
        for (int i = 1; i < curveViewDataList.size(); ++i) {
            float drop = curveViewDataList.get(i - 1).getRest() - curveViewDataList.get(i).getRest();
            if (drop > 0) {
                all += drop;
            }
        }

        // ICU "@#" formats to one or two significant digits: 4.333 prints as "4.3", 13 as "13" and
        // 123 as "120".
        DecimalFormat decimalFormat = new DecimalFormat("@#");
        try {
            // Averages over the gaps between readings, not over the readings themselves, hence
            // size - 1; with one reading or none there is no gap, and the average is 0.
            mAverage.setText(decimalFormat.format(all / Math.max(curveViewDataList.size() - 1, 1)));
        } catch (Exception e) {
            // Any formatting failure shows "0" instead of leaving the previous average.
            mAverage.setText("0");
        }
    }


    @NonNull
    @Override
    public String getMobclickAgentTag() {
        // Fixed name under which this screen is reported to analytics.
        return "electricity main activity";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        // The status-bar placeholder view from the layout, or null if the layout has none.
        return findViewById(R.id.simulate_statusbar);
    }

    /**
     * Only room-switch results redraw the screen; results reported under other Who values are
     * ignored here.
     */
    @Override
    public void queryNoError(@NonNull Who who, @NonNull BeanSend send, @NonNull BeanReceiveQuery receive,
                             @Nullable Response response) {
        if (who == Who.SWITCH_DORMITORY) {
            disableComponents();
            correctCore(receive);
            mCoreContainer.setVisibility(View.VISIBLE);
            mSetAlarm.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            mThirdContainer.setVisibility(View.VISIBLE);
            // The room is cached only after the views are filled, so the alarm button accepts it
            // from then on.
            Cache.getInstance().putLastAreaBuildRoom(send);
        }
    }

    @Override
    public void bindNoError(@NonNull Who who, @NonNull BeanSend send, @NonNull BeanReceiveFunction receive,
                            @Nullable Response response) {
        // Success dialog for binding an email; the button has no action, it only closes the
        // dialog, and the full request is cached.
        if (who == Who.EMAIL_DIALOG_BIND) {
            new AlertDialog.Builder(this)
                    .setTitle("Note:")
                    .setMessage(R.string.electricity_code_success_email_bind)
                    .setCancelable(true)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            Cache.getInstance().putLastFull(send);
        }
    }

    @Override
    public void unbindNoError(@NonNull Who who, @NonNull BeanSend send, @NonNull BeanReceiveFunction receive,
                              @Nullable Response response) {
        if (who == Who.EMAIL_DIALOG_UNBIND) {
            new AlertDialog.Builder(this)
                    .setTitle("Note:")
                    .setMessage(R.string.electricity_code_success_email_unbind)
                    .setCancelable(true)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            // After a successful unbind the cached email for this room is set to an empty string.
            Cache.getInstance().putEmail(send, "");

        }
    }

    @Override
    public void updateNoError(@NonNull Who who, @NonNull BeanSend send, @NonNull BeanReceiveFunction receive,
                              @Nullable Response response) {
        // Alarm updates report success with a toast only, since begin() shows no progress dialog
        // for them.
        if (who == Who.SET_ALARM_UPDATE) {
            Toast.makeText(this, R.string.electricity_code_success_email_update, Toast.LENGTH_SHORT).show();
            Cache.getInstance().putLastFull(send);
        }
    }

    @Override
    public void begin(@NonNull Who who) {
        // Must stay in step with finish(): both skip SET_ALARM_UPDATE, so a dialog shown here is
        // always the one cancelled there.
        if (who != Who.SET_ALARM_UPDATE) {
            ProgressDialog.showDialog(this, mContentView);
        }
    }

    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {
        // Only a failed room switch replaces the screen with the error state; a 400 for any other
        // Who is ignored.
        if (who == Who.SWITCH_DORMITORY) {
            disableComponents();
            mErrorNormal.setVisibility(View.VISIBLE);
            mDescription.setText(R.string.electricity_code_fail_to_get_data);
        }
    }

    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {
        // Unlike code400 this does not check Who, so a 402 from any request blanks the screen and
        // shows the query-argument error.
        disableComponents();
        mErrorNormal.setVisibility(View.VISIBLE);
        mDescription.setText(R.string.electricity_code_error_query_args);
    }

    @Override
    public void code410(@NonNull Who who, @NonNull BeanSend send, @Nullable Response response) {
        // An email already bound is recorded in Cache as bound for this room, matching the state a
        // successful bind would leave.
        if (who == Who.EMAIL_DIALOG_BIND) {
            Toast.makeText(this, R.string.electricity_code_email_has_been_bound, Toast.LENGTH_SHORT).show();
            Cache.getInstance().putEmail(send, send.getEmail());
        }
        if (who == Who.EMAIL_DIALOG_UNBIND) {
            Toast.makeText(this, R.string.electricity_code_email_has_not_been_bound, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {
        // Each failing request type gets its own message; a 500 for a room switch shows nothing.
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
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {
        // Only these four request types get the generic unknown-code toast.
        if (who == Who.SET_ALARM_UPDATE || who == Who.EMAIL_DIALOG_BIND || who == Who.EMAIL_DIALOG_UNBIND
                || who == Who.SWITCH_DORMITORY) {
            Toast.makeText(this, R.string.electricity_code_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @NonNull RetrofitError retrofitError) {
        // Same four request types as codeUnknown, with a connection-failure message instead.
        if (who == Who.SET_ALARM_UPDATE || who == Who.EMAIL_DIALOG_BIND || who == Who.EMAIL_DIALOG_UNBIND
                || who == Who.SWITCH_DORMITORY) {
            Toast.makeText(this, R.string.electricity_code_connect_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        // Cancels the progress dialog shown by begin() for the same Who values.
        if (who != Who.SET_ALARM_UPDATE) {
            ProgressDialog.cancelDialog();
        }
    }
}
