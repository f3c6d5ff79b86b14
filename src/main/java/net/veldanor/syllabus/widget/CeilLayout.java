/*
 * Lays children on a grid of mRow by mColumn cells, each child covering the cell span given by its
 * LayoutParams, with bottom and right as exclusive cell boundaries. The grid is sized so that
 * mDisplayRowOneTime rows and mDisplayColumnOneTime columns fill the layout's declared width and
 * height. With more cells than that, the measured layout is larger than its declared size.
 * Optional separator lines are drawn on inner cell boundaries, and children are shrunk by half a
 * line width on those edges so lines never cover them. The layout itself takes every tap: children
 * are made non-clickable, the touch-down point is kept, and on click each child containing it is
 * passed to OnItemClickListener.
 */
package net.veldanor.syllabus.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.veldanor.syllabus.R;

public class CeilLayout extends ViewGroup implements View.OnClickListener {

    private static final String TAG = CeilLayout.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Grid size in cells, default 12 rows by 7 columns; every position calculation divides by
     * these.
     */
    protected int mRow;
    protected int mColumn;
    /**
     * How many rows and columns fit in the declared size, default 8 by 5; onMeasure scales the
     * grid from these.
     */
    protected int mDisplayRowOneTime;
    protected int mDisplayColumnOneTime;

    /**
     * By default the line colour is transparent and its width is 0, with horizontal lines on and
     * vertical lines off.
     */
    private int mCuttingLineColor;
    private float mCuttingLineWidth;
    private boolean mCuttingLineHorizontal;
    private boolean mCuttingLineVertical;
    private Paint mPaint;

    /**
     * Touch-down point in this layout's coordinates, written by onTouchEvent and read by onClick.
     */
    private float mDownX;
    private float mDownY;

    private OnItemClickListener mOnItemClickListener;

    public CeilLayout(Context context) {
        this(context, null);
    }

    public CeilLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeilLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CeilLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ViewGroups skip onDraw unless told otherwise, so without this call no cutting lines
        // would appear.
        setWillNotDraw(false);

        setOnClickListener(this);

        // Attributes resolve from XML first, then from the default style attribute and resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CeilLayout, defStyleAttr, defStyleRes);
        mRow = ta.getInt(R.styleable.CeilLayout_row, 12);
        mColumn = ta.getInt(R.styleable.CeilLayout_column, 7);
        mDisplayRowOneTime = ta.getInt(R.styleable.CeilLayout_display_row_one_time, 8);
        mDisplayColumnOneTime = ta.getInt(R.styleable.CeilLayout_display_column_one_time, 5);
        mCuttingLineColor = ta.getColor(R.styleable.CeilLayout_cutting_line_color, 0x00000000);
        mCuttingLineWidth = ta.getDimension(R.styleable.CeilLayout_cutting_line_width, 0.0f);
        mCuttingLineHorizontal = ta.getBoolean(R.styleable.CeilLayout_cutting_line_horizontal, true);
        mCuttingLineVertical = ta.getBoolean(R.styleable.CeilLayout_cutting_line_vertical, false);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();

        // Sizes come from the layout params' width and height taken as pixels, not from the
        // measure specs, so both must be explicit sizes.
        ViewGroup.LayoutParams lp = getLayoutParams();
        float h = lp.height - topPadding - bottomPadding;
        float w = lp.width - leftPadding - rightPadding;

        // E.g. lp.width 500 with 10 px padding on each side gives w 480, then 480 / 5 * 7 + 20 =
        // 692 px measured width.
        int ceilLayoutWidth = (int) (w / mDisplayColumnOneTime * mColumn + leftPadding
                + rightPadding);
        int ceilLayoutHeight = (int) (h / mDisplayRowOneTime * mRow + topPadding
                + bottomPadding);
        setMeasuredDimension(ceilLayoutWidth, ceilLayoutHeight);

        // Continuing the example, (692 - 20) / 7 gives 96 px per column; a height of 820 with the
        // same padding gives 1220 measured and 100 px per row.
        float childWidth = (ceilLayoutWidth - leftPadding - rightPadding) / (float) mColumn;
        float childHeight = (ceilLayoutHeight - topPadding - bottomPadding) / (float) mRow;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LayoutParams childLp = (LayoutParams) view.getLayoutParams();

            // A child with top 2 and bottom 4 spans 10 + 2 * 100 = 210 to 410 px.
            int childTop = (int) (topPadding + childLp.top * childHeight);
            int childBottom = (int) (topPadding + childLp.bottom * childHeight);
            int childLeft = (int) (leftPadding + childLp.left * childWidth);
            int childRight = (int) (leftPadding + childLp.right * childWidth);

            // Each edge that borders another cell loses half a line width; edges on the grid
            // border keep full size. E.g. a 4 px line and a child between columns 1 and 3 gives
            // 192 - 2 - 2 = 188 px.
            float childViewWidth = childRight - childLeft;
            if (mCuttingLineVertical) {
                if (childLp.left > 0) childViewWidth -= mCuttingLineWidth / 2;
                if (childLp.right < mColumn) childViewWidth -= mCuttingLineWidth / 2;
            }
            float childViewHeight = childBottom - childTop;
            if (mCuttingLineHorizontal) {
                if (childLp.top > 0) childViewHeight -= mCuttingLineWidth / 2;
                if (childLp.bottom < mRow) childViewHeight -= mCuttingLineWidth / 2;
            }
            int childWidthSpec = MeasureSpec.makeMeasureSpec((int) childViewWidth,
                    MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec((int) childViewHeight,
                    MeasureSpec.EXACTLY);
            view.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();

        // Cell size is recomputed from the bounds actually assigned, so placement follows the
        // parent's decision even if it differs from the measured size.
        float w = r - l - rightPadding - leftPadding;
        float h = b - t - bottomPadding - topPadding;

        float childWidth = w / mColumn;
        float childHeight = h / mRow;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childTop = (int) (topPadding + lp.top * childHeight);
            int childBottom = (int) (topPadding + lp.bottom * childHeight);
            int childLeft = (int) (leftPadding + lp.left * childWidth);
            int childRight = (int) (leftPadding + lp.right * childWidth);

            // leave half a cutting line free on every inner edge
            float offsetX = 0;
            float insetRight = 0;
            if (mCuttingLineVertical) {
                if (lp.left > 0) offsetX += mCuttingLineWidth / 2;
                if (lp.right < mColumn) insetRight += mCuttingLineWidth / 2;
            }
            float offsetY = 0;
            float insetBottom = 0;
            if (mCuttingLineHorizontal) {
                if (lp.top > 0) offsetY += mCuttingLineWidth / 2;
                if (lp.bottom < mRow) insetBottom += mCuttingLineWidth / 2;
            }

            // These insets mirror the shrink applied in onMeasure, so each child is placed at the
            // size it was measured to, give or take integer truncation.
            child.layout((int) (offsetX + childLeft), (int) (offsetY + childTop),
                    (int) (childRight - insetRight),
                    (int) (childBottom - insetBottom));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Created once and reused. Colour and width are applied on every draw.
        if (mPaint == null) mPaint = new Paint();
        mPaint.setColor(mCuttingLineColor);
        mPaint.setStrokeWidth(mCuttingLineWidth);

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int bottom = getHeight();
        int right = getWidth();
        float columnWidth = (right - paddingLeft - paddingRight) / (float) mColumn;
        float rowHeight = (bottom - paddingTop - paddingBottom) / (float) mRow;

        // Only inner boundaries get a line, e.g. 12 rows draw 11 lines. Each stroke is centred on
        // a boundary, which matches the half-width gaps left beside children.
        if (mCuttingLineHorizontal) for (int i = 1; i < mRow; i++) {
            canvas.drawLine(paddingLeft, paddingTop + i * rowHeight, right - paddingRight,
                    paddingTop + i * rowHeight, mPaint);
        }

        // Vertical lines follow the same rule, so 7 columns draw 6 lines.
        if (mCuttingLineVertical) for (int i = 1; i < mColumn; i++) {
            canvas.drawLine(paddingLeft + i * columnWidth, paddingTop,
                    paddingLeft + i * columnWidth, bottom - paddingBottom, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down point is kept. Passing the event on lets the normal click detection run
        // and later call onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        RectF childRect = new RectF();
        ArrayList<View> views = new ArrayList<>();
        // Every child whose bounds contain the down point is collected, so overlapping children
        // are all reported. A tap that lands in a line gap or an empty cell collects none.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            childRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            if (childRect.contains(mDownX, mDownY)) views.add(view);
        }
        // The listener is never called with an empty list.
        if (views.size() > 0 && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(views);
        }
    }

    @Override
    public void addView(View child) {
        // Children are made non-clickable so taps fall through to the layout; a clickable child
        // would take the tap and onClick would not fire. Every addView overload below does the
        // same.
        child.setClickable(false);
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        child.setClickable(false);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        child.setClickable(false);
        super.addView(child, index, params);
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        child.setClickable(false);
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        child.setClickable(false);
        super.addView(child, width, height);
    }


    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children declared in XML get their cell span from the CeilLayoutLP attributes.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A child added without params covers the single top-left cell.
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The cell span is kept only when p is already this class. Any other params leave all four
        // edges 0, which gives a zero-size child.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for foreign params makes ViewGroup convert them through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }


    /**
     * Cell boundaries of a child, in cell units. A one-cell child has right equal to left + 1 and
     * bottom equal to top + 1.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int top;
        public int left;
        public int bottom;
        public int right;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CeilLayoutLP);
            top = ta.getInt(R.styleable.CeilLayoutLP_top, 0);
            left = ta.getInt(R.styleable.CeilLayoutLP_left, 0);
            bottom = ta.getInt(R.styleable.CeilLayoutLP_bottom, 0);
            // Any attribute missing from XML defaults to 0, so a child with no bottom or right
            // gets zero size.
            right = ta.getInt(R.styleable.CeilLayoutLP_right, 0);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            this.left = 0;
            this.top = 0;
            this.right = 1;
            this.bottom = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                this.top = lp.top;
                this.left = lp.left;
                this.bottom = lp.bottom;
                this.right = lp.right;
            }
        }
    }

    /**
     * Receives the tapped children in child order.
     */
    public interface OnItemClickListener {
        void onItemClick(@NonNull ArrayList<View> views);
    }
}
