/*
 * Lets PullToRefreshLayout start a pull only at either end of the list, judged from the positions
 * of the laid-out child views. An empty list allows both directions.
 */
package net.veldanor.iknow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * ExpandableListView that a PullToRefreshLayout may pull down at its top and pull up at its end.
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {
    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // Allows a pull down when the first item is showing and its top has not scrolled above the
        // top padding. For example, a first child whose top equals paddingTop allows the pull, and
        // one 5 px higher does not.
        return getCount() == 0 || (getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()));
    }

    @Override
    public boolean canPullUp() {
        // Allows a pull up when the last item is showing and its bottom sits within the bottom
        // padding. The same test as above is mirrored, using getHeight() - getPaddingBottom().
        return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom()));
    }
}
