/*
 * Base activity that reports resume, pause and page start/end to the Umeng MobclickAgent under a
 * tag each subclass supplies, and sizes the status bar and navigation bar placeholder views when
 * it starts. It also routes the back key. BaseFragment instances register as the top receiver
 * through setTopStackFragment on resume and leaveTopStackFragment on pause. onBackPressed offers
 * the key to that fragment first, then pops the fragment back stack, and only then falls back to
 * the default behaviour.
 */
package net.veldanor.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.utils.StatusBarUtil;
import net.veldanor.utils.Logger;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Scratch point that both getScreenHeight and getScreenWidth overwrite on every call, so each
     * returns its coordinate straight after filling it.
     */
    private Point mTmpPoint = new Point();

    /**
     * Most recently resumed BaseFragment, which gets the first chance at the back key; null when
     * no fragment is registered.
     */
    private BaseFragment mTopStackFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.onCreate(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        StatusBarUtil.onStart(getStatusbarSimulate(), this);

        // Only runs when the system reports a navigation bar; layouts without a
        // simulate_navigation_bar view are skipped, and the height becomes 0 if the system
        // dimension is missing.
        if (hasNavigationBar()) {
            View simulateView = findViewById(R.id.simulate_navigation_bar);
            if (simulateView != null) {
                ViewGroup.LayoutParams params = simulateView.getLayoutParams();
                params.height = getNavigationBarHeight();
                simulateView.setLayoutParams(params);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getMobclickAgentTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end is reported before onPause, mirroring the reverse order used in onResume.
        MobclickAgent.onPageEnd(getMobclickAgentTag());
        MobclickAgent.onPause(this);
    }


    public void killProcess() {
        // Reported first, because nothing after killing our own process runs.
        MobclickAgent.onKillProcess(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public abstract @NonNull
    String getMobclickAgentTag();

    /**
     * 放假状态栏Simulate的view
     */
    public abstract @Nullable
    View getStatusbarSimulate();

    public int getScreenHeight() {
        getWindowManager().getDefaultDisplay().getSize(mTmpPoint);
        return mTmpPoint.y;
    }

    public int getScreenWidth() {
        getWindowManager().getDefaultDisplay().getSize(mTmpPoint);
        return mTmpPoint.x;
    }

    /**
     * @param view 不能是DecorView
     * @return 当前view的顶部到屏幕顶部的距离,其中包含status_bar的高度
     */
    public int getTopRelateToActivity(@NonNull View view) {
        int[] location = new int[2];
        // location[1] is the y offset within the window; the x offset is only logged.
        view.getLocationInWindow(location);
        Logger.debug("getLocationInWindow:" + location[0] + "," + location[1]);
        return location[1];
    }

    void setTopStackFragment(@NonNull BaseFragment baseFragment) {
        mTopStackFragment = baseFragment;
    }

    @Nullable
    BaseFragment getTopStackFragment() {
        return mTopStackFragment;
    }

    /**
     * A pausing top fragment, such as a popped one, hands the back key to the fragment it covered
     * if that one is still resumed.
     */
    void leaveTopStackFragment(@NonNull BaseFragment baseFragment, @Nullable BaseFragment covered) {
        // Only the registered fragment can hand over, so a late pause from a fragment that was
        // already replaced changes nothing. Example: A resumes and registers; B resumes with
        // covered = A; B pops and pauses, so the top becomes A if A is still resumed, else null.
        if (mTopStackFragment == baseFragment) {
            mTopStackFragment = covered != null && covered.isResumed() ? covered : null;
        }
    }

    @Override
    public void onBackPressed() {
        // An exception from the fragment's handler is printed and counts as not consumed, so the
        // back stack still pops.
        try {
            if (mTopStackFragment != null) {
                if (mTopStackFragment.onBackPressed())
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the framework FragmentManager, matching BaseFragment's android.app.Fragment;
        // with nothing to pop, the default handling runs.
        if (!getFragmentManager().popBackStackImmediate())
            super.onBackPressed();
    }

    protected void showSoftInput(@NonNull EditText editText) {
        // Focus is taken first so the input method attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideSoftInput(@NonNull EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public boolean hasNavigationBar(){
        Resources rs = getResources();
        // getIdentifier returns 0 when the resource does not exist; the id > 0 check avoids
        // getBoolean throwing Resources.NotFoundException.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android" );
        return id > 0 && rs.getBoolean(id);
    }

    /**
     * 获取虚拟按键的高度
     */
    public int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
