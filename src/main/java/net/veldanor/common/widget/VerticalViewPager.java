package net.veldanor.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages slide vertically: each page is moved back across and down by its offset,
 * and touches are read with x and y swapped. With setTouchInvalid(true) it takes no swipes, while
 * its pages still get their clicks.
 */
public class VerticalViewPager extends ViewPager {

    private boolean mTouchInvalid = false;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // This cancels ViewPager's own horizontal slide, so the page stays in place
                // sideways.
                page.setTranslationX(-position * page.getWidth());
                // The next page (position 1) sits one full height below and rises as it scrolls
                // in.
                page.setTranslationY(position * page.getHeight());
            }
        });
        // An overscroll glow would appear on the horizontal edges, which no longer match the
        // motion.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setTouchInvalid(boolean touchInvalid) {
        mTouchInvalid = touchInvalid;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchInvalid) {
            // Returning false leaves the touch to the children, so clicks on the pages still work.
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping twice restores the original coordinates, and the same event object goes on to
        // the children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mTouchInvalid && super.onTouchEvent(swapXY(ev));
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is rescaled to the other axis. On a 1080x1920 view, a touch at (0, 960)
        // becomes (540, 0).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
