/*
 * Menu screen offering three ways to get course data: the hub, the pull screen and manual entry.
 * Each button pushes its screen into the activity's container with the shared animations, using
 * the screen's tag for the back stack. When that screen produces a result, the result goes to one
 * of the abstract onChange overloads and the back stack is popped.
 */
package net.veldanor.syllabus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clickguard.ClickGuard;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.CourseBean;
import net.veldanor.syllabus.query.CourseBeanFormatted;

public abstract class MoreFragment extends BaseFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syllabus_fragment_more, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewById(R.id.syllabus_fragment_more_top_back)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// The pop runs at once instead of being queued.
						getFragmentManager().popBackStackImmediate();
					}
				}));
		findViewById(R.id.syllabus_fragment_more_hub)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// When the hub load succeeds, the whole result goes to onChange and the
						// back stack is popped.
						HubFragment fragment = new HubFragment() {
							@Override
							public void onHubLoadSuccess(@NonNull CourseBeanFormatted courseBeanFormatted) {
								onChange(courseBeanFormatted);
								getFragmentManager().popBackStack();
							}
						};
						getFragmentManager().beginTransaction()
								.setCustomAnimations(R.animator.fragment_common_in,
										R.animator.fragment_common_out)
								.add(R.id.wrap_syllabus_activity_main_fragment_container,
										fragment, fragment.getMobclickAgentTag())
								.addToBackStack(fragment.getMobclickAgentTag())
								.commit();
					}
				}));
		findViewById(R.id.syllabus_fragment_more_veldanor)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						PullFragment fragment = new PullFragment() {
							@Override public void onConfirm(@Nullable CourseBean courseBean) {

								// The converted result goes to the onChange overload that accepts
								// null.
								onChange(CourseBeanFormatted.fromCourseBean(courseBean));
								getFragmentManager().popBackStack();
							}
						};

						// The pull screen is added only if none with its tag is already present,
						// so repeated taps do not stack copies.
						Fragment oldFragment = getFragmentManager()
								.findFragmentByTag(fragment.getMobclickAgentTag());
						if (oldFragment == null) {
							getActivity().getFragmentManager().beginTransaction()
									.setCustomAnimations(R.animator.fragment_common_in,
											R.animator.fragment_common_out)
									.add(R.id.wrap_syllabus_activity_main_fragment_container,
											fragment, fragment.getMobclickAgentTag())
									.addToBackStack(fragment.getMobclickAgentTag())
									.commit();
						}
					}
				}));
		findViewById(R.id.syllabus_fragment_more_manual)
				.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// setData is never called here, so the screen starts from the cached draft
						// and saves a draft when left without confirming.
						ModifyFragment fragment = new ModifyFragment() {
							@Override public void onConfirm(@NonNull CourseBeanFormatted.Data data) {
								onChange(data);
								getFragmentManager().popBackStack();
							}
						};

						getFragmentManager().beginTransaction()
								.setCustomAnimations(R.animator.fragment_common_in,
										R.animator.fragment_common_out)
								.add(R.id.wrap_syllabus_activity_main_fragment_container,
										fragment, fragment.getMobclickAgentTag())
								.addToBackStack(fragment.getMobclickAgentTag())
								.commit();
					}
				}));
	}

	@NonNull @Override
	public String getMobclickAgentTag() {
		return "syllabus more fragment";
	}

	@Nullable @Override public View getStatusbarSimulate() {
		return findViewById(R.id.simulate_statusbar);
	}

	/**
	 * Receives a whole converted timetable from the hub or pull screens; may be null.
	 */
	public abstract void onChange(@Nullable CourseBeanFormatted data);

	/**
	 * Receives a single course built by hand on the modify screen.
	 */
	public abstract void onChange(@NonNull CourseBeanFormatted.Data data);
}
