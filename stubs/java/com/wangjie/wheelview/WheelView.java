// Stand-in for wangjiegulu's WheelView (no served artifact): a vertical ScrollView of text rows,
// with `offset` empty rows above and below; the row at the middle is the selection. Positions
// given to setSeletion are 0-based, indexes reported to onSelected count the offset rows; only the
// user's scrolling reports, not setSeletion. Rows are mid grey, readable on light and dark dialogs;
// the selected row is blue.
package com.wangjie.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int ROW_COLOR = Color.parseColor("#808080");
    private static final int SELECTED_ROW_COLOR = Color.parseColor("#0288ce");

    private final LinearLayout mRows;
    private final int mItemHeight;
    private final List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    private int mSelectedIndex = 1;
    private OnWheelViewListener mListener;
    private boolean mSilent;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mRows.removeAllViews();
        for (int i = 0; i < mOffset; i++) mItems.add("");
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) mItems.add("");
        for (String item : mItems) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setGravity(Gravity.CENTER);
            mRows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        paintRows();
    }

    private void paintRows() {
        for (int i = 0; i < mRows.getChildCount(); i++) {
            ((TextView) mRows.getChildAt(i)).setTextColor(i == mSelectedIndex ? SELECTED_ROW_COLOR : ROW_COLOR);
        }
    }

    public void setSeletion(int position) {
        mSelectedIndex = position + mOffset;
        paintRows();
        post(() -> {
            mSilent = true;
            // This jumps straight to the row, whereas the library's setSeletion scrolls there
            // smoothly.
            scrollTo(0, position * mItemHeight);
            mSilent = false;
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = Math.round(t / (float) mItemHeight) + mOffset;
        // This reports every row the middle passes while scrolling and leaves the wheel wherever
        // it stops. The library instead waits for scrolling to end, snaps to the nearest row and
        // reports only that row.
        if (!mSilent && index != mSelectedIndex && index < mItems.size() - mOffset) {
            mSelectedIndex = index;
            paintRows();
            if (mListener != null) mListener.onSelected(index, mItems.get(index));
        }
    }
}
