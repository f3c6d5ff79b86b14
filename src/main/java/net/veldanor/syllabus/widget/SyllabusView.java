/*
 * Scrolls in both directions and keeps two header views aligned with it: the left title follows
 * vertical scrolling and the top title follows horizontal scrolling.
 */
package net.veldanor.syllabus.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SyllabusView extends HVScrollView {

    private View mLeftTitle;
    private View mTopTitle;

    public SyllabusView(Context context) {
        super(context);
    }

    public SyllabusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // E.g. a scroll to (120, 300) sets the left title's scrollY to 300 and the top title's
        // scrollX to 120; neither title's other axis is touched.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mLeftTitle != null) {
            mLeftTitle.setScrollY(t);
        }
        if (mTopTitle != null) {
            mTopTitle.setScrollX(l);
        }
    }

    public View getLeftTitle() {
        return mLeftTitle;
    }

    public void setLeftTitle(@Nullable View leftTitle) {
        // Passing null detaches the header. A new header is not synced until the next scroll
        // change.
        mLeftTitle = leftTitle;
    }

    public View getTopTitle() {
        return mTopTitle;
    }

    public void setTopTitle(@Nullable View topTitle) {
        mTopTitle = topTitle;
    }
}
