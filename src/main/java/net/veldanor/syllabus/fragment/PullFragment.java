/*
 * Lets the user pick a college, major and class from three chained spinners and then loads that
 * class's courses for the current term. The fragment registers itself as a Query callback and
 * requests colleges. Each selection, or the automatic pick of a list's first entry, issues the
 * next query, tagged with a Who value. Every callback checks that tag and ignores results meant
 * for others. mCourseBean holds the latest course result, and the three name fields track the
 * current choice. Confirm passes the course to the subclass's onConfirm and saves the names to
 * Cache. Status text views report loading and errors for each level.
 */
package net.veldanor.syllabus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import java.util.ArrayList;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.Callback;
import net.veldanor.syllabus.query.CourseBean;
import net.veldanor.syllabus.query.HubBean;
import net.veldanor.syllabus.query.IdNameBean;
import net.veldanor.syllabus.query.Query;
import net.veldanor.syllabus.query.Term;
import net.veldanor.syllabus.query.Who;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PullFragment extends BaseFragment implements Callback {

    private TextView mCollegeStatus;
    private TextView mMajorStatus;
    private TextView mClassStatus;
    private TextView mCourseStatus;
    private IdNameSpinnerAdapter mCollegeAdapter;
    private IdNameSpinnerAdapter mMajorAdapter;
    private IdNameSpinnerAdapter mClassAdapter;
    /**
     * Null until courseNoError stores a result, and set back to null when a major or class list
     * comes back empty. Confirm refuses to act while it is null.
     */
    private CourseBean mCourseBean;
    /**
     * The three names start from the cached values and are overwritten by spinner selections or
     * automatic first-item picks. They are written back to Cache only on a successful confirm.
     */
    private String mCollegeName;
    private String mMajorName;
    private String mClassName;
    private TextView mCurrentStatus;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syllabus_fragment_pull, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_pull_top_back).setOnClickListener(ClickGuard.wrap(v -> getFragmentManager().popBackStackImmediate()));
        view.findViewById(R.id.fragment_pull_top_confirm).setOnClickListener(ClickGuard.wrap(v -> {
            // With no course matched yet, a toast is shown and the fragment still pops below,
            // without calling onConfirm or touching the cache.
            if (mCourseBean == null) {
                Toast.makeText(getActivity(), "服务器尚未匹配到指定班级，可能网络延迟", Toast.LENGTH_SHORT).show();
            } else {
                onConfirm(mCourseBean);
                Cache.putCollegeName(getActivity(), mCollegeName);
                Cache.putMajorName(getActivity(), mMajorName);
                Cache.putClassName(getActivity(), mClassName);
            }
            getFragmentManager().popBackStackImmediate();
        }));

        mCurrentStatus = (TextView) view.findViewById(R.id.syllabus_fragment_pull_current_display_course);
        // The current selection is shown only when all three cached names exist, which only
        // happens after an earlier confirm has saved them.
        mCollegeName = Cache.getCollegeName(getActivity());
        mMajorName = Cache.getMajorName(getActivity());
        mClassName = Cache.getClassName(getActivity());
        if (mCollegeName != null && mMajorName != null && mClassName != null) {
            mCurrentStatus.setText("当前选定--\n院系为  " + mCollegeName + "\n专业为  " + mMajorName + "\n班级为  " + mClassName);
            mCurrentStatus.setVisibility(View.VISIBLE);
        } else {
            mCurrentStatus.setVisibility(View.GONE);
        }
        mCollegeStatus = (TextView) view.findViewById(R.id.fragment_pull_college_status);
        mMajorStatus = (TextView) view.findViewById(R.id.fragment_pull_major_status);
        mClassStatus = (TextView) view.findViewById(R.id.fragment_pull_class_status);
        mCourseStatus = (TextView) view.findViewById(R.id.fragment_pull_course_status);

        Spinner collegeSpinner = (Spinner) view.findViewById(R.id.fragment_pull_college);
        Spinner majorSpinner = (Spinner) view.findViewById(R.id.fragment_pull_major);
        Spinner classSpinner = (Spinner) view.findViewById(R.id.fragment_pull_class);

        // The adapter starts empty (count 0) until collegeNoError resets it, and it also acts as
        // its spinner's selection listener. Choosing a college requests its majors.
        collegeSpinner.setAdapter(mCollegeAdapter = new IdNameSpinnerAdapter(getActivity(), null) {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                IdNameBean.Data data = (IdNameBean.Data) getItem(position);
                Query.getInstance().queryMajor(Who.PULL_FRAGMENT_MAJOR, data.getId());
                mCollegeName = data.getName();
            }
        });
        collegeSpinner.setOnItemSelectedListener(mCollegeAdapter);
        majorSpinner.setAdapter(mMajorAdapter = new IdNameSpinnerAdapter(getActivity(), null) {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                IdNameBean.Data data = (IdNameBean.Data) getItem(position);
                // Choosing a major requests its classes, whose result feeds classNoError.
                Query.getInstance().queryClass(Who.PULL_FRAGMENT_CLASS, data.getId());
                mMajorName = data.getName();
            }
        });
        majorSpinner.setOnItemSelectedListener(mMajorAdapter);
        classSpinner.setAdapter(mClassAdapter = new IdNameSpinnerAdapter(getActivity(), null) {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                IdNameBean.Data data = (IdNameBean.Data) getItem(position);
                // Choosing a class requests its courses for the current term, and the result lands
                // in courseNoError.
                Query.getInstance().queryCourse(Who.PULL_FRAGMENT_COURSE, data.getId(), Term.getCurrentFullQueryString());
                mClassName = data.getName();
            }
        });
        classSpinner.setOnItemSelectedListener(mClassAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment registers before the first query is issued so that it receives the college
        // request's begin and result callbacks.
        Query.getInstance().addCallback(this);
        Query.getInstance().queryCollege(Who.PULL_FRAGMENT_COLLEGE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here only when the fragment is really being removed; a plain pause keeps
        // receiving results so the chain can finish, and onDestroy unregisters in any case.
        if (isRemoving()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters unconditionally, covering the pause case that skipped removal.
        Query.getInstance().removeCallback(this);
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus pull fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }

    /**
     * Called from the confirm button only with a non-null course bean. The cache writes happen
     * after it returns.
     */
    public abstract void onConfirm(@Nullable CourseBean courseBean);

    /**
     * Only the status view of the level named by who shows "loading". The course status text
     * changes, but its visibility is left as the layout sets it.
     */
    @Override
    public void begin(@NonNull Who who) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setVisibility(View.VISIBLE);
            mCollegeStatus.setText("loading");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setVisibility(View.VISIBLE);
            mMajorStatus.setText("loading");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setVisibility(View.VISIBLE);
            mClassStatus.setText("loading");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("loading");
        }
    }

    /**
     * Nothing to do when a request ends, because results and errors are handled in their own
     * callbacks.
     */
    @Override
    public void finish(@NonNull Who who) {

    }

    @Override
    public void collegeNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response) {
        // INVISIBLE rather than GONE, so the status view keeps its space and the layout does not
        // jump.
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeAdapter.reset(bean.getDatas());
            mCollegeStatus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void majorNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorAdapter.reset(bean.getDatas());
            mMajorStatus.setVisibility(View.INVISIBLE);

            // Automatically loads classes for the first major, because resetting the adapter does
            // not always fire onItemSelected for position 0. An empty list stops the chain and
            // drops any earlier match, which belongs to another class.
            if (bean.getDatas().size() > 0) {
                Query.getInstance().queryClass(Who.PULL_FRAGMENT_CLASS, bean.getDatas().get(0).getId());
                mMajorName = bean.getDatas().get(0).getName();
            } else mCourseBean = null;
        }
    }

    @Override
    public void classNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassAdapter.reset(bean.getDatas());
            mClassStatus.setVisibility(View.INVISIBLE);

            // Mirrors majorNoError: the first class's courses are loaded automatically, and an
            // empty class list clears any earlier course match.
            if (bean.getDatas().size() > 0) {
                Query.getInstance().queryCourse(Who.PULL_FRAGMENT_COURSE, bean.getDatas().get(0).getId(),
                        Term.getCurrentFullQueryString());
                mClassName = bean.getDatas().get(0).getName();
            } else mCourseBean = null;
        }
    }

    @Override
    public void courseNoError(@NonNull Who who, @NonNull CourseBean bean, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_COURSE) {
            // Storing the bean is what lets the confirm button proceed.
            mCourseBean = bean;
            mCourseStatus.setText("匹配到指定课程");
        }
    }

    @Override
    public void hubCourseNoError(@NonNull Who who, @NonNull HubBean bean, @NonNull Response response) {

    }


    /**
     * Each error callback writes its message into the status view of whichever level the failed
     * request belonged to, leaving that view visible from begin.
     */
    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setText("params error");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setText("params error");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setText("params error");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("params error");
        }
    }

    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setText("operation error");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setText("operation error");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setText("operation error");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("operation error");
        }
    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setText("database error");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setText("database error");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setText("database error");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("database error");
        }
    }

    @Override
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setText("error unknown");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setText("error unknown");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setText("error unknown");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("error unknown");
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @NonNull RetrofitError error) {
        if (who == Who.PULL_FRAGMENT_COLLEGE) {
            mCollegeStatus.setText("network error");
        }
        if (who == Who.PULL_FRAGMENT_MAJOR) {
            mMajorStatus.setText("network error");
        }
        if (who == Who.PULL_FRAGMENT_CLASS) {
            mClassStatus.setText("network error");
        }
        if (who == Who.PULL_FRAGMENT_COURSE) {
            mCourseStatus.setText("network error");
        }
    }

    /**
     * Serves one level's list of IdNameBean.Data, both as the spinner's adapter and as its
     * selection listener. Subclasses supply onItemSelected to start the next query.
     */
    public abstract class IdNameSpinnerAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

        private Context mContext;
        /**
         * mCount is 0 whenever the list is null, so the spinner never asks getItem or getView for
         * a row of a null list.
         */
        private int mCount;
        private ArrayList<IdNameBean.Data> mDatas;

        public IdNameSpinnerAdapter(@NonNull Context context, @Nullable ArrayList<IdNameBean.Data> datas) {
            mContext = context;
            mDatas = datas;
            mCount = datas == null ? 0 : datas.size();
        }

        /**
         * notifyDataSetChanged makes the spinner redraw with the new rows. Passing null empties
         * it.
         */
        public void reset(@Nullable ArrayList<IdNameBean.Data> datas) {
            mCount = datas == null ? 0 : datas.size();
            mDatas = datas;
            notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the selection handlers rely on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, and convertView is not reused.
            View container = View.inflate(mContext, R.layout.syllabus_item_pull_selected, null);
            IdNameBean.Data data = mDatas.get(position);
            TextView text = (TextView) container.findViewById(R.id.item_pull_selected_text);
            text.setText(data.getName());
            return container;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled dropdown row already carries its ViewHolder as its tag, and a new holder
            // inflates its own row and tags itself.
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(mDatas.get(position).getName());

            return holder.container;
        }

        /**
         * Field initializers run before the constructor body, so container and text exist by the
         * time setTag stores this holder on the row.
         */
        private class ViewHolder {
            private View container = View.inflate(mContext, R.layout.syllabus_item_pull_dropdown, null);
            private TextView text = (TextView) container.findViewById(R.id.item_pull_dropdown_text);

            private ViewHolder() {
                container.setTag(this);
            }
        }
    }
}
