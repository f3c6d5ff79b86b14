/*
 * Screen for creating or editing one course: its name, its teacher and a list of lesson-time
 * editors. Each ItemModifyFragment is placed in its own FrameLayout inside mContainer. The course
 * comes from setData or, failing that, from the cached draft. Confirm builds the course with
 * toData, passes it to the subclass's onConfirm, clears the cache and pops the screen. Leaving
 * without confirming can save a draft to Cache and always removes the child editors.
 */
package net.veldanor.syllabus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public abstract class ModifyFragment extends BaseFragment {
	private ViewGroup mContainer;
	/**
	 * Child editors in the order they were added, which is also the order of their units in
	 * toData.
	 */
	private ArrayList<ItemModifyFragment> mFragments;
	/**
	 * Course being edited; toData writes into this same object.
	 */
	private CourseBeanFormatted.Data mData;
	private EditText mName;
	private EditText mTeacher;
	private boolean mNeedCache = true;//返回时需要缓存

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syllabus_fragment_modify, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mContainer = (ViewGroup) view.findViewById(R.id.fragment_modify_container);
		view.findViewById(R.id.fragment_modify_top_back)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				}));
		view.findViewById(R.id.fragment_modify_top_confirm)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// A null result means the name check failed and a toast was shown, so the
						// screen stays open.
						CourseBeanFormatted.Data data = toData();
						if (data != null) {
							onConfirm(data);
							// Cleared before popping, so onPause does not save the confirmed
							// course again as a draft when the screen is removed.
							mNeedCache = false;
							Cache.clearLastCourseBeanFormattedData(getActivity());
							getFragmentManager().popBackStack();
						}

						//友盟统计
						MobclickAgent.onEvent(getActivity(), "syllabus_add_confirm");
						MobclickAgent.onEvent(getActivity(), "syllabus_modify_confirm");
					}
				}));
		view.findViewById(R.id.fragment_modify_add)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						addItemModify(null);

						//友盟统计
						MobclickAgent.onEvent(getActivity(), "syllabus_add_new_lesson_time");
					}
				}));
		mName = (EditText) view.findViewById(R.id.fragment_modify_name);
		mTeacher = (EditText) view.findViewById(R.id.fragment_modify_teacher);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list is rebuilt whenever the activity is created, and one child editor is added
		// again for each unit in mData.
		mFragments = new ArrayList<>();
		// Without data from setData, the last draft in Cache is loaded if there is one.
		if (mData == null) {
			mData = Cache.getLastModifyCourseBeanFormattedData(getActivity());
		}
		if (mData != null) {
			if (mData.getName() != null) {
				mName.setText(mData.getName());
			}
			if (mData.getTeacher() != null) {
				mTeacher.setText(mData.getTeacher());
			}
			if (mData.getUnits() != null) {
				for (CourseBeanFormatted.Data.Unit u : mData.getUnits()) {
					addItemModify(u);
				}
			}
		}
	}

	@Override public void onPause() {
		super.onPause();

		// Only when the screen is actually leaving, not on a mere pause, are the draft saved and
		// the children removed.
		if (isRemoving()) {
			if (mNeedCache) {
				// The draft is kept even when the name is still empty.
				Cache.putLastCourseBeanFormattedData(getActivity(), toData());
			}
			// The children were added through getFragmentManager, not a child manager, so they are
			// removed explicitly here.
			for (Fragment fragment : mFragments) {
				getFragmentManager().beginTransaction().remove(fragment).commit();
			}
			mFragments.clear();
		}
	}

	private void addItemModify(@Nullable CourseBeanFormatted.Data.Unit unit) {
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// The new frame goes in before the container's last child, so that child stays at the
		// bottom.
		mContainer.addView
				(frameLayout, mContainer.getChildCount() - 1, new LinearLayout.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Random random = new Random();
		int id;
		// Random ids are tried until looking the id up in the activity returns this frame, which
		// means no earlier view holds it. The transaction below places the child by that id.
		do {
			frameLayout.setId(id = random.nextInt());
		} while (getActivity().findViewById(id) != frameLayout);

		// On delete this removes the host frame and the list entry, and ItemModifyFragment then
		// removes the fragment itself.
		ItemModifyFragment fragment = new ItemModifyFragment() {
			@Override
			public void onDelete() {
				View view = mContainer.findViewById(getContainerId());
				mContainer.removeView(view);
				mFragments.remove(this);
			}
		};
		fragment.setUnit(unit);
		fragment.setContainerId(id);
		mFragments.add(fragment);
		getFragmentManager().beginTransaction().add(id, fragment).commit();
	}

	@NonNull @Override
	public String getMobclickAgentTag() {
		return "syllabus modify fragment";
	}

	public abstract void onConfirm(@NonNull CourseBeanFormatted.Data data);

	public void setData(@Nullable CourseBeanFormatted.Data courseBeanFormattedData) {
		mData = courseBeanFormattedData;
		// Editing a given course saves no draft on leaving, while a new course (null) does.
		mNeedCache = courseBeanFormattedData == null;
	}

	@Nullable @Override public View getStatusbarSimulate() {
		return getView().findViewById(R.id.simulate_statusbar);
	}

	/**
	 * This method reuses mData and overwrites its name, teacher and units, so the object given
	 * through setData is changed in place. Returns null if the name is blank, except while the
	 * screen is leaving, when the draft is kept. The teacher is kept untrimmed and may be empty.
	 */
	protected CourseBeanFormatted.Data toData() {
		if (mData == null) {
			mData = new CourseBeanFormatted.Data();
		}
		String name = mName.getText().toString().trim();
		if (name.isEmpty() && !isRemoving()) {
			Toast.makeText(getActivity(), "不可以不填课程名称哦", Toast.LENGTH_SHORT).show();
			return null;
		}
		mData.setName(name);
		String teacher = mTeacher.getText().toString();
		mData.setTeacher(teacher);

		if (mData.getUnits() == null) {
			mData.setUnits(new ArrayList<CourseBeanFormatted.Data.Unit>());
		}
		ArrayList<CourseBeanFormatted.Data.Unit> units = mData.getUnits();
		units.clear();
		// Units are rebuilt from scratch on each call, so deleted or edited lesson times do not
		// linger.
		for (ItemModifyFragment fragment : mFragments) {
			units.addAll(fragment.toUnits());
		}
		return mData;
	}
}
