/*
 * Lets the user drag one oversized child in any direction. onInterceptTouchEvent watches a gesture
 * and claims it once movement passes the touch slop. After that, onTouchEvent scrolls by each
 * move's delta, and scrollTo clamps every scroll so the child's edges never pull away from this
 * view's.
 */
package net.veldanor.syllabus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container for one child larger than itself, which it scrolls both horizontally and vertically
 * by dragging; both axes are reported through onScrollChanged.
 */
public class HVScrollView extends FrameLayout {

    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public HVScrollView(Context context) {
        this(context, null);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The child may be larger than this view on both axes.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // UNSPECIFIED on both axes lets the child take its full natural size rather than this
        // view's bounds; margins and used space are ignored.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position on every move, so a drag starts once either axis
                // has moved more than the slop.
                mDragging = Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving right gives a negative delta and scrolls the content left: moving
            // from x 100 to 130 scrolls by -30.
            scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
            mLastX = ev.getX();
            mLastY = ev.getY();
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Keeps x between 0 and child width minus own width: a child of 1000 in a view of 400
            // allows 0 to 600, and a narrower child pins x at 0.
            x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
        }
        super.scrollTo(x, y);
    }
}
