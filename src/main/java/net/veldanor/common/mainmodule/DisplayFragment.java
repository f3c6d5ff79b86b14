/*
 * Fragment without a status bar placeholder that stretches a subclass-supplied white background
 * view to the height of its root view on every resume. adjustWhiteBackground first collapses the
 * background to height 0, then sends a message to a main-looper handler. The handler keeps
 * re-sending it until the root view has a nonzero height, then copies that height. The handler is
 * built in onActivityCreated, so adjustWhiteBackground must not run earlier. Subclasses also
 * report a height and a width.
 */
package net.veldanor.common.mainmodule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import net.veldanor.common.BaseFragment;

public abstract class DisplayFragment extends BaseFragment {

    private static final int WHAT_ADJUST_WHITE_BACKGROUND = 1;

    private Handler mHandler;

    @Override
    @Nullable
    public View getStatusbarSimulate() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The main looper makes the callback run on the UI thread, where touching layout params is
        // allowed.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getView() != null) {
                    View whiteBackground = getWhiteBackground();
                    if (whiteBackground != null) {
                        // If the view has height 0, the message is re-sent with no delay, so it
                        // polls once per loop pass. It only stops when the view lays out, the view
                        // goes away or the background is null.
                        if (getView().getHeight() > 0) {
                            ViewGroup.LayoutParams params = getWhiteBackground().getLayoutParams();
                            params.height = getView().getHeight();
                            getWhiteBackground().setLayoutParams(params);
                        } else {
                            // view not laid out yet, retry
                            mHandler.sendEmptyMessage(WHAT_ADJUST_WHITE_BACKGROUND);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustWhiteBackground();
    }

    public void adjustWhiteBackground() {

        try {
            // Collapsing first keeps the previously copied height out of the next measurement. A
            // null background throws here; the exception is printed, and the message is still
            // sent.
            ViewGroup.LayoutParams params = getWhiteBackground().getLayoutParams();
            params.height = 0;
            getWhiteBackground().setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mHandler is null before onActivityCreated, so a call made earlier throws.
        mHandler.sendEmptyMessage(WHAT_ADJUST_WHITE_BACKGROUND);
    }

    /**
     * 白色背景的view, 高度会被设置为fragment的view的高度
     */
    public abstract @Nullable View getWhiteBackground();

    public abstract int getHeight();

    public abstract int getWidth();
}
