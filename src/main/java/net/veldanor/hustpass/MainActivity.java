/*
 * Home screen of the app. onCreate sets up the analytics, update and feedback agents and calls
 * Single.getInstance with this activity. It wires the all-function button to slide
 * AllFunctionFragment in over the main container, and on the first launch it stacks the
 * introduction pages on top. The start methods are the launch points AllFunctionFragment calls.
 * Back first unwinds the fragment stack and only then leads to a two-press exit.
 */
package net.veldanor.hustpass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.Single;
import net.veldanor.electricity.mainmodule.ElectricityMainModuleFragment;

public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit hint. It is 0 until then, so the first
     * press on an empty stack always shows the hint.
     */
    private long mBackClickMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrap_main_activity_main);

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        Single.getInstance(this);

        findViewById(R.id.activity_main_top_allfunction).setOnClickListener
                (ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AllFunctionFragment allFunctionFragment = new AllFunctionFragment();
                        // The menu goes on the back stack under its analytics tag, so Back, or the
                        // menu's own back entry, removes it with the exit animation.
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator
                                .fragment_common_in, R.animator.fragment_common_out).add(R.id
                                .wrap_main_activity_main_fragment_container,
                                allFunctionFragment).addToBackStack(allFunctionFragment
                                .getMobclickAgentTag()).commit();

                    }
                }));

        checkIfIsFirstOpen();
    }

    @Override
    public void onBackPressed() {
        // While any fragment, such as the menu or the introduction, is on the back stack, Back
        // just pops it.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Example: a press at 10000 ms shows the toast and stores 10000. A second press at
            // 11500 comes 1500 ms later, which is not above 2000, so killProcess runs. A press at
            // 12500 instead shows the toast again and starts a new window.
            if (System.currentTimeMillis() - mBackClickMillis > 2000) {
                Toast.makeText(this, R.string.press_one_more_time_to_exit, Toast.LENGTH_SHORT)
                        .show();
                mBackClickMillis = System.currentTimeMillis();
            } else {
                killProcess();
            }
        }
    }

    private void checkIfIsFirstOpen() {
        SharedPreferences preferences = getSharedPreferences("main_cache_v3",
                Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh preferences store shows the introduction. It
        // goes on the back stack, so Back or its enter button removes it.
        if (preferences.getBoolean("first_load", true)) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.wrap_main_activity_main_fragment_container,
                            new SettingActivity.HustpassIntroduceFragment())
                    .addToBackStack("first welcome")
                    .commit();
        }
        // The flag is written as false on every check, so the introduction appears only while this
        // preferences store has never been through a check.
        preferences.edit().putBoolean("first_load", false).apply();
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "hustpass main activity";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    public void startLibrary() {
        startActivity(new Intent(this, net.veldanor.library.MainActivity.class));
    }

    public void startSyllabus() {
        startActivity(new Intent(this, net.veldanor.syllabus.MainActivity.class));
    }

    /**
     * This works only if the current layout holds an ElectricityMainModuleFragment under this id;
     * the start is handed to that fragment.
     */
    public void startElectricity() {
        ((ElectricityMainModuleFragment) getFragmentManager().findFragmentById(R.id
                .main_activity_main_fragment_electricity)).startElectricityActivity();
    }

    public void startClassroom() {
        startActivity(new Intent(this, net.veldanor.classroom.MainActivity.class));
    }

    public void startIknow() {
        startActivity(new Intent(this, net.veldanor.iknow.MainActivity.class));
    }

    public void startSetting() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void startBus() {
        startActivity(new Intent(this, net.veldanor.bus.MainActivity.class));
    }
}
