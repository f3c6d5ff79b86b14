/*
 * Shows an overlay for the screen chosen by setTarget, and the overlay closes when tapped
 * anywhere. setTarget must be called before the activity is created. onActivityCreated then
 * reveals the matching panel, or pops the fragment at once when the target is unknown.
 */
package net.veldanor.syllabus.fragment;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clickguard.ClickGuard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.R;

public class IntroduceFragment extends BaseFragment {
    /**
     * The only target defined; the IntDef below lets lint check that setTarget receives this
     * constant.
     */
    public static final int TARGET_HUB = 1;

    @IntDef(flag = true, value = {TARGET_HUB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TargetMode {
    }

    private int mTarget;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syllabus_fragment_introduce, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNeedShield = false;
        getView().setOnClickListener(ClickGuard.wrap(v -> getFragmentManager().popBackStack()));

        // An unset target stays 0, which falls to the default case and removes the overlay.
        switch (mTarget) {
            case TARGET_HUB:
                findViewById(R.id.syllabus_fragment_introduce_target_hub).setVisibility(View.VISIBLE);
                break;
            default:
                getFragmentManager().popBackStack();
                break;
        }
    }

    public void setTarget(@TargetMode int target) {
        this.mTarget = target;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus introduce fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }
}
