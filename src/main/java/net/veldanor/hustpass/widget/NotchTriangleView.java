/*
 * Fills the view's bounds with one colour except for an equilateral notch cut into the middle of
 * one edge, then fills that notch with a second colour. onDraw rebuilds two reusable paths every
 * frame: the outline walks the rectangle clockwise from the top-left corner, detouring inward at
 * the chosen edge, and the triangle path traces those same three points on their own. The shared
 * paint has its colour switched before each fill, so the outline must be drawn before the
 * triangle.
 */
package net.veldanor.hustpass.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import net.veldanor.hustpass.R;
import net.veldanor.utils.DensityUtil;

public class NotchTriangleView extends View {

    private static final String TAG = NotchTriangleView.class.getSimpleName();

    //常规设置成员
    private int mColor;
    /**
     * Transparent by default, so unless set the notch shows whatever lies behind the view.
     */
    private int mTriangleColor;
    /**
     * Side length in pixels; the XML default is DensityUtil.dip2px of 10, while
     * setTriangleSideLength stores its argument with no conversion.
     */
    private float mTriangleSideLength;
    private Position mTrianglePosition;

    //杂项
    private Paint mPaint;
    private Path mPath;
    private Path mPathTriangle;

    public NotchTriangleView(Context context) {
        super(context);
        init(context, null);
    }

    public NotchTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotchTriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NotchTriangleView);

        mColor = array.getColor(R.styleable.NotchTriangleView_notch_color, 0xff9de2e5);

        mTriangleColor = array.getColor(R.styleable.NotchTriangleView_notch_triangle_color, Color.TRANSPARENT);

        mTriangleSideLength = array.getDimension(R.styleable.NotchTriangleView_notch_triangle_sideLength,
                DensityUtil.dip2px(context, 10));

        // The XML value is an integer index mapped back to a constant; a missing attribute
        // defaults to Right's index 1, and an index that matches no constant also yields Right.
        mTrianglePosition = Position.getPositionByIndex(
                array.getInteger(R.styleable.NotchTriangleView_notch_triangle_position,
                        Position.Right.getIndex()));

        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
        mPathTriangle = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        final int halfWidth = getWidth() >> 1;
        final int halfHeight = getHeight() >> 1;

        // Depth of the notch, the height of an equilateral triangle: a side of 20 gives about
        // 17.32, and halfTriangleSide, 10, spans the notch either side of the edge's midpoint.
        final float height_tri = (float) (
                Math.sqrt(3d) / 2d * mTriangleSideLength
        );
        final float halfTriangleSide = mTriangleSideLength / 2f;

        //绘制外层
        mPath.rewind();

        // The rewind just above clears the previous frame's points but keeps the path for reuse;
        // the walk starts at the top-left corner.
        mPath.moveTo(0, 0);

        if (mTrianglePosition == Position.Top) {
            mPath.lineTo(halfWidth - halfTriangleSide, 0);
            mPath.lineTo(halfWidth, 0 + height_tri);
            mPath.lineTo(halfWidth + halfTriangleSide, 0);
        }

        mPath.lineTo(width, 0);

        // On a 200 by 100 view with side 20, the edge runs down to (200, 40), in to the apex
        // (182.68, 50) and out to (200, 60), so the notch points into the view.
        if (mTrianglePosition == Position.Right) {
            mPath.lineTo(width, halfHeight - halfTriangleSide);
            mPath.lineTo(width - height_tri, halfHeight);
            mPath.lineTo(width, halfHeight + halfTriangleSide);
        }

        mPath.lineTo(width, height);

        if (mTrianglePosition == Position.Bottom) {
            mPath.lineTo(halfWidth + halfTriangleSide, height);
            mPath.lineTo(halfWidth, height - height_tri);
            mPath.lineTo(halfWidth - halfTriangleSide, height);
        }

        mPath.lineTo(0, height);

        if (mTrianglePosition == Position.Left) {
            mPath.lineTo(0, halfHeight + halfTriangleSide);
            mPath.lineTo(0 + height_tri, halfHeight);
            mPath.lineTo(0, halfHeight - halfTriangleSide);
        }
        // Returning to the origin closes a simple polygon, so the FILL paint leaves the notch
        // itself unpainted.
        mPath.lineTo(0, 0);
        mPaint.setColor(mColor);
        canvas.drawPath(mPath, mPaint);

        //绘制三角形
        mPathTriangle.rewind();

        // At most one branch matches; a null position matches none, leaving this path empty and
        // the outline above a plain rectangle.
        if (mTrianglePosition == Position.Top) {
            mPathTriangle.moveTo(halfWidth - halfTriangleSide, 0);
            mPathTriangle.lineTo(halfWidth, height_tri);
            mPathTriangle.lineTo(halfWidth + halfTriangleSide, 0);
            mPathTriangle.lineTo(halfWidth - halfTriangleSide, 0);
        } else if (mTrianglePosition == Position.Right) {
            mPathTriangle.moveTo(width, halfHeight - halfTriangleSide);
            mPathTriangle.lineTo(width - height_tri, halfHeight);
            mPathTriangle.lineTo(width, halfHeight + halfTriangleSide);
            mPathTriangle.lineTo(width, halfHeight - halfTriangleSide);
        } else if (mTrianglePosition == Position.Bottom) {
            mPathTriangle.moveTo(halfWidth + halfTriangleSide, height);
            mPathTriangle.lineTo(halfWidth, height - height_tri);
            mPathTriangle.lineTo(halfWidth - halfTriangleSide, height);
            mPathTriangle.lineTo(halfWidth + halfTriangleSide, height);
        } else if (mTrianglePosition == Position.Left) {
            mPathTriangle.moveTo(0, halfHeight + halfTriangleSide);
            mPathTriangle.lineTo(0 + height_tri, halfHeight);
            mPathTriangle.lineTo(0, halfHeight - halfTriangleSide);
            mPathTriangle.lineTo(0, halfHeight + halfTriangleSide);
        }

        // The colour switches only now, after the outline has been drawn with mColor.
        mPaint.setColor(mTriangleColor);
        canvas.drawPath(mPathTriangle, mPaint);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // These setters redraw on any change, whatever the current values.
        if (color != this.mColor)
            invalidate();
        this.mColor = color;
    }

    public int getTriangleColor() {
        return mTriangleColor;
    }

    public void setTriangleColor(int triangleColor) {
        if (triangleColor != this.mTriangleColor)
            invalidate();
        this.mTriangleColor = triangleColor;
    }

    public float getTriangleSideLength() {
        return mTriangleSideLength;
    }

    public void setTriangleSideLength(float triangleSideLength) {
        if (triangleSideLength != this.mTriangleSideLength)
            invalidate();
        this.mTriangleSideLength = triangleSideLength;
    }

    public Position getTrianglePosition() {
        return mTrianglePosition;
    }

    public void setTrianglePosition(Position trianglePosition) {
        if (trianglePosition != this.mTrianglePosition)
            invalidate();
        this.mTrianglePosition = trianglePosition;
    }

    public enum Position {
        Top(0),
        Right(1),
        Bottom(2),
        Left(3);

        private int index;

        Position(int index) {
            this.index = index;
        }

        public static Position getPositionByIndex(int index) {
            // Right is the fallback when no constant carries the index; the four indices are
            // distinct, so at most one matches.
            Position result = Position.Right;
            for (Position position : Position.values()) {
                if (position.getIndex() == index)
                    result = position;
            }
            return result;
        }

        public int getIndex() {
            return this.index;
        }
    }
}
