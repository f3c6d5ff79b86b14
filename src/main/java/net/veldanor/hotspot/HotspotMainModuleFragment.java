/*
 * Shows a vertically scrolling carousel of hotspot titles fetched through the shared Query
 * singleton, and opens a tapped item's url with an ACTION_VIEW intent. onActivityCreated registers
 * this fragment as a Query callback and starts the request. Query then reports back through
 * success, noData or canNotConnectToServer. success builds the pager and starts a self-repeating
 * three-second ticker, while the other two results hide the pager behind a status text.
 * onDestroyView removes both the registration and the ticker, so no later response or scheduled
 * step reaches a destroyed view.
 */
package net.veldanor.hotspot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import net.veldanor.common.mainmodule.DisplayFragment;
import net.veldanor.common.widget.VerticalViewPager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HotspotMainModuleFragment extends DisplayFragment implements Query.Callback {

    private VerticalViewPager mVerticalPager;
    private TextView mWrongText;
    /**
     * Handler on the main looper that drives the auto-advance; pending steps are cleared before
     * each new ticker starts and again when the view is destroyed.
     */
    private final Handler mTicker = new Handler(Looper.getMainLooper());

    @Nullable
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ho_main_module, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNeedShield = false;
        mVerticalPager = (VerticalViewPager) getView().findViewById(R.id.ho_main_module_viewpager);
        mVerticalPager.setTouchInvalid(true);
        mWrongText = (TextView) getView().findViewById(R.id.ho_main_module_text);
        // The status text starts as a loading message and stays visible until one of the Query
        // callbacks replaces it or hides it.
        mWrongText.setText(R.string.hotspot_loading);
        // Registration must come before query(), because query() only notifies the callbacks in
        // its list, both for before() and when the response arrives.
        Query.getInstance().addCallback(this);
        Query.getInstance().query();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Query singleton outlives this fragment, so it has to drop this callback here or a
        // late response would still be delivered to it.
        Query.getInstance().removeCallback(this);
        mTicker.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View getWhiteBackground() {
        return null;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "hotspot main module";
    }

    @Override
    public int getHeight() {
        // The host sizes this module to its content's height and to the full available width.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void before() {
    }

    @Override
    public void success(@NonNull final Query.Receive receive, @Nullable Response response) {
        mVerticalPager.setVisibility(View.VISIBLE);
        mWrongText.setVisibility(View.GONE);
        mVerticalPager.setAdapter(new PagerAdapter() {
            // one extra page so the pager can wrap back to the first item
            @Override
            public int getCount() {
                // Example: with 3 items the pager has pages 0 to 3, and page 3 repeats item 0.
                return receive.data.size() + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Positions past the end of the list wrap through the modulo, so the extra last
                // page shows the first item.
                final Query.Receive.Data data = receive.data.get(position % receive.data
                        .size());
                View view = View.inflate(getActivity(), R.layout.ho_main_module_item, null);
                ((TextView) view.findViewById(R.id.ho_main_module_item_text)).setText(
                        data.title);
                view.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent action = new Intent();
                        action.setAction (Intent.ACTION_VIEW);
                        // The item's url becomes the intent data, and whichever activity handles
                        // that URI is started directly, without a chooser.
                        Uri contentUrl = Uri.parse(data.url);
                        action.setData(contentUrl);
                        startActivity(action);
                    }
                }));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mVerticalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the pager lands on the extra page (position 3 with 3 items), it jumps
                // without animation to 3 % 3 = 0, which shows the same item, so the loop looks
                // seamless.
                if (position >= receive.data.size()) {
                    mVerticalPager.setCurrentItem(position % receive.data.size(), false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // advance to the next hotspot every three seconds, in one loop however many results come
        mTicker.removeCallbacksAndMessages(null);
        // The task reposts itself after each step, so a single post keeps it running until the
        // handler is cleared; the clear just above stops a second success from running two loops
        // at once.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // After the pager reaches the extra page, onPageSelected has already snapped it
                // back to 0, so the next step goes to 1 and never runs past the page count.
                mVerticalPager
                        .setCurrentItem(mVerticalPager.getCurrentItem() + 1, true);
                mTicker.postDelayed(this, 3000);
            }
        };
        mTicker.postDelayed(task, 3000);
    }

    @Override
    public void noData(@Nullable Response response) {
        // noData and canNotConnectToServer differ only in their message; both hide the pager and
        // show the text in its place.
        mWrongText.setText(R.string.hotspot_no_hotspots);
        mWrongText.setVisibility(View.VISIBLE);
        mVerticalPager.setVisibility(View.GONE);
    }

    @Override
    public void canNotConnectToServer(@NonNull RetrofitError error) {
        mWrongText.setText(R.string.hotspot_connect_failure);
        mWrongText.setVisibility(View.VISIBLE);
        mVerticalPager.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
    }
}
