// Stand-in for the PullToRefreshAndLoad library's PullToRefreshLayout (not served here): a layout
// around one Pullable view; pulling that view down at its top calls onRefresh, pulling it up at
// its end calls onLoadMore. The finish calls put the content back; they are safe at any time.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jingchen.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /** How far (in dp) the content must follow the finger before a release starts a refresh or load. */
    private static final int TRIGGER_DP = 60;

    private OnRefreshListener mListener;
    private float mDownY;
    private float mPull;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The result is ignored here; the library first shows a success or failure state before hiding
     * its header.
     */
    public void refreshFinish(int result) {
        setPull(0);
    }

    public void loadmoreFinish(int result) {
        setPull(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Pullable content = getPullable();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger at half its distance, once it may move that way
                float pull = (event.getY() - mDownY) / 2;
                if (content != null && (pull > 0 && content.canPullDown() || pull < 0 && content.canPullUp())) {
                    setPull(pull);
                }
                break;
            case MotionEvent.ACTION_UP:
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                if (mListener != null && mPull >= trigger) {
                    mListener.onRefresh(this);
                } else if (mListener != null && mPull <= -trigger) {
                    mListener.onLoadMore(this);
                } else {
                    setPull(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPull(0);
                break;
        }
        return super.dispatchTouchEvent(event) || mPull != 0;
    }

    private void setPull(float pull) {
        mPull = pull;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(pull);
        }
    }

    private Pullable getPullable() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                return (Pullable) child;
            }
        }
        return null;
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
