/*
 * Edits one lesson time of a course: a set of teaching weeks, a day of week with a section range,
 * and a place. The owner calls setUnit before the fragment is shown to seed this state. Tapping
 * the week or section row opens a dialog whose confirm callback writes back into the fields and
 * calls display again. toUnits turns the current state into units, one per run of consecutive
 * weeks, and the delete button hands off to the subclass's onDelete before this fragment removes
 * itself.
 */
package net.veldanor.syllabus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.syllabus.R;
import net.veldanor.syllabus.dialog.ChooseSectionDialog;
import net.veldanor.syllabus.dialog.ChooseWeekDialog;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public abstract class ItemModifyFragment extends Fragment {
	private TextView mWeekText;
	private TextView mSectionText;
	private TextView mLocation;
	/**
	 * Initial unit; display reads it once to fill the place field and then clears it.
	 */
	private CourseBeanFormatted.Data.Unit mUnit = null;
	/**
	 * Id of the view hosting this fragment, assigned by the owner through setContainerId so that
	 * its onDelete can find and remove that view.
	 */
	private int mContainerId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syllabus_fragment_item_modify, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLocation = (TextView) view.findViewById(R.id.syllabus_fragment_item_modify_location);
		mWeekText = (TextView) view.findViewById(R.id.syllabus_fragment_item_modify_week);
		mSectionText = (TextView) view.findViewById(R.id.syllabus_fragment_item_modify_section);
	}

	/**
	 * 提供默认单元, 允许为null.
	 *
	 * @param unit 默认单元.
	 */
	public final void setUnit(@Nullable CourseBeanFormatted.Data.Unit unit) {
		mUnit = unit;
		if (unit != null) {
			// The weeks are put in order and neither end may fall below 1. For example, weekFrom 5
			// and weekTo 2 mark weeks 2 to 5, stored at indices 1 to 4.
			int from = Math.max(Math.min(unit.getWeekFrom(), unit.getWeekTo()), 1);
			int to = Math.max(Math.max(unit.getWeekFrom(), unit.getWeekTo()), 1);
			for (int i = from; i <= to; ++i) {
				mSelectedWeeks[i - 1] = true;
			}
			// setUnit does not refresh the views; these values appear on the next display call,
			// which onActivityCreated makes.
			mDayOfWeek = unit.getDayOfWeek();
			mSectionFrom = unit.getSectionFrom();
			mSectionTo = unit.getSectionTo();
		} else {
			// With no unit every week is cleared, and the day and sections fall back to index 0
			// and section 1 to 1, which display can index.
			for (int i = 0; i < mSelectedWeeks.length; ++i) {
				mSelectedWeeks[i] = false;
			}
			mDayOfWeek = 0;
			mSectionFrom = 1;
			mSectionTo = 1;
		}
	}

	/**
	 * 删除此节课.
	 */
	public abstract void onDelete();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().findViewById(R.id.syllabus_fragment_item_modify_delete).setOnClickListener
				(ClickGuard.wrap(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The subclass removes its container view first, and then this fragment
						// removes itself.
						onDelete();
						getFragmentManager().beginTransaction().remove(ItemModifyFragment.this).commit();
					}
				}));
		getView().findViewById(R.id.syllabus_fragment_item_modify_week_container).setOnClickListener
				(ClickGuard.wrap(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ChooseWeekDialog(getActivity(), mSelectedWeeks) {
							@Override
							public void onConfirm(boolean[] weeks) {
								// The dialog may return an array of another length. Only the
								// overlapping weeks are copied and any later slots are cleared, so
								// a 20-entry result leaves weeks 21 to 25 unselected.
								System.arraycopy
										(weeks, 0, mSelectedWeeks, 0, Math.min(weeks.length, mSelectedWeeks.length));
								for (int i = Math.min(weeks.length, mSelectedWeeks.length);
								     i < mSelectedWeeks.length; ++i) {
									mSelectedWeeks[i] = false;
								}
								display();
							}
						}.show();
					}
				}));
		getView().findViewById(R.id.syllabus_fragment_item_modify_section_container).setOnClickListener
				(ClickGuard.wrap(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChooseSectionDialog dialog = new ChooseSectionDialog(getActivity()) {
							@Override
							public void onConfirm(int dayOfWeek, int sectionFrom, int sectionTo) {
								mDayOfWeek = dayOfWeek;
								mSectionFrom = sectionFrom;
								mSectionTo = sectionTo;
								display();
							}
						};
						// The dialog is primed with the current choice, so reopening it shows what
						// was picked last.
						dialog.setDayOfWeek(mDayOfWeek);
						dialog.setSectionFrom(mSectionFrom);
						dialog.setSectionTo(mSectionTo);
						dialog.show();
					}
				}));
		// First render, using what setUnit stored before the views existed.
		display();
	}

	/**
	 * Renders the state into the views by grouping selected slots into runs of consecutive weeks.
	 * Weeks 1, 2, 3 and 5 build "1-3,5,", and the trailing comma is cut before the week suffix is
	 * added. An empty selection shows a prompt instead.
	 */
	private void display() {
		String text;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mSelectedWeeks.length;) {
			while (i < mSelectedWeeks.length && !mSelectedWeeks[i]) {
				++i;
			}
			int j = i;
			if (i < mSelectedWeeks.length) {
				builder.append(i + 1);
			}
			while (i < mSelectedWeeks.length && mSelectedWeeks[i]) {
				++i;
			}
			// A one-week run writes only a comma after its number. A longer run adds "-" and i,
			// because i now points one past the run's last index and so equals its 1-based last
			// week.
			if (i - 1 < mSelectedWeeks.length && mSelectedWeeks[i - 1]) {
				if (j == i - 1) {
					builder.append(",");
				} else {
					builder.append("-").append(i).append(",");
				}
			}
		}
		if ((text = builder.toString()).isEmpty()) {
			mWeekText.setText("请点我进行选择");
		} else {
			mWeekText.setText(text.substring(0, text.length() - 1) + "  周");
		}
		// Reversed sections are swapped in the fields themselves, so both this label and toUnits
		// see an ordered range. Sections are 1-based, so 1 is subtracted to index LIST_SECTION,
		// while the day indexes LIST_DAY_OF_WEEK directly.
		if (mSectionFrom > mSectionTo) {
			int temp = mSectionFrom;
			mSectionFrom = mSectionTo;
			mSectionTo = temp;
		}
		mSectionText.setText(ChooseSectionDialog.LIST_DAY_OF_WEEK[mDayOfWeek] + " " +
				" " + ChooseSectionDialog.LIST_SECTION[mSectionFrom - 1] + " -- " +
				ChooseSectionDialog.LIST_SECTION[mSectionTo - 1]);
		// The place field is filled only from the initial unit, which is then let go. Afterwards,
		// the user's edits in the text field are the source that toUnits() reads.
		if (mUnit != null && mUnit.getPlace() != null) {
			mLocation.setText(mUnit.getPlace().trim());
			mUnit = null;
		}
	}

	/**
	 * Splits the week selection into maximal runs and makes one unit per run, each with the same
	 * day, section range and trimmed place text. Weeks 1 to 3 and 5 give units 1..3 and 5..5, and
	 * a selection with no weeks gives an empty list.
	 */
	public List<CourseBeanFormatted.Data.Unit> toUnits() {
		List<CourseBeanFormatted.Data.Unit> list = new ArrayList<>();
		for (int i = 0; i < mSelectedWeeks.length; ) {
			CourseBeanFormatted.Data.Unit unit = null;
			while (i < mSelectedWeeks.length && !mSelectedWeeks[i]) {
				++i;
			}
			if (i < mSelectedWeeks.length) {
				unit = new CourseBeanFormatted.Data.Unit();
				unit.setWeekFrom(i + 1);
			}
			while (i < mSelectedWeeks.length && mSelectedWeeks[i]) {
				++i;
			}
			if (i - 1 < mSelectedWeeks.length && mSelectedWeeks[i - 1]) {
				assert unit != null;
				unit.setWeekTo(i);
				unit.setSectionFrom(mSectionFrom);
				unit.setSectionTo(mSectionTo);
				unit.setDayOfWeek(mDayOfWeek);
				unit.setPlace(mLocation.getText().toString().trim());
				list.add(unit);
			}
		}
		return list;
	}

	public final int getContainerId() {
		return mContainerId;
	}

	public final void setContainerId(int containerId) {
		mContainerId = containerId;
	}


	/**
	 * Slot i stands for week i+1, so up to 25 weeks can be chosen; display and toUnits both read
	 * runs of true slots.
	 */
	private boolean[] mSelectedWeeks = new boolean[25];
	/**
	 * Index into ChooseSectionDialog.LIST_DAY_OF_WEEK; the two section fields are 1-based
	 * positions in LIST_SECTION.
	 */
	private int mDayOfWeek;
	private int mSectionFrom;
	private int mSectionTo;

}
