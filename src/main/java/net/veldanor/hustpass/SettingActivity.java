/*
 * Settings screen with entries for back, about us, introduction and feedback, plus a switch for
 * whether the syllabus shows all courses. The about and introduction pages are fragments added
 * over this layout on the back stack, and each closes by popping it. The switch always stores the
 * inverse of its checked state into Cache. The nested HustpassIntroduceFragment is also what
 * MainActivity shows on first launch.
 */
package net.veldanor.hustpass;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.fb.FeedbackAgent;
import com.wangjie.androidbucket.listener.OnViewPagerChangeSimpleListener;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.BaseFragment;
import net.veldanor.common.widget.CircleView;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.utils.Logger;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked means Cache says not to display all courses. It is kept as a field so that a click
     * on its row can toggle it.
     */
    private Switch mSyllabusDisplayAllCourse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrap_setting_activity_setting);

        findViewById(R.id.activity_setting_back).setOnClickListener(ClickGuard.wrap(this));
        findViewById(R.id.activity_setting_about_us).setOnClickListener(ClickGuard.wrap(this));
        findViewById(R.id.activity_setting_hustpass_introduce).setOnClickListener
                (ClickGuard.wrap(this));
        findViewById(R.id.activity_setting_feedback).setOnClickListener
                (ClickGuard.wrap(this));
        findViewById(R.id.activity_setting_syllabus_display_all_course).setOnClickListener
                (ClickGuard.wrap(this));

        mSyllabusDisplayAllCourse = (Switch) findViewById(R.id
                .activity_setting_syllabus_display_all_course_switch);
        // The initial state is set before the listener is attached, so loading the screen does not
        // write anything back to Cache.
        mSyllabusDisplayAllCourse.setChecked(!Cache.isNeedDisplayAllCourse(this));
        mSyllabusDisplayAllCourse.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs for taps on the switch itself and for toggle() from the row click, so
                // both paths save the change; for example, checking the switch stores false.
                Logger.debug("syllabus display all course --- " + isChecked);
                // 因为 true 的时候, 只显示有效课程, 反之, 显示所有课程
                Cache.setNeedDisplayAllCourse(SettingActivity.this, !isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_back:
                finish();
                break;
            case R.id.activity_setting_about_us:
                // About us is added over the setting container on the back stack, and its own back
                // button pops that entry.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator
                        .fragment_common_in, R.animator.fragment_common_out).add(R.id
                        .wrap_setting_activity_setting_fragment_container, new AboutUsFragment())
                        .addToBackStack("about us").commit();
                break;
            case R.id.activity_setting_hustpass_introduce:
                // This is the same introduction fragment MainActivity shows on first launch; the
                // enter button on its last page pops it.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator
                        .fragment_common_in, R.animator.fragment_common_out).add(R.id
                        .wrap_setting_activity_setting_fragment_container,
                        new HustpassIntroduceFragment()).addToBackStack
                        ("introduce").commit();
                break;
            case R.id.activity_setting_feedback:
                // The feedback screen is opened by a FeedbackAgent, and a new agent is created on
                // each tap.
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
            case R.id.activity_setting_syllabus_display_all_course:
                // toggle() flips the switch, whose listener then saves the setting, so the whole
                // row works as the switch.
                mSyllabusDisplayAllCourse.toggle();
                break;
        }
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "setting activity";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    /**
     * Shows the version text and a back button that pops the back-stack entry that added this
     * fragment.
     */
    public static class AboutUsFragment extends BaseFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            View view = inflater.inflate(R.layout.setting_fragment_aboutus, null);
            view.findViewById(R.id.fragment_aboutUs_back).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((TextView) getView().findViewById(R.id.fragment_aboutus_version)).setText("版本：3.5.16");
        }

        @NonNull
        @Override
        public String getMobclickAgentTag() {
            return "about us fragment";
        }

        @Nullable
        @Override
        public View getStatusbarSimulate() {
            return getView().findViewById(R.id.simulate_statusbar);
        }
    }

    /**
     * A pager of introduction images with a row of indicator dots. The enter button on the last
     * page pops the back stack, which closes the introduction whether MainActivity or the settings
     * screen added it.
     */
    public static class HustpassIntroduceFragment extends BaseFragment {

        @Nullable
        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            return inflater.inflate(R.layout.setting_fragment_introduce, null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final LinearLayout indicatorContainer = (LinearLayout) getView().findViewById(R.id
                    .fragment_introduce_indicator_container);
            ViewPager viewPager = (ViewPager) getView().findViewById(R.id
                    .fragment_introduce_viewpager);
            final Adapter adapter = new Adapter();
            viewPager.setAdapter(adapter);
            // Repaints every dot on each selection: child i turns green when it matches the
            // selected position and gray otherwise. For example, with 4 pages, selecting 2 paints
            // child 2 green and children 0, 1 and 3 gray. The container must hold at least
            // getCount() CircleView children, in page order.
            viewPager.setOnPageChangeListener(new OnViewPagerChangeSimpleListener() {
                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        CircleView indicator = (CircleView) indicatorContainer.getChildAt(i);
                        if (i == position) {
                            indicator.setColor(getResources().getColor(R.color.green_00cd90));
                        } else {
                            indicator.setColor(getResources().getColor(R.color.gray_bebebe));
                        }
                    }
                }
            });
        }

        @NonNull
        @Override
        public String getMobclickAgentTag() {
            return "hustpass introduce fragment";
        }

        @Nullable
        @Override
        public View getStatusbarSimulate() {
            return null;
        }

        private class Adapter extends PagerAdapter implements View.OnClickListener {

            /**
             * One image per page, in display order; the array's length of four sets the page
             * count.
             */
            final int[] top = {R.mipmap.fragment_introduce_first_top, R.mipmap
                    .fragment_introduce_second_top
                    , R.mipmap.fragment_introduce_forth_top, R
                    .mipmap.fragment_introduce_third_top};

            @Override
            public int getCount() {
                return this.top.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View group = getActivity().getLayoutInflater().inflate(R.layout
                        .setting_fragment_introduce_pager, null);
                ((ImageView) group.findViewById(R.id.fragment_introduce_pager_image))
                        .setImageResource(top[position]);
                View enter = group.findViewById(R.id
                        .fragment_introduce_pager_enter);
                // Only the last page (position 3 of 4) shows the enter button and wires it to this
                // adapter; earlier pages hide it.
                if (position == getCount() - 1) {
                    enter.setVisibility(View.VISIBLE);
                    enter.setOnClickListener(this);
                } else {
                    enter.setVisibility(View.GONE);
                }
                container.addView(group);
                return group;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void onClick(View v) {
                // popBackStack removes the top back-stack entry, which is this fragment's own when
                // nothing was added after it.
                getFragmentManager().popBackStack();
            }
        }
    }
}
