/*
 * Shows a horizontally paged picker of choices over a blurred snapshot of the main activity's
 * content. The caller must call setDatas, and normally setMainActivityContentView, before the
 * fragment's activity is created. With zero entries the fragment pops itself, and with one entry
 * it pops and opens that entry's detail directly. Otherwise it builds a ViewPager whose adapter
 * surrounds the list with a blank spacer page at each end. Tapping a choice pops the fragment and
 * passes the entry's course data to its MainActivity's displayDetailFragment, while tapping the
 * background just pops back.
 */
package net.veldanor.syllabus.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import clickguard.ClickGuard;

import java.util.ArrayList;

import net.veldanor.common.BaseFragment;
import net.veldanor.common.utils.BlurUtil;
import net.veldanor.syllabus.MainActivity;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public class MultiplyChoicesFragment extends BaseFragment {
    private static final String TAG = MultiplyChoicesFragment.class.getSimpleName();

    private ArrayList<Data> mDatas;
    private View mMainActivityContentView;
    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syllabus_fragment_multiply_choices, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setDatas must run before this point, so a missing list fails loudly here rather than
        // later inside the adapter.
        if (mDatas == null) {
            throw new NullPointerException("forget set datas.");
        }

        if (mDatas.size() == 0) {
            getFragmentManager().popBackStackImmediate();
        } else if (mDatas.size() == 1) {
            Data data = mDatas.get(0);
            // Same order as the adapter's onClick: this picker is removed before the activity is
            // asked to show the single entry's detail.
            getFragmentManager().popBackStackImmediate();
            data.mainActivity.displayDetailFragment(data.data);
        } else {

            mViewPager = (ViewPager) getView().findViewById(R.id.fragment_multiply_choices_viewpager);
            // Keeps pages within mDatas.size() of the current page attached. For example, 3
            // choices give 5 pages, so from page 1 every other page stays alive and is not
            // re-inflated while swiping.
            mViewPager.setOffscreenPageLimit(mDatas.size());
            mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.multiply_choices_item_gap));
            mViewPager.setAdapter(new ViewPagerAdapter());
            // Page drawing is not clipped to the ViewPager's own bounds, so neighbouring pages can
            // stay visible outside it.
            mViewPager.setClipChildren(false);


            // If no bitmap comes back, the image view keeps whatever the layout gave it.
            Bitmap bitmap = BlurUtil.getBlurredBitmap(mMainActivityContentView);
            if (bitmap != null) {
                ((ImageView) getView().findViewById(R.id.fragment_multiply_choices_image)).setImageBitmap(bitmap);
            }

            // Touches anywhere in the surrounding container are fed to the ViewPager, so swiping
            // beside the narrow pages still scrolls them.
            getView().findViewById(R.id.fragment_multiply_choices_viewpager_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mViewPager.onTouchEvent(event);
                }
            });

            mNeedShield = false;
            getView().setOnClickListener(ClickGuard.wrap(v -> getFragmentManager().popBackStack()));
        }
    }

    public void setDatas(@NonNull ArrayList<Data> datas) {
        mDatas = datas;
    }

    public void setMainActivityContentView(View contentView) {
        mMainActivityContentView = contentView;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus multiply choices fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }


    /**
     * Page i for 1 <= i <= mDatas.size() shows mDatas[i - 1], and pages 0 and size + 1 are empty
     * spacers. For example, 3 choices give getCount() = 5, and position 2 shows mDatas[1].
     */
    private class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return mDatas.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item;

            if (position == 0 || position == mDatas.size() + 1) {
                item = new Space(getActivity());
                // The view is added before its layout params are read, because addView gives it
                // the container's default params and so getLayoutParams is not null.
                container.addView(item);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                item.setLayoutParams(params);
            } else {
                item = View.inflate(getActivity(), R.layout.syllabus_item_fragment_multiply_choices, null);
                item.setOnClickListener(ClickGuard.wrap(this));

                Data data = mDatas.get(position - 1);
                // setBackground only exists from API 16 (JELLY_BEAN), so older devices use the
                // deprecated setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    item.setBackgroundDrawable(data.background);
                } else {
                    item.setBackground(data.background);
                }
                ((TextView) item.findViewById(R.id.item_fragment_multiply_choices_text)).setText(data.displayString);

                // The tag carries the entry so the shared onClick can tell which choice was
                // tapped.
                item.setTag(data);
                container.addView(item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Widths are fractions of the pager width. At page 0, the spacer takes 0.2, leaving
            // room for two full 0.3 choices and part of a third, before page margins.
            if(position==0||position==mDatas.size()+1){
                return 0.2f;
            }else{
                return 0.3f;
            }
        }

        @Override
        public void onClick(View v) {
            Data data = (Data) v.getTag();
            getFragmentManager().popBackStackImmediate();
            data.mainActivity.displayDetailFragment(data.data);
        }
    }


    /**
     * One choice: the page background, its label, the course data to open, and the activity that
     * displays it.
     */
    public static class Data {
        public Drawable background;
        public String displayString;
        public CourseBeanFormatted.Data data;
        public MainActivity mainActivity;
    }
}
