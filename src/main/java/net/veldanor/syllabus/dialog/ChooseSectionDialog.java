/*
 * Shows a dialog with three wheels for picking a day of the week and a first and last class
 * section, and hands the choice to the subclass's onConfirm. The constructor builds each wheel,
 * and callers may then preset positions through the setters. The setters and the wheel listeners
 * both write the same three mSelected fields, which the confirm button reads before closing the
 * dialog. Days are kept as 0–6 starting with Sunday, and sections as 1–12.
 */
package net.veldanor.syllabus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import clickguard.ClickGuard;

import com.wangjie.wheelview.WheelView;

import java.util.ArrayList;

import net.veldanor.syllabus.R;
import net.veldanor.utils.Logger;

public abstract class ChooseSectionDialog extends Dialog {
    /**
     * Wheel labels, where index 0 is Sunday, matching the 0-based day value stored in
     * mSelectedDayOfWeek.
     */
    public static final String[] LIST_DAY_OF_WEEK =
            new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Twelve section labels; index i shows section i+1, so a stored section is one more than its
     * wheel position.
     */
    public static final String[] LIST_SECTION =
            new String[]{"第一节", "第二节", "第三节", "第四节",
                    "第五节", "第六节", "第七节", "第八节",
                    "第九节", "第十节", "第十一节", "第十二节"};

    private WheelView mDayOfWeek;
    private WheelView mSectionFrom;
    private WheelView mSectionTo;

    /**
     * Values passed to onConfirm: the day in 0–6 and the sections in 1–12, each updated by the
     * matching setter or wheel listener.
     */
    private int mSelectedDayOfWeek;
    private int mSelectedSectionFrom;
    private int mSelectedSectionTo;


    public ChooseSectionDialog(@NonNull Context context) {
        super(context, R.style.SY_ChoseSectionDialog);
        setContentView(R.layout.syllabus_modify_dialog_choose_section);
        setCanceledOnTouchOutside(true);
        initDayOfWeek();
        initSectionFrom();
        initSectionTo();

        // Reports the three current values and then closes the dialog.
        findViewById(R.id.syllabus_modify_dialog_choose_section_confirm).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(mSelectedDayOfWeek, mSelectedSectionFrom, mSelectedSectionTo);
                cancel();
            }
        }));
    }


    /**
     * day-of-week with range[0,6], which separately indicate the days of week Sunday to Saturday
     *
     * @param dayOfWeek
     */
    public void setDayOfWeek(int dayOfWeek) {
        // Negative input becomes 0 and larger input wraps by 7, so 9 selects index 2, the third
        // label.
        dayOfWeek = dayOfWeek < 0 ? 0 : dayOfWeek;
        mDayOfWeek.setSeletion(mSelectedDayOfWeek = dayOfWeek % LIST_DAY_OF_WEEK.length);
    }

    /**
     * section with range[1,12]
     *
     * @param sectionFrom
     */
    public void setSectionFrom(int sectionFrom) {
        // Clamped to 1–12 rather than wrapped, so 15 becomes 12; the wheel then moves to position
        // 11 because wheel positions are 0-based.
        sectionFrom = sectionFrom < 1 ? 1 : sectionFrom;
        sectionFrom = sectionFrom > LIST_SECTION.length ? LIST_SECTION.length : sectionFrom;
        mSectionFrom.setSeletion((mSelectedSectionFrom = sectionFrom) - 1);
    }


    /**
     * section with range[1,12]
     *
     * @param sectionTo
     */
    public void setSectionTo(int sectionTo) {
        sectionTo = sectionTo < 1 ? 1 : sectionTo;
        sectionTo = sectionTo > LIST_SECTION.length ? LIST_SECTION.length : sectionTo;
        mSectionTo.setSeletion((mSelectedSectionTo = sectionTo) - 1);
    }

    private void initDayOfWeek() {
        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < LIST_DAY_OF_WEEK.length; i++)
            strings.add(LIST_DAY_OF_WEEK[i]);

        mDayOfWeek = (WheelView) findViewById(R.id.syllabus_modify_dialog_choose_section_dayofweek);
        // The offset adds padding rows around the items and also shifts the index the listener
        // reports, which onSelected corrects for.
        mDayOfWeek.setOffset(2);
        mDayOfWeek.setItems(strings);
        mDayOfWeek.setSeletion(mSelectedDayOfWeek);
        mDayOfWeek.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Logger.debug("[dialog]ChooseSectionDialog mDayOfWeek wheelview index=" + selectedIndex);
                // Subtracts the padding offset: with offset 2, a reported index of 2 is the first
                // row and gives day 0.
                mSelectedDayOfWeek = selectedIndex - mDayOfWeek.getOffset();
            }
        });
    }

    private void initSectionFrom() {
        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < LIST_SECTION.length; i++)
            strings.add(LIST_SECTION[i]);

        mSectionFrom = (WheelView) findViewById(R.id.syllabus_modify_dialog_choose_section_from);
        mSectionFrom.setOffset(2);
        mSectionFrom.setItems(strings);
        mSectionFrom.setSeletion(mSelectedSectionFrom - 1);
        mSectionFrom.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Logger.debug("[dialog]ChooseSectionDialog mSectionFrom wheelview index=" + selectedIndex);
                // Removes the offset and adds one to turn the row into a 1-based section: a
                // reported index of 2 gives section 1, and 13 gives section 12.
                mSelectedSectionFrom = selectedIndex + 1 - mSectionFrom.getOffset();
            }
        });
    }

    private void initSectionTo() {
        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < LIST_SECTION.length; i++)
            strings.add(LIST_SECTION[i]);

        mSectionTo = (WheelView) findViewById(R.id.syllabus_modify_dialog_choose_section_to);
        mSectionTo.setOffset(2);
        mSectionTo.setItems(strings);
        mSectionTo.setSeletion(mSelectedSectionTo - 1);
        mSectionTo.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Logger.debug("[dialog]ChooseSectionDialog mSectionTo wheelview index=" + selectedIndex);
                // Same mapping as the starting wheel, stored in its own field.
                mSelectedSectionTo = selectedIndex + 1 - mSectionTo.getOffset();
            }
        });
    }

    /**
     * Called on confirm with a day in 0–6 and sections in 1–12, just before the dialog is
     * cancelled.
     */
    public abstract void onConfirm(int dayOfWeek, int sectionFrom, int sectionTo);
}
