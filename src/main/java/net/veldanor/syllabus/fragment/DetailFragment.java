/*
 * Shows one course's name, teacher and meeting times, and lets the user open an editor or delete
 * the course, reporting both through the subclass's onModify and onDelete. setData must supply the
 * course before the fragment's activity is created. onActivityCreated then calls display, which
 * wires the buttons and fills in the text. When the editor confirms, the new data replaces mData
 * and display runs again, so the screen shows the edit.
 */
package net.veldanor.syllabus.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public abstract class DetailFragment extends BaseFragment {
    /**
     * Course being shown; set by setData and replaced after each confirmed edit.
     */
    private CourseBeanFormatted.Data mData = null;

    @SuppressLint("InflateParams")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syllabus_fragment_detail, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails early when setData was not called, since display reads mData without checking.
        if (mData == null)
            throw new NullPointerException("forget set data");

        display();
    }

    private void display() {
        // Back removes this fragment from the back stack immediately.
        getView().findViewById(R.id.fragment_detail_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        }));
        getView().findViewById(R.id.fragment_detail_modify).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is a one-off subclass whose callback writes back into this fragment,
                // tells the subclass and redraws; that redraw also sets these listeners again,
                // replacing the earlier ones.
                final ModifyFragment fragment = new ModifyFragment() {
                    @Override
                    public void onConfirm(@NonNull CourseBeanFormatted.Data data) {
                        mData = data;
                        DetailFragment.this.onModify(data);
                        display();
                    }
                };
                // The editor starts from the current course and is added over this fragment with a
                // back-stack entry, so leaving it returns here.
                fragment.setData(mData);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                        .add(R.id.wrap_syllabus_activity_main_fragment_container, fragment, fragment.getMobclickAgentTag())
                        .addToBackStack(fragment.getMobclickAgentTag())
                        .commit();
                MobclickAgent.onEvent(getActivity(), "syllabus_modify_modify");
            }
        }));
        getView().findViewById(R.id.fragment_detail_delete).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs an explicit confirm in an alert; the negative button does nothing
                // beyond dismissing it.
                new AlertDialog.Builder(getActivity())
                        .setMessage("确认删除后，该课程无法恢复。是否确认删除本课程？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(getActivity(), "syllabus_delete_confirm");
                                DetailFragment.this.onDelete(mData);
                                // The fragment is popped only after onDelete has run.
                                getFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }));
        ((TextView) getView().findViewById(R.id.fragment_detail_name)).setText(mData.getName());
        // A null teacher leaves the teacher view's text unchanged.
        if (mData.getTeacher() != null)
            ((TextView) getView().findViewById(R.id.fragment_detail_teacher)).setText(mData.getTeacher());

        // Short day names indexed as in the section dialog, with 0 for Sunday.
        String[] weekStrings = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        String time = "";
        // Builds one line per unit. Weeks 1 to 16, day 1, sections 3 to 4 and place " A101 " give
        // "1-16周  周一  3-4节  A101". A range shrinks to a single number when both ends match, and a
        // null place adds nothing.
        for (CourseBeanFormatted.Data.Unit unit : mData.getUnits()) {
            time += unit.getWeekFrom();
            time += unit.getWeekFrom() == unit.getWeekTo() ? "" : "-" + unit.getWeekTo();
            time += "周  ";
            // Taking the day modulo 7 makes both 0 and 7 show as Sunday.
            time += weekStrings[unit.getDayOfWeek() % 7];
            time += "  ";
            time += unit.getSectionFrom();
            time += unit.getSectionFrom() == unit.getSectionTo() ? "" : "-" + unit.getSectionTo();
            time += "节  ";
            time += unit.getPlace() == null ? "" : unit.getPlace().trim();
            time += "\n";
        }
        ((TextView) getView().findViewById(R.id.fragment_detail_time)).setText(time);
    }


    /**
     * @param data must be set
     */
    public final void setData(@NonNull CourseBeanFormatted.Data data) {
        // Must be called before the fragment's activity is created, otherwise onActivityCreated
        // throws.
        mData = data;
    }


    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus detail fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }


    /**
     * Called after the user confirms deletion, before this fragment is popped.
     */
    public abstract void onDelete(@NonNull CourseBeanFormatted.Data data);

    /**
     * Called with the edited course after the editor confirms, before the screen is redrawn.
     */
    public abstract void onModify(@NonNull CourseBeanFormatted.Data data);
}
