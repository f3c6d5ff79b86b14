/*
 * Shows a card with two swipeable pages listing today's and tomorrow's classes, built from the
 * last timetable saved by Cache; tapping the card opens MainActivity. onViewCreated finds the
 * pager and indicator, onActivityCreated then attaches a ViewPagerAdapter with exactly two pages,
 * and onResume uses that adapter, so these lifecycle calls must keep this order. The adapter
 * creates one ViewHolder per page on demand and keeps it in a shared list. Every fill goes through
 * the six-argument correct, which writes the week and weekday title and the sorted course rows, or
 * shows the "not set up" or "no class" view instead. Selecting a page swaps the indicator image.
 */
package net.veldanor.syllabus.mainmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.veldanor.common.mainmodule.DisplayFragment;
import net.veldanor.syllabus.MainActivity;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.dialog.ChooseSectionDialog;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public class SyllabusMainModuleFragment extends DisplayFragment {

    /**
     * 翻页指示器
     */
    private ImageView mViewpagerIndicator;

    private ViewPager mViewpager;

    /**
     * Kept so onResume can reach the holders the adapter has created.
     */
    private ViewPagerAdapter mAdapter;

    @Override
    @SuppressLint("InflateParams")
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * 加载试图
         */
        return inflater.inflate(R.layout.syllabus_fragment_mainmodule, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNeedShield = false;
        // A tap anywhere on the card opens MainActivity and records the "card_syllabus" analytics
        // event; the listener is passed through ClickGuard.wrap.
        view.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                MobclickAgent.onEvent(getActivity(), "card_syllabus");
            }
        }));

        /*
         * 初始化试图的引用
         */
        mViewpager = (ViewPager) view.findViewById(R.id.syllabus_fragment_mainmodule_viewpage);
        mViewpagerIndicator = (ImageView) view.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_indicator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         * 设置ViewPage适配器
         */
        mViewpager.setAdapter(mAdapter = new ViewPagerAdapter());
        // Each indicator drawable is loaded on the first selection of its page and then reused
        // from these listener fields.
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private Drawable drawable0 = null;
            private Drawable drawable1 = null;

            @Override
            public void onPageSelected(int position) {
                // Position 0 gets the first image and any other position gets the second, which
                // with two pages means page 1.
                if (position == 0) {
                    if (drawable0 == null)
                        drawable0 = getResources().getDrawable(R.mipmap.syllabus_first_of_two);
                    mViewpagerIndicator.setImageDrawable(drawable0);
                } else {
                    if (drawable1 == null)
                        drawable1 = getResources().getDrawable(R.mipmap.syllabus_twice_of_two);
                    mViewpagerIndicator.setImageDrawable(drawable1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Holder i is refreshed with an offset of i days, so index 0 shows today and index 1
        // tomorrow; before any page is instantiated the list is empty and nothing happens.
        for (int i = 0; i < mAdapter.holders.size(); i++)
            correct(mAdapter.holders.get(i), DateUtils.DAY_IN_MILLIS * i);
    }

    @Nullable
    @Override
    public View getWhiteBackground() {
        return getView().findViewById(R.id.white_background);
    }

    /**
     * 用最后一次查询缓存文件对布局进行填充
     *
     * @param addMillis 用于判断是星期几增加的时间
     */
    private void correct(TextView title, LinearLayout ll, View noclass, View nosetup, long addMillis) {
        // The cache is read again on every call, so a timetable saved elsewhere appears on the
        // next resume or page creation.
        correct(Cache.getLastCourseBeanFormatted(getActivity()), title, ll, noclass, nosetup, addMillis);
    }

    private void correct(ViewPagerAdapter.ViewHolder holder, long addMillis) {
        correct(holder.title, holder.linearLayout, holder.noClass, holder.noSetup, addMillis);
    }

    /**
     * 该方法用于填充SyllabusMainModuleFragment每一页布局的具体内容
     *
     * @param bean        课表文件
     * @param title       标题
     * @param ll          课表内容横幅
     * @param noclass     课表空试图
     * @param addMillis 时间偏移量，用于显示明天的课表
     */
    private void correct(CourseBeanFormatted bean, TextView title, LinearLayout ll, View noclass, View nosetup, long addMillis) {
        // No saved timetable: only the set-up prompt is visible and the title is blank.
        if (bean == null) {
            /*
             * 如果课表文件为空，提示需要填写课表信息
             */
            nosetup.setVisibility(View.VISIBLE);
            noclass.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            title.setText("");

        } else {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);

            /*
             * 在时间上做一个偏移，以达到提前显示第二天课表的目的
             */
            calendar.setTimeInMillis(System.currentTimeMillis() + addMillis);

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day is 0 for Sunday up to 6
            // for Saturday; a Wednesday gives 4 - 1 = 3. The day is compared directly with
            // unit.getDayOfWeek, so units must use the same numbering.
            int week = Cache.getCurrentWeek(addMillis),
                    day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            /*
             * 设置标题
             */
            title.setText("第" + week + "周 " + ChooseSectionDialog.LIST_DAY_OF_WEEK[day % ChooseSectionDialog.LIST_DAY_OF_WEEK.length]);

            // The same holder views are filled again on every resume and page creation, so old
            // rows must go first or they would pile up.
            ll.removeAllViews();
            /*
             * 筛选需要显示的课程
             */
            ArrayList<View> array = new ArrayList<>();
            for (CourseBeanFormatted.Data data : bean.getDatas()) {
                for (CourseBeanFormatted.Data.Unit unit : data.getUnits()) {
                    // A unit is shown only if the week lies in its inclusive range from
                    // getWeekFrom to getWeekTo and it falls on the computed day.
                    if (unit.getWeekFrom() <= week && week <= unit.getWeekTo() && day == unit.getDayOfWeek()) {

                        View option = View.inflate(getActivity(), R.layout.syllabus_fragment_mainmodule_item, null);

                        ((TextView) option.findViewById(R.id.syllabus_fragment_mainmodule_item_index)).setText(unit.getSectionFrom() + "-" + unit.getSectionTo());
                        ((TextView) option.findViewById(R.id.syllabus_fragment_mainmodule_item_name)).setText(data.getName().trim());
                        ((TextView) option.findViewById(R.id.syllabus_fragment_mainmodule_item_position)).setText(unit.getPlace() == null ? "" : unit.getPlace().trim());

                        // The start section stored as the tag is the sort key read back in the
                        // loop below.
                        option.setTag(unit.getSectionFrom());

                        /*
                         * 加入数组中，为下面的排序做铺垫
                         */
                        int index = 0;
                        for (int i = 0; i < array.size(); i++) {
                            int section = (Integer) array.get(i).getTag();
                            if (section >= unit.getSectionFrom())
                                break;
                            else
                                index = i + 1;
                        }
                        array.add(index, option);
                    }
                }
            }

            /*
             * 将课程按照先后顺序添加到布局中，完成排序
             */
            for (View v : array) {
                ll.addView(v);
            }

            /*
             * 如果当天没课，提示没课，否则显示当天的课程信息
             */
            if (ll.getChildCount() > 0) {
                ll.setVisibility(View.VISIBLE);
                nosetup.setVisibility(View.GONE);
                noclass.setVisibility(View.GONE);
            } else {
                ll.setVisibility(View.GONE);
                noclass.setVisibility(View.VISIBLE);
                nosetup.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus_fragment_mainmodule";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return null;
    }


    /**
     * 该适配器用于ViewPager，使ViewPager中的视图个数正好为两个，具体内容以当前日期和日历信息为依托
     */
    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Index equals page position; holders are only added, never removed, so a page destroyed
         * and created again reuses its holder and item view.
         */
        private ArrayList<ViewHolder> holders = new ArrayList<>();

        @Override
        public int getCount() {
            // Fixed at two pages: today at position 0 and tomorrow at position 1.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the page's view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Filling up to position keeps get(position) valid even when page 1 is created before
            // page 0.
            while (position >= holders.size())
                holders.add(new ViewHolder());

            ViewHolder holder = holders.get(position);

            /*
             * 修正布局内容
             */
            correct(holder, DateUtils.DAY_IN_MILLIS * position);

            container.addView(holder.item);
            return holder.item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private class ViewHolder {
            View item;
            TextView title;
            LinearLayout linearLayout;
            View noClass;
            View noSetup;

            /**
             * Inflates one page and finds its views; tapping a page opens MainActivity without the
             * analytics event that the card click sends.
             */
            public ViewHolder() {
                /*
                 * 加载ViewPager中的每一页试图
                 */
                item = View.inflate(getActivity(), R.layout.syllabus_fragment_mainmodule_viewpage, null);

                /*
                 * 初始化试图引用
                 */
                title = (TextView) item.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_text);
                linearLayout = (LinearLayout) item.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_linear);
                noClass = item.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_noclass);
                noSetup = item.findViewById(R.id.syllabus_fragment_mainmodule_viewpage_nosetup);

                item.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                }));
            }

        }
    }

}
