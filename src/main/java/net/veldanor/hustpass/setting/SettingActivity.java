/*
 * Settings screen whose back button closes the activity, whose two info entries slide a fragment
 * into the layout's fragment container, and whose feedback entry opens the FeedbackAgent feedback
 * screen. Both fragments are added with addToBackStack, so the back key or their own buttons call
 * popBackStack to reveal the settings list again. The introduction fragment is a ViewPager of
 * three image pages with an enter button only on the last one.
 */
package net.veldanor.hustpass.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.fb.FeedbackAgent;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.BaseFragment;
import net.veldanor.hustpass.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.activity_setting_back).setOnClickListener(this);
        findViewById(R.id.activity_setting_about_us).setOnClickListener(this);
        findViewById(R.id.activity_setting_hustpass_introduce).setOnClickListener(this);
        findViewById(R.id.activity_setting_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_setting_back:
                finish();
                break;
            case R.id.activity_setting_hustpass_introduce:
                // The fragment is added rather than replaced, so the settings views stay
                // underneath it, and the named back-stack entry is what lets popBackStack or the
                // back key remove it.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.right_to_middle, R.anim.middle_to_left)
                        .add(R.id.activity_setting_fragment_container, new HustpassIntroduceFragment())
                        .addToBackStack("introduce")
                        .commit();
                break;
            case R.id.activity_setting_about_us:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.right_to_middle, R.anim.middle_to_left)
                        .add(R.id.activity_setting_fragment_container, new AboutUsFragment())
                        .addToBackStack("about us")
                        .commit();
                break;
            case R.id.activity_setting_feedback:
                // A new agent is built on each tap, bound to this activity as its context.
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
        }
    }

    @Override
    public String getMobclickAgentTag() {
        return "setting activity";
    }

    @Override
    public View getStatusbarSimulate() {
        return null;
    }

    public static class HustpassIntroduceFragment extends BaseFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewPager viewPager = new ViewPager(getActivity());
            viewPager.setAdapter(new Adapter());
            // The empty listener makes the pager clickable, so it consumes taps instead of letting
            // them reach the settings entries it covers.
            viewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return viewPager;
        }

        @Override
        public String getMobclickAgentTag() {
            return "hustpass introduce fragment";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }

        /**
         * Two parallel arrays indexed by page position: top holds each page's main image and
         * bottom its indicator image, so both must keep the same order and hold at least
         * top.length entries.
         */
        private class Adapter extends PagerAdapter implements View.OnClickListener {

            final int[] top = new int[]{R.mipmap.fragment_introduce_first_top,
                    R.mipmap.fragment_introduce_second_top,
                    R.mipmap.fragment_introduce_third_top};
            final int[] bottom = new int[]{R.mipmap.fragment_introduce_first_bottom,
                    R.mipmap.fragment_introduce_second_bottom,
                    R.mipmap.fragment_introduce_third_bottom};

            @Override
            public int getCount() {
                return top.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity check
                // matches a page to its object.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent, so it is not attached yet; container.addView below
                // attaches it.
                final View group = getActivity().getLayoutInflater().inflate(R.layout.fragment_introduce_pager, null);
                ((ImageView) group.findViewById(R.id.fragment_introduce_pager_image)).setImageResource(top[position]);
                ((ImageView) group.findViewById(R.id.fragment_introduce_pager_indicator)).setImageResource(bottom[position]);
                final View enter = group.findViewById(R.id.fragment_introduce_pager_enter);
                // Only the last page (position 2 of three) shows the enter button and routes its
                // click to this adapter; other pages use GONE so the button takes no space.
                if (position == getCount() - 1) {
                    enter.setVisibility(View.VISIBLE);
                    enter.setOnClickListener(this);
                } else {
                    enter.setVisibility(View.GONE);
                }

                // ViewPager expects instantiateItem to attach the page itself; destroyItem removes
                // it again when the pager drops that page.
                container.addView(group);
                return group;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void onClick(View v) {
                // Pops the back-stack entry pushed when this fragment was added, closing the
                // introduction.
                getActivity().getFragmentManager().popBackStack();
            }
        }
    }

    public static class AboutUsFragment extends BaseFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View group = inflater.inflate(R.layout.fragment_aboutus, null);

            // Same empty listener as the pager: it keeps taps on this page from reaching the
            // settings entries beneath.
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            group.findViewById(R.id.fragment_aboutUs_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getFragmentManager().popBackStack();
                }
            });

            return group;
        }

        @Override
        public String getMobclickAgentTag() {
            return "about us fragment";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }
    }
}
