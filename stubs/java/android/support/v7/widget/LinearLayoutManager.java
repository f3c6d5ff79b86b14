// Stand-in for recyclerview-v7's LinearLayoutManager (not served here): a vertical list, its first
// item at the top, or at the bottom when the layout is reversed.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    final boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * The orientation is ignored here; the real manager can also lay out horizontally.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mReverseLayout = reverseLayout;
    }
}
