/*
 * Builds the app's home screen with two summary cards, one for remaining electricity and one for
 * free classrooms, and starts a query for each while the activity is created. onCreate sets up
 * both caches, registers an inner callback with each shared Query instance, then starts the
 * queries. Results and errors come back through ELCallbackImpl and CLCallbackImpl, which redraw
 * their card. A fragment covers the screen at launch: the first launch adds an introduction, later
 * launches add NormalWelcomeFragment, which the first card result or its own three-second timer
 * pops. Taps on the cards or the settings button open other activities, and the electricity tap
 * hands over the last good result.
 */
package net.veldanor.hustpass.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Random;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.BaseFragment;
import net.veldanor.electricity.query.Who;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.classroom.CLActivity;
import net.veldanor.hustpass.electricity.ELActivity;
import net.veldanor.hustpass.setting.SettingActivity;
import net.veldanor.hustpass.widget.AnnulusView;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener for the settings button and both cards; onClick tells them apart
 * by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both caches are created before anything reads them, because initElectricity and
        // initClassroom below call getInstance on them.
        net.veldanor.classroom.Cache.createInstance(this);
        net.veldanor.electricity.query.Cache.createInstance(this);
        setupMobclick();
        // Runs before setContentView but only commits a fragment transaction, which the fragment
        // manager carries out later, after the container layout exists.
        checkIfIsFirstOpen();
        setContentView(R.layout.activity_main);
        // Callbacks are registered before initElectricity and initClassroom start the queries, so
        // an early result still reaches the cards. The fields keep the instances so onPause and
        // onDestroy can remove them.
        net.veldanor.classroom.query.Query.getInstance().addCallback(mCLCallback = new CLCallbackImpl());
        net.veldanor.electricity.query.Query.getInstance().addCallback(mELCallback = new ELCallbackImpl());
        initElectricity();
        initClassroom();
        findViewById(R.id.activity_main_top_setting).setOnClickListener(this);
    }

    /**
     * Starts Umeng's online-config refresh, update check and feedback sync; nothing here feeds the
     * cards.
     */
    private void setupMobclick() {
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
    }

    @Override
    public String getMobclickAgentTag() {
        return "main activity";
    }

    @Override
    public View getStatusbarSimulate() {
        return null;
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always fall outside the window.
     */
    private long mBackClickMillis = 0L;

    @Override
    public void onBackPressed() {
        // An open fragment, such as a welcome screen, is popped by the default handling before the
        // exit logic applies.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            super.onBackPressed();
        else {
            // Two presses within 2000 ms exit: a press at t shows the toast, one at t+1500
            // finishes, while one at t+2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mBackClickMillis > 2000) {
                Toast.makeText(this, R.string.press_one_more_time_to_exit, Toast.LENGTH_SHORT).show();
                mBackClickMillis = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * Set only while a normal welcome fragment is showing and not yet dismissed, null otherwise.
     * It stays null for the whole of a first launch, so card results never remove the introduction
     * fragment.
     */
    private NormalWelcomeFragment mNormalWelcomeFragment;

    private void checkIfIsFirstOpen() {
        mNormalWelcomeFragment = null;
        // find value
        SharedPreferences preferences = getSharedPreferences("main_cache", MODE_PRIVATE);
        // The key defaults to true, so a fresh install shows the introduction. The flag is written
        // false straight after, so every later launch gets the short welcome instead.
        boolean firstLoad = preferences.getBoolean("first_load", true);
        // if is first time to load
        if (firstLoad) {
            getFragmentManager().beginTransaction().add(R.id.activity_main_fragment_container, new SettingActivity.HustpassIntroduceFragment()).addToBackStack("first welcome").commit();
        } else {
            // Both fragments go on the back stack, so any pop, whether from a card result, the
            // timer or the back key, removes them.
            getFragmentManager().beginTransaction().add(R.id.activity_main_fragment_container, mNormalWelcomeFragment = new NormalWelcomeFragment()).addToBackStack("normal welcome").commit();
        }
        preferences.edit().putBoolean("first_load", false).apply();
    }

    // electricity
    private TextView mELRest, mELDescription;
    private View mELError;
    private View mELCoreContainer;
    /**
     * Arc of the electricity gauge; -90 is its empty position, used for the waiting and error
     * states.
     */
    private AnnulusView mELAnnulus;
    private ELCallbackImpl mELCallback;

    /**
     * Puts the card into its waiting state, then asks for the room saved in the electricity cache;
     * the answer arrives through mELCallback.
     */
    private void initElectricity() {
        findViewById(R.id.activity_main_electric_container).setOnClickListener(this);
        mELAnnulus = (AnnulusView) findViewById(R.id.activity_main_electric_core_annulus);
        mELRest = (TextView) findViewById(R.id.activity_main_electric_core_rest);
        mELDescription = (TextView) findViewById(R.id.activity_main_electric_text_description);
        mELError = findViewById(R.id.activity_main_electric_error);
        mELCoreContainer = findViewById(R.id.activity_main_electric_core_container);
        mELRest.setText("");
        mELDescription.setText(R.string.electricity_rest_wait);
        mELAnnulus.setAngleEnd(-90);
        try {
            net.veldanor.electricity.query.Query.getInstance().query(Who.DISPLAY_QUERY, new net.veldanor.electricity.query.BeanSend.Builder(net.veldanor.electricity.query.Cache.getInstance().getLastAreaBuildRoom()).build());
        } catch (NullPointerException e) {
            // Any NullPointerException from reading the saved area, building or room, building the
            // request or sending it is handled as nothing set up yet: the gauge is hidden and the
            // error view is shown.
            mELDescription.setText(R.string.electricity_rest_no_setup);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
        }
    }

    private class ELCallbackImpl implements net.veldanor.electricity.query.Callback {
        /**
         * Last successful query result, kept so onClick can pass it to ELActivity. It stays null
         * until one arrives, and later errors do not clear it.
         */
        private net.veldanor.electricity.query.BeanReceiveQuery lastNoErrorReceive = null;

        @Override
        public void begin(@NonNull Who who) {

        }

        @Override
        public void queryNoError(@NonNull Who who, @NonNull net.veldanor.electricity.query.BeanSend send, @NonNull net.veldanor.electricity.query.BeanReceiveQuery receive, @Nullable Response response) {
            // remain arrives as a numeric string; a value that does not parse makes Float.valueOf
            // throw NumberFormatException.
            float value = Float.valueOf(receive.getData().getRemain());
            // Above 100 counts as high and below 20 as low; exactly 20 or exactly 100 is normal.
            if (value > 100) {
                mELDescription.setText(R.string.electricity_rest_high);
            } else if (value < 20) {
                mELDescription.setText(R.string.electricity_rest_low);
            } else {
                mELDescription.setText(R.string.electricity_rest_normal);
            }
            mELRest.setText(receive.getData().getRemain());
            // Maps the amount to an arc on a log scale, 90 * (log2(1 + v/30) - 1). v = 0 gives
            // -90, the empty position; v = 30 gives 0; v = 90 gives 90; v = 210 gives 180. Each
            // doubling of 1 + v/30 adds a quarter turn.
            mELAnnulus.setAngleEnd((float) (90 * (Math.log(1 + value / 30f) / Math.log(2) - 1)));
            mELCoreContainer.setVisibility(View.VISIBLE);
            mELError.setVisibility(View.INVISIBLE);
            // Any card result, success or handled error, may take down the normal welcome screen.
            requestDismissNormalWelcomeFragment();
            this.lastNoErrorReceive = receive;
        }

        @Override
        public void bindNoError(@NonNull Who who, @NonNull net.veldanor.electricity.query.BeanSend send, @NonNull net.veldanor.electricity.query.BeanReceiveFunction receive, @Nullable Response response) {

        }

        @Override
        public void unbindNoError(@NonNull Who who, @NonNull net.veldanor.electricity.query.BeanSend send, @NonNull net.veldanor.electricity.query.BeanReceiveFunction receive, @Nullable Response response) {

        }

        @Override
        public void updateNoError(@NonNull Who who, @NonNull net.veldanor.electricity.query.BeanSend send, @NonNull net.veldanor.electricity.query.BeanReceiveFunction receive, @Nullable Response response) {

        }

        @Override
        public void code400(@NonNull Who who, @Nullable Response response) {
            // Each handled error resets the card to the same look as a missing setup: no number,
            // an empty arc and the error view, with a message for the case.
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_fail_to_get_data);
            mELAnnulus.setAngleEnd(-90);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
            requestDismissNormalWelcomeFragment();
        }

        @Override
        public void code402(@NonNull Who who, @Nullable Response response) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_error_query_args);
            mELAnnulus.setAngleEnd(-90);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
            requestDismissNormalWelcomeFragment();
        }

        /**
         * code410 and code500 leave the card as it is and do not dismiss the welcome screen.
         */
        @Override
        public void code410(@NonNull Who who, @NonNull net.veldanor.electricity.query.BeanSend send, @Nullable Response response) {

        }

        @Override
        public void code500(@NonNull Who who, @Nullable Response response) {

        }

        @Override
        public void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_connect_failure);
            mELAnnulus.setAngleEnd(-90);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
            requestDismissNormalWelcomeFragment();
        }

        @Override
        public void codeUnknown(@NonNull Who who, @NonNull Response response) {
            mELRest.setText("");
            mELDescription.setText(R.string.electricity_code_unknown);
            mELAnnulus.setAngleEnd(-90);
            mELCoreContainer.setVisibility(View.INVISIBLE);
            mELError.setVisibility(View.VISIBLE);
            requestDismissNormalWelcomeFragment();
        }

        @Override
        public void finish(@NonNull Who who) {

        }

        /**
         * Read by onClick to decide whether ELActivity gets a result to show.
         */
        public net.veldanor.electricity.query.BeanReceiveQuery getLastNoErrorReceive() {
            return lastNoErrorReceive;
        }
    }

    // classroom
    private TextView mCLDescription;
    /**
     * Its first four children are rows, each with an indicator text and the five room slots listed
     * in ITEM_IDS.
     */
    private ViewGroup mCLItemContainer;
    private CLCallbackImpl mCLCallback;

    /**
     * Shows the building last queried, taken from the classroom cache, and asks for today's free
     * rooms over all periods with id 0; mCLCallback draws only such ALL-period results.
     */
    private void initClassroom() {
        findViewById(R.id.activity_main_classroom_container).setOnClickListener(this);
        mCLDescription = (TextView) findViewById(R.id.activity_main_classroom_build);
        mCLItemContainer = (ViewGroup) findViewById(R.id.activity_main_classroom_item_container);
        net.veldanor.classroom.query.Building building = net.veldanor.classroom.Cache.getInstance().getLastQueryBuilding();
        mCLDescription.setText(building.getDescription());
        net.veldanor.classroom.query.Query.getInstance().queryPeriod(new net.veldanor.classroom.query.BeanSend.Builder().setCurrentDate().setBuilding(building)
                .setId(0)
                .setPeriod(net.veldanor.classroom.query.Period.ALL).build());
    }

    /**
     * Five room slots per row, so a row shows at most five rooms.
     */
    private static final int[] ITEM_IDS = {R.id.activity_main_classroom_item_room_a, R.id.activity_main_classroom_item_room_b,
            R.id.activity_main_classroom_item_room_c, R.id.activity_main_classroom_item_room_d, R.id.activity_main_classroom_item_room_e};

    private class CLCallbackImpl implements net.veldanor.classroom.query.Callback {
        @Override
        public void beforeQuery(net.veldanor.classroom.query.BeanSend send) {

        }

        @Override
        public void noError(net.veldanor.classroom.query.BeanSend send, net.veldanor.classroom.query.BeanReceivePeriod receive, net.veldanor.classroom.query.BeanReceiveRoom room, Response response) {
            // Only full-period queries with id 0, started in initClassroom, drive this summary
            // card. Results for other periods from the shared classroom Query instance are ignored.
            if (receive == null || send.getPeriod() == null || send.getPeriod() != net.veldanor.classroom.query.Period.ALL) {
                return;
            }
            // The list shown depends on the time of day: AM, PM, or the night list for any other
            // current period.
            net.veldanor.classroom.query.Period period = net.veldanor.classroom.query.Period.getCurrentPeriod();
            String[] classrooms;
            if (period == net.veldanor.classroom.query.Period.AM) {
                // getWhole holds the free rooms as one space-separated string.
                classrooms = receive.getData().getAm().getWhole().split(" ");
            } else if (period == net.veldanor.classroom.query.Period.PM) {
                classrooms = receive.getData().getPm().getWhole().split(" ");
            } else {
                classrooms = receive.getData().getNight().getWhole().split(" ");
            }
            // Upper-casing lets the prefix tests below match rooms sent in lower case; for
            // example, a101 becomes A101.
            for (int i = 0; i < classrooms.length; i++) {
                classrooms[i] = classrooms[i].toUpperCase();
            }
            Random random = new Random();
            // String.split always returns at least one element, so an empty string from the server
            // gives one empty entry, which means no room is free.
            if (classrooms.length > 0 && !classrooms[0].isEmpty()) {
                // If any room is free, the heading names the building; otherwise it shows a random
                // line from classroom_full.
                mCLDescription.setText(send.getBuilding().getDescription());
            } else {
                String[] full = getResources().getStringArray(R.array.classroom_full);
                mCLDescription.setText(full[random.nextInt(full.length)]);
            }

            // Clears every room slot in the four rows but keeps their indicators; each building
            // branch below sets the indicators it uses.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < ITEM_IDS.length; j++) {
                    ((TextView) mCLItemContainer.getChildAt(i).findViewById(ITEM_IDS[j])).setText("");
                }
            }
            ArrayList<String> availClassrooms = new ArrayList<>();
            net.veldanor.classroom.query.Building building = send.getBuilding();
            // D9 gets one row per letter A to D, each filled with up to five rooms starting with
            // that letter.
            if (building == net.veldanor.classroom.query.Building.D9) {
                String[] indicator = new String[]{"A", "B", "C", "D"};
                for (int i = 0; i < 4; i++) {
                    availClassrooms.clear();
                    for (int j = 0; j < classrooms.length; j++) if (classrooms[j].startsWith(indicator[i])) availClassrooms.add(classrooms[j]);
                    View container = mCLItemContainer.getChildAt(i);
                    ((TextView) container.findViewById(R.id.activity_main_classroom_item_indicator)).setText(indicator[i]);
                    for (int j = 0; j < ITEM_IDS.length; j++) {
                        if (availClassrooms.size() == 0) break;
                        // Picking a random index and removing that entry draws rooms without
                        // repeats. With [A101, A203] and a first pick of 1, A203 goes in slot one,
                        // A101 in slot two, and then the loop stops.
                        int random_number = random.nextInt(availClassrooms.size());
                        ((TextView) container.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(random_number));
                        availClassrooms.remove(random_number);
                    }
                }
            }
            if (building == net.veldanor.classroom.query.Building.X12) {
                String[] indicator = new String[]{"N", "N", "S", "S"};
                for (int i = 0; i < 4; i++) {
                    // The list is rebuilt only on even rows, so row 1 keeps drawing from what row
                    // 0 left. That allows up to ten N rooms over rows 0 and 1 and up to ten S
                    // rooms over rows 2 and 3.
                    if (i % 2 == 0) {
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            if (classrooms[j].startsWith(indicator[i])) {
                                availClassrooms.add(classrooms[j]);
                            }
                        }
                    }
                    View container = mCLItemContainer.getChildAt(i);
                    ((TextView) container.findViewById(R.id.activity_main_classroom_item_indicator)).setText(indicator[i]);
                    for (int j = 0; j < ITEM_IDS.length; j++) {
                        if (availClassrooms.size() == 0) break;
                        int random_number = random.nextInt(availClassrooms.size());
                        ((TextView) container.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(random_number));
                        availClassrooms.remove(random_number);
                    }
                }
            }
            if (building == net.veldanor.classroom.query.Building.D12) {
                // Row 0, labelled 主, starts a list of every room not starting with F, and rows 1
                // and 2 keep drawing from it with blank labels. Row 3 holds the F rooms, so up to
                // fifteen other rooms and five F rooms appear.
                String[] indicator = new String[]{"主", "", "", "F"};
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            // The last indicator, F, is the prefix used to split both lists.
                            if (classrooms[j].startsWith(indicator[indicator.length - 1])) continue;
                            availClassrooms.add(classrooms[j]);
                        }
                    } else if (i == 3) {
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            if (!classrooms[j].startsWith(indicator[indicator.length - 1])) continue;
                            availClassrooms.add(classrooms[j]);
                        }
                    }
                    View container = mCLItemContainer.getChildAt(i);
                    ((TextView) container.findViewById(R.id.activity_main_classroom_item_indicator)).setText(indicator[i]);
                    for (int j = 0; j < ITEM_IDS.length; j++) {
                        if (availClassrooms.size() == 0) break;
                        int random_number = random.nextInt(availClassrooms.size());
                        ((TextView) container.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(random_number));
                        availClassrooms.remove(random_number);
                    }
                }
            }
            // D5 and X5 put all rooms into one list spread over the four rows with blank
            // indicators, up to twenty rooms. Any other building leaves the rows cleared and their
            // indicators unchanged.
            if (building == net.veldanor.classroom.query.Building.D5 || building == net.veldanor.classroom.query.Building.X5) {
                availClassrooms.clear();
                for (int i = 0; i < classrooms.length; i++) {
                    availClassrooms.add(classrooms[i]);
                }
                for (int i = 0; i < 4; i++) {
                    View container = mCLItemContainer.getChildAt(i);
                    ((TextView) container.findViewById(R.id.activity_main_classroom_item_indicator)).setText("");
                    for (int j = 0; j < ITEM_IDS.length; j++) {
                        if (availClassrooms.size() == 0) break;
                        int random_number = random.nextInt(availClassrooms.size());
                        ((TextView) container.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(random_number));
                        availClassrooms.remove(random_number);
                    }
                }
            }
            // Only ALL-period results that reach this point dismiss the welcome screen.
            requestDismissNormalWelcomeFragment();
        }

        @Override
        public void failedToGetData(net.veldanor.classroom.query.BeanSend send, Response response) {
            // Like the other error handlers here, this acts only on the ALL-period query behind
            // the card: it empties every row, indicators included, and shows a message naming the
            // building.
            if (send.getPeriod() != null && send.getPeriod() == net.veldanor.classroom.query.Period.ALL) {
                emptyItem();
                mCLDescription.setText("无法获得" + send.getBuildingText() + "的教室数据");
                requestDismissNormalWelcomeFragment();
            }
        }

        /**
         * Unlike the clearing in noError, this also blanks the row indicators.
         */
        private void emptyItem() {
            for (int j, i = 0; i < 4; i++) {
                View container = mCLItemContainer.getChildAt(i);
                ((TextView) container.findViewById(R.id.activity_main_classroom_item_indicator)).setText("");
                for (j = 0; j < ITEM_IDS.length; j++) {
                    ((TextView) container.findViewById(ITEM_IDS[j])).setText("");
                }
            }
        }

        @Override
        public void errorQueryArgs(net.veldanor.classroom.query.BeanSend send, Response response) {
            if (send.getPeriod() != null && send.getPeriod() == net.veldanor.classroom.query.Period.ALL) {
                emptyItem();
                mCLDescription.setText(R.string.classroom_code_error_query_args);
                requestDismissNormalWelcomeFragment();
            }
        }

        @Override
        public void incompletedData(net.veldanor.classroom.query.BeanSend send, Response response) {
            if (send.getPeriod() != null && send.getPeriod() == net.veldanor.classroom.query.Period.ALL) {
                emptyItem();
                mCLDescription.setText(R.string.classroom_code_409_incompleted_data);
                requestDismissNormalWelcomeFragment();
            }
        }

        @Override
        public void unknownError(net.veldanor.classroom.query.BeanSend send, Response response) {
            if (send.getPeriod() != null && send.getPeriod() == net.veldanor.classroom.query.Period.ALL) {
                emptyItem();
                mCLDescription.setText(R.string.classroom_code_unknown);
                requestDismissNormalWelcomeFragment();
            }
        }

        @Override
        public void canNotConnectToServer(net.veldanor.classroom.query.BeanSend send, RetrofitError error) {
            if (send.getPeriod() != null && send.getPeriod() == net.veldanor.classroom.query.Period.ALL) {
                emptyItem();
                mCLDescription.setText(R.string.classroom_code_connect_failure);
                requestDismissNormalWelcomeFragment();
            }
        }

        @Override
        public void finish(net.veldanor.classroom.query.BeanSend send) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_main_top_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.activity_main_classroom_container:
                startActivity(new Intent(this, CLActivity.class));
                break;
            case R.id.activity_main_electric_container:
                // The last good electricity result travels as Gson JSON under
                // ELActivity.KEY_RECEIVE. Without one, the activity starts with no extra.
                Intent intent = new Intent(this, ELActivity.class);
                if (mELCallback.getLastNoErrorReceive() != null) {
                    Gson gson = new Gson();
                    intent.putExtra(ELActivity.KEY_RECEIVE, gson.toJson(mELCallback.getLastNoErrorReceive()));
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers both callbacks again each time the screen resumes, after the first
        // registration in onCreate.
        net.veldanor.classroom.query.Query.getInstance().addCallback(mCLCallback);
        net.veldanor.electricity.query.Query.getInstance().addCallback(mELCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the callbacks early only when the activity is finishing. A pause that is not
        // finishing keeps them, so results arriving while paused still update the cards and may
        // defer the welcome dismissal.
        if (isFinishing()) {
            net.veldanor.classroom.query.Query.getInstance().removeCallback(mCLCallback);
            net.veldanor.electricity.query.Query.getInstance().removeCallback(mELCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also destroyed without finishing, e.g. when recreated: the queries must not keep this one.
        net.veldanor.classroom.query.Query.getInstance().removeCallback(mCLCallback);
        net.veldanor.electricity.query.Query.getInstance().removeCallback(mELCallback);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Carries out a dismissal that requestDismissNormalWelcomeFragment put off while the
        // welcome fragment was not resumed.
        if (mDismissWhenResumed) {
            mDismissWhenResumed = false;
            requestDismissNormalWelcomeFragment();
        }
    }

    /**
     * Set when a result arrives while the welcome fragment is not resumed, and reset by
     * onPostResume once it acts on it.
     */
    private boolean mDismissWhenResumed = false;

    /**
     * Callbacks from both queries call this method. Nulling the field makes sure only the first
     * result removes the fragment, and later calls do nothing. A result that arrives while the
     * screen is not resumed, when its state may be saved and a pop would throw, waits for onPostResume.
     */
    private void requestDismissNormalWelcomeFragment() {
        // Nothing happens when no normal welcome fragment is tracked, such as on a first launch or
        // after an earlier dismissal.
        if (mNormalWelcomeFragment != null && !mNormalWelcomeFragment.isResumed()) {
            mDismissWhenResumed = true;
        } else if (mNormalWelcomeFragment != null) {
            getFragmentManager().popBackStack();
            mNormalWelcomeFragment = null;
        }
    }

    /**
     * Short welcome screen shown over the cards on later launches; it pops the back stack on its
     * own three seconds after its activity is created.
     */
    public static class NormalWelcomeFragment extends BaseFragment {

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_normal_welcome, null);
            // An empty click listener makes the view clickable, so taps on it are consumed and do
            // not reach the cards beneath.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Pops the back stack after 3000 ms on the main thread, whatever the cards have done.
            // Any exception, such as from a null activity after detaching, is caught and printed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().getFragmentManager().popBackStack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        }

        @Override
        public String getMobclickAgentTag() {
            return "normal welcome fragment";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }
    }
}
