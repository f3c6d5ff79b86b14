/*
 * Shows a weekly timetable grid of courses and lets the user load, add, edit and delete courses
 * and choose which week to view. The course set lives in mBeanFormatted; each fragment callback
 * changes or replaces it, saves it with Cache.putLastCourseBeanFormatted, then calls resetCeil,
 * which rebuilds the grid cells from that set and mWeekNow. A main-thread Handler polls every 20
 * ms until layout has measured the grid, then sizes the grid to the screen and the lesson and day
 * titles to the grid's container. Taps on cells arrive at onItemClick, which opens a detail view
 * for one cell or a chooser for overlapping cells.
 */
package net.veldanor.syllabus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;
import com.wangjie.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Random;

import net.veldanor.common.BaseActivity;
import net.veldanor.syllabus.fragment.DetailFragment;
import net.veldanor.syllabus.fragment.HubFragment;
import net.veldanor.syllabus.fragment.IntroduceFragment;
import net.veldanor.syllabus.fragment.ModifyFragment;
import net.veldanor.syllabus.fragment.MoreFragment;
import net.veldanor.syllabus.fragment.MultiplyChoicesFragment;
import net.veldanor.syllabus.fragment.PullFragment;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBean;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.widget.CeilLayout;
import net.veldanor.syllabus.widget.SyllabusView;
import net.veldanor.utils.Logger;

/**
 * Implements Handler.Callback so that mHandler delivers the layout-polling messages to
 * handleMessage, and the CeilLayout listener so that taps on grid cells reach onItemClick.
 */
public class MainActivity extends BaseActivity implements Handler.Callback, CeilLayout.OnItemClickListener {
    /**
     * Message codes for handleMessage: WHAT_ADJUST_CEIL sizes the grid first and, once that
     * succeeds, posts WHAT_ADJUST_TITLE, so the titles are always sized after the grid.
     */
    private static final int WHAT_ADJUST_CEIL = 0x1;
    private static final int WHAT_ADJUST_TITLE = 0x2;

    private View mContentView;
    private Handler mHandler;
    /**
     * Current course set. It can be null when Cache returns nothing or when MoreFragment reports
     * null; resetCeil swaps a null for an empty set with code -1 before it draws.
     */
    private CourseBeanFormatted mBeanFormatted;
    private ViewGroup mLessonsTitle;
    private ViewGroup mDaysOfWeekTitle;
    private SyllabusView mSyllabusView;
    private CeilLayout mCeilLayout;
    private TextView mTopWeekText;
    /**
     * mWeekNow is the week whose courses are shown as active. It starts from Cache.getCurrentWeek
     * and afterwards changes only when OK is pressed in the week dialog; mSelectedWeek holds the
     * pending choice while that dialog is open.
     */
    private int mWeekNow;
    private int mSelectedWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = getLayoutInflater().inflate(R.layout.wrap_syllabus_activity_main, null);
        setContentView(mContentView);
        mHandler = new Handler(Looper.getMainLooper(), this);
        // The first layout poll is only queued here and runs on the main looper after onCreate
        // returns, so the view fields assigned below are already set when handleMessage reads
        // them.
        mHandler.sendEmptyMessageDelayed(WHAT_ADJUST_CEIL, 20);

        // Must be loaded before resetCeil runs below, since resetCeil draws from this set and from
        // mWeekNow.
        mBeanFormatted = Cache.getLastCourseBeanFormatted(this);
        mWeekNow = Cache.getCurrentWeek();

        mDaysOfWeekTitle = (ViewGroup) findViewById(R.id.activity_main_days_of_week);
        mLessonsTitle = (ViewGroup) findViewById(R.id.activity_main_lessons);
        mCeilLayout = (CeilLayout) findViewById(R.id.activity_main_ceilLayout);
        mTopWeekText = (TextView) findViewById(R.id.activity_main_top_week_text);
        mSyllabusView = (SyllabusView) findViewById(R.id.activity_main_syllabusView);
        findViewById(R.id.activity_main_top_switch).setOnClickListener(
                ClickGuard.wrap(v -> {
                    MobclickAgent.onEvent(MainActivity.this, "syllabus_load_load");
                    displayFragmentHub();
                })
        );
        findViewById(R.id.activity_main_top_week_container).setOnClickListener(
                ClickGuard.wrap(
                        v -> {
                            displayWeekChange();
                            MobclickAgent.onEvent(MainActivity.this, "syllabus_change_week_switch");
                        })
        );
        findViewById(R.id.activity_main_add).setOnClickListener(
                ClickGuard.wrap(
                        v -> {
                            ModifyFragment fragment = new ModifyFragment() {
                                @Override
                                public void onConfirm(@NonNull CourseBeanFormatted.Data data) {
                                    // The contains check stops a Data that is already in the list
                                    // from being appended a second time, while a new Data is added
                                    // at the end. The list is then saved and the grid redrawn.
                                    if (!mBeanFormatted.getDatas().contains(data)) {
                                        mBeanFormatted.getDatas().add(data);
                                    }
                                    Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                                    resetCeil();
                                }
                            };
                            // Each display method follows the same pattern: the fragment is added
                            // over the grid in the shared container and pushed onto the back stack
                            // under its tag, so pressing Back removes it and returns to the grid.
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                                    .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                                    .addToBackStack(fragment.getMobclickAgentTag())
                                    .commit();
                            MobclickAgent.onEvent(MainActivity.this, "syllabus_add_float_button");
                        }
                )
        );
        findViewById(R.id.activity_main_top_back).setOnClickListener(
                ClickGuard.wrap(
                        v -> finish()
                )
        );
        mCeilLayout.setOnItemClickListener(this);
        resetCeil();
        mSyllabusView.setLeftTitle(mLessonsTitle);
        mSyllabusView.setTopTitle(mDaysOfWeekTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the introduction for the hub is shown again each time as
        // long as Cache still reports first use. Unlike the other fragments, it is added without
        // custom animations.
        if (Cache.isFirstUseHub(this)) {
            displayFragmentIntroduce(IntroduceFragment.TARGET_HUB);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void displayFragmentMore() {
        MoreFragment fragment = new MoreFragment() {
            @Override
            public void onChange(@Nullable CourseBeanFormatted courseBeanFormatted) {
                // A null set is stored and saved as it is; resetCeil then replaces the in-memory
                // field with an empty set, so the grid is cleared.
                mBeanFormatted = courseBeanFormatted;
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }

            @Override
            public void onChange(@NonNull CourseBeanFormatted.Data data) {
                if (!mBeanFormatted.getDatas().contains(data)) {
                    mBeanFormatted.getDatas().add(data);
                }
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }
        };
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                .addToBackStack(fragment.getMobclickAgentTag())
                .commit();
    }

    public void displayFragmentHub() {
        HubFragment fragment = new HubFragment() {
            @Override
            public void onHubLoadSuccess(@NonNull CourseBeanFormatted courseBeanFormatted) {
                // A successful hub load replaces the whole course set rather than merging into it.
                mBeanFormatted = courseBeanFormatted;
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }
        };
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                .addToBackStack(fragment.getMobclickAgentTag())
                .commit();
        MobclickAgent.onEvent(MainActivity.this, "syllabus_load_hub");
    }

    public void displayFragmentPull() {
        PullFragment fragment = new PullFragment() {
            @Override
            public void onConfirm(@Nullable CourseBean courseBean) {
                // The raw pulled bean is converted into the formatted form, and the result
                // replaces the whole set.
                mBeanFormatted = CourseBeanFormatted.fromCourseBean(courseBean);
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }
        };
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                .addToBackStack(fragment.getMobclickAgentTag())
                .commit();
    }

    public void displayFragmentIntroduce(int target) {
        IntroduceFragment fragment = new IntroduceFragment();
        fragment.setTarget(target);
        getFragmentManager().beginTransaction()
                .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                .addToBackStack(fragment.getMobclickAgentTag())
                .commit();
    }


    /**
     * Rebuilds the grid from scratch. Each unit of each course becomes its own cell, so a course
     * with three time slots produces three cells. Every cell is tagged with its owning Data so
     * that onItemClick can recover it later.
     */
    private void resetCeil() {
        if (mBeanFormatted == null) {
            mBeanFormatted = new CourseBeanFormatted();
            mBeanFormatted.setCode(-1);
            mBeanFormatted.setMsg("");
            mBeanFormatted.setDatas(new ArrayList<>());
        }
        // Decides whether units outside the current week are drawn in grey or left out entirely.
        boolean needDisplayAllCourse = Cache.isNeedDisplayAllCourse(this);
        mCeilLayout.removeAllViews();
        mTopWeekText.setText("第" + mWeekNow + "周");
        View item;
        TextView textView;
        CeilLayout.LayoutParams params;
        // Each active cell gets a colour picked at random from the on_list array, so colours
        // change on every rebuild.
        Random random = new Random();
        TypedArray colors = getResources().obtainTypedArray(R.array.on_list);
        for (CourseBeanFormatted.Data data : mBeanFormatted.getDatas()) {
            for (CourseBeanFormatted.Data.Unit unit : data.getUnits()) {
                item = View.inflate(this, R.layout.syllabus_item_activity_main_ceil, null);
                item.setTag(data);
                textView = (TextView) item.findViewById(R.id.item_activity_main_ceil_text);
                // The label is the course name, then "@place" if the place is not blank, then
                // "&teacher" if the teacher is not blank. For example, name Math, place A101 and a
                // blank teacher give "Math@A101".
                textView.setText(data.getName() + (unit.getPlace() == null || unit.getPlace().trim().isEmpty() ? "" : ("@" + unit.getPlace())) + (data.getTeacher() == null || data.getTeacher().trim().isEmpty() ? "" : ("&" + data.getTeacher())));
                params = new CeilLayout.LayoutParams(0, 0);
                // Monday goes to column 0, Sunday to column 6
                params.left = unit.getDayOfWeek() % 7 - 1;
                // Worked values: dayOfWeek 1 gives 1 % 7 - 1 = 0, and dayOfWeek 7 gives 0 - 1 =
                // -1, which this wraps to 6. A dayOfWeek of 0 also lands in column 6.
                if (params.left < 0) {
                    params.left += 7;
                }
                // Column and row bounds are end-exclusive, so each cell spans exactly one column.
                params.right = params.left + 1;
                // Rows are section numbers. For sections 3 to 4, top is 2 and bottom is 4, so the
                // cell spans two rows.
                params.top = unit.getSectionFrom() - 1;
                params.bottom = unit.getSectionTo();

                // The week range is inclusive at both ends. Active cells are appended at the end
                // of the child list, while grey cells are inserted at index 0. In the default
                // child drawing order, grey cells are therefore drawn first, beneath active cells
                // that overlap them.
                if (unit.getWeekFrom() <= mWeekNow && mWeekNow <= unit.getWeekTo()) {
                    item.findViewById(R.id.item_activity_main_ceil).setBackgroundColor(colors.getColor(random.nextInt(colors.length()), 0));
                    mCeilLayout.addView(item, mCeilLayout.getChildCount(), params);
                } else if(needDisplayAllCourse) {
                    item.findViewById(R.id.item_activity_main_ceil).setBackgroundResource(R.color.off_b3b3b3);
                    mCeilLayout.addView(item, 0, params);
                }
            }
        }
        // The TypedArray is recycled once the loop has finished, since no colours are read after
        // this point.
        colors.recycle();
    }

    private void displayWeekChange() {
        ArrayList<String> list = new ArrayList<>();
        // Offers weeks 1 to 29, so the entry at list index 0 is week 1.
        for (int i = 1; i < 30; i++) {
            list.add("第" + i + "周");
        }
        View outerView = View.inflate(this, R.layout.syllabus_main_dialog_choose_week, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.dialog_choose_week_wheel);
        wv.setOffset(2);
        wv.setItems(list);
        // Resets mSelectedWeek to mWeekNow, so pressing OK without scrolling keeps the current
        // week. Selection index mWeekNow - 1 points at that week's entry; for example, week 5
        // selects index 4.
        wv.setSeletion((mSelectedWeek = mWeekNow) - 1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Logger.debug("[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                // The week kept is the reported index minus one; for example, an index of 3 yields
                // week 2.
                mSelectedWeek = selectedIndex - 1;
            }
        });
        new AlertDialog.Builder(this).setTitle("查看周次").setView(outerView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button copies the pending choice, so dismissing the dialog
                        // any other way leaves mWeekNow and the grid unchanged.
                        mWeekNow = mSelectedWeek;
                        resetCeil();
                        MobclickAgent.onEvent(MainActivity.this, "syllabus_change_week_ok");
                    }
                }).show();
    }

    public void displayDetailFragment(CourseBeanFormatted.Data data) {
        DetailFragment fragment = new DetailFragment() {
            @Override
            public void onDelete(@NonNull CourseBeanFormatted.Data data) {
                // Removes the course with all its units from the set, then saves and redraws.
                mBeanFormatted.getDatas().remove(data);
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }

            @Override
            public void onModify(@NonNull CourseBeanFormatted.Data data) {
                // Does not add or replace anything in the list; it only saves the current set and
                // redraws, which picks up any changes made to objects already in the list.
                Cache.putLastCourseBeanFormatted(MainActivity.this, mBeanFormatted);
                resetCeil();
            }
        };
        fragment.setData(data);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                .addToBackStack(fragment.getMobclickAgentTag())
                .commit();
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus main activity";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_ADJUST_CEIL:
                // A top of 0 or less is treated as not yet laid out, and the check is retried 20
                // ms later. Once positive, the grid fills the rest of the screen. For example, on
                // a 1080x1920 screen with leftMargin 40 and top 300, the grid becomes 1040x1620.
                int top = getTopRelateToActivity(mCeilLayout);
                if (top > 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCeilLayout.getLayoutParams();
                    params.width = getScreenWidth() - params.leftMargin;
                    params.height = getScreenHeight() - top;
                    mCeilLayout.setLayoutParams(params);
                    mHandler.sendEmptyMessage(WHAT_ADJUST_TITLE);
                } else {
                    mHandler.sendEmptyMessageDelayed(WHAT_ADJUST_CEIL, 20);
                }
                break;

            case WHAT_ADJUST_TITLE:
                ViewGroup container = (ViewGroup) findViewById(R.id.activity_main_ceillayout_container);
                // Retries only while both width and height are still 0 or less. Once measured, the
                // lesson title is given the container's height and the day title its width, so
                // both titles line up with the grid.
                if (container.getHeight() <= 0 && container.getWidth() <= 0) {
                    mHandler.sendEmptyMessageDelayed(WHAT_ADJUST_TITLE, 20);
                } else {
                    ViewGroup.LayoutParams params = mLessonsTitle.getLayoutParams();
                    params.height = container.getHeight();
                    mLessonsTitle.setLayoutParams(params);

                    params = mDaysOfWeekTitle.getLayoutParams();
                    params.width = container.getWidth();
                    mDaysOfWeekTitle.setLayoutParams(params);
                }
                break;
        }

        // Returns true for every message, marking each one as handled here.
        return true;
    }

    @Override
    public void onItemClick(@NonNull ArrayList<View> clicked) {
        // An empty list is ignored. A single cell opens the detail view for its tagged Data.
        // Several cells, meaning overlapping slots, are handed to a chooser instead.
        if (clicked.isEmpty())
            return;
        if (clicked.size() == 1) {
            displayDetailFragment((CourseBeanFormatted.Data) clicked.get(0).getTag());
        } else {
            ArrayList<MultiplyChoicesFragment.Data> multiply = new ArrayList<>();
            MultiplyChoicesFragment.Data data;
            for (View view : clicked) {
                data = new MultiplyChoicesFragment.Data();
                data.mainActivity = this;
                // Each entry copies the cell's background, Data and label text so that the chooser
                // can show the cells as they appear in the grid.
                data.background = view.findViewById(R.id.item_activity_main_ceil).getBackground();
                data.data = (CourseBeanFormatted.Data) view.getTag();
                data.displayString = ((TextView)view.findViewById(R.id.item_activity_main_ceil_text)).getText().toString();
                multiply.add(data);
            }
            MultiplyChoicesFragment fragment = new MultiplyChoicesFragment();
            fragment.setDatas(multiply);
            fragment.setMainActivityContentView(mContentView);
            getFragmentManager().beginTransaction()
                    .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                    .addToBackStack(fragment.getMobclickAgentTag())
                    .commit();
            // Both events are logged as soon as the chooser opens, before the user picks an
            // action.
            MobclickAgent.onEvent(this, "syllabus_delete_ceil");
            MobclickAgent.onEvent(this, "syllabus_modify_ceil");
        }
    }
}
