/*
 * A full-screen menu of every feature, which MainActivity adds on top of its main container. It
 * registers itself, through ClickGuard.wrap, as the click listener for all eight entries, and
 * onClick maps the clicked view's id to a launch method on the host. Each feature case casts
 * getActivity() to MainActivity, so the fragment must be hosted there. Five entries also log a
 * MobclickAgent event named after their icon; setting and bus do not. The back entry pops the
 * fragment back stack, which removes this menu because MainActivity added it with addToBackStack.
 */
package net.veldanor.hustpass;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseFragment;

public class AllFunctionFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_main_allfunction, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All eight entries share this one listener instance, and onClick tells them apart by view
        // id.
        getView().findViewById(R.id.activity_main_allfunction_back).setOnClickListener
                (ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_classroom)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_electricity)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_iknow)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_setting)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_library)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_syllabus)
                .setOnClickListener(ClickGuard.wrap(this));
        getView().findViewById(R.id.activity_main_allfunction_bus)
                .setOnClickListener(ClickGuard.wrap(this));
    }

    @Override
    public void onClick(View view) {
        // An id with no case here falls through without doing anything.
        switch (view.getId()) {
            case R.id.activity_main_allfunction_back:
                // This pops the back-stack entry that MainActivity created when it added the menu,
                // so the menu is removed with its exit animation.
                getFragmentManager().popBackStack();
                break;
            case R.id.activity_main_allfunction_classroom:
                ((MainActivity) getActivity()).startClassroom();
                MobclickAgent.onEvent(getActivity(), "icon_classroom");
                break;
            case R.id.activity_main_allfunction_library:
                ((MainActivity) getActivity()).startLibrary();
                MobclickAgent.onEvent(getActivity(), "icon_library");
                break;
            case R.id.activity_main_allfunction_syllabus:
                ((MainActivity) getActivity()).startSyllabus();
                MobclickAgent.onEvent(getActivity(), "icon_syllabus");
                break;
            // Electricity is started through a fragment in the host's layout, not through an
            // intent like the other features.
            case R.id.activity_main_allfunction_electricity:
                ((MainActivity) getActivity()).startElectricity();
                MobclickAgent.onEvent(getActivity(), "icon_electricity");
                break;
            case R.id.activity_main_allfunction_iknow:
                ((MainActivity) getActivity()).startIknow();
                MobclickAgent.onEvent(getActivity(), "icon_iknow");
                break;
            case R.id.activity_main_allfunction_setting:
                ((MainActivity) getActivity()).startSetting();
                break;
            case R.id.activity_main_allfunction_bus:
                ((MainActivity) getActivity()).startBus();
                break;
        }
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "all function";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }
}
