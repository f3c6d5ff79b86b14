/*
 * Base for framework fragments that reports page start/end to MobclickAgent and can make its root
 * view swallow clicks so touches do not reach views beneath it. It also sets up the status bar
 * placeholder on start and joins BaseActivity's back-key chain. On resume it records the current
 * top receiver as mCoveredFragment and registers itself. On pause it passes the key back through
 * leaveTopStackFragment. Subclasses override onBackPressed and return true to consume the key.
 */
package net.veldanor.common;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.utils.StatusBarUtil;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private static final boolean DEBUG = false;
    /**
     * Read in onStart, so a change made through setNeedShield takes effect the next time the
     * fragment starts.
     */
    protected boolean mNeedShield = true;
    /**
     * The back-key receiver this fragment covered when it resumed. A fragment left beneath an added
     * one stays resumed and does not register again, so it gets the key back when this one pauses.
     */
    private BaseFragment mCoveredFragment;

    @Override
    public void onStart() {
        super.onStart();
        if (mNeedShield && getView() != null)
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // this is just a shield;
                }
            });

        if (getView() != null){
            StatusBarUtil.onStart(getStatusbarSimulate(), getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getMobclickAgentTag());
        // Fragments hosted by any other activity never receive the back key through this chain.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // The current top is read before this fragment registers, so it records the receiver
            // this one now covers.
            mCoveredFragment = baseActivity.getTopStackFragment();
            baseActivity.setTopStackFragment(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getMobclickAgentTag());
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).leaveTopStackFragment(this, mCoveredFragment);
        }
    }

    public abstract @NonNull
    String getMobclickAgentTag();

    /**
     * 放假状态栏Simulate的view
     */
    public abstract @Nullable View getStatusbarSimulate();

    protected void showSoftInput(@NonNull EditText editText){
        editText.requestFocus();
        // getActivity() must be non-null here, so call this only while attached.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideSoftInput(@NonNull EditText editText){
        // Unlike the activity version, focus is left on the field.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected View findViewById(int id){
        // Returns null before the view is created and after it is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void setNeedShield(boolean needShield) {
        mNeedShield = needShield;
    }

    /**
     * 物理返回键被按下
     * @return false 事件会向上传递给Activity
     */
    protected boolean onBackPressed(){
        // The default returns false, so the key goes on to the activity's back-stack pop.
        return false;
    }

    public boolean hasNavigationBar(){
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android" );
        return id > 0 && rs.getBoolean(id);
    }

    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
