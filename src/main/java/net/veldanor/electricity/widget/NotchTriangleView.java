/*
 * Fills the whole view with one colour except for an equilateral triangular notch cut into the
 * middle of one chosen edge, then fills that notch with a second colour. Colours, side length and
 * edge come from styled XML attributes. onDraw rebuilds both paths from the current width and
 * height on every draw, so no size caching is needed. Setters store the value and invalidate when
 * it changes.
 */
package net.veldanor.electricity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import net.veldanor.utils.DensityUtil;
import net.veldanor.electricity.R;

/**
 * 带有一个等边三角形状缺口的View
 * 三角形的位置固定，所有点都能用比例算出来
 * 形状如下：
 *          Top
 *         ______
 *        |      |
 *  Left  |      |Right
 *        |      |
 *        -------
 *        Bottom
*/
public class NotchTriangleView extends View {
    private final static String TAG = NotchTriangleView.class.getSimpleName();

    /**
     * The integer index is what the XML position attribute stores; it maps that number back to an
     * edge.
     */
    public enum Position {
        Top(0), Right(1), Bottom(2), Left(3);

        private int index;
        private Position(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
        /**
         * Linear scan over the values. An index that matches none, such as 7, falls back to Right,
         * the same default used in init.
         */
        public static Position getPositionByIndex(int index) {
            Position def = Right;
            for (Position position: Position.values()) {
                if (position.getIndex() == index) {
                    def = position;
                }
            }
            return def;
        }
    }

    private int mColor; // Color of my View

    private int mTriangleColor; // Color of triangle
    private float mTriangleSideLength; // Side length of the equilateral triangle
    private Position mTrianglePosition; // Position of the triangle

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

    public NotchTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * attrs may be null from the one-argument constructor. The side-length fallback is 10 dp
     * converted to pixels, and the position attribute is read as an integer and mapped through
     * getPositionByIndex.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotchTriangleView);
        mColor = a.getColor(R.styleable.NotchTriangleView_notch_color, 0xff9de2e5);
        mTriangleColor = a.getColor(R.styleable.NotchTriangleView_notch_triangle_color, Color.TRANSPARENT);
        mTriangleSideLength = a.getDimension(R.styleable.NotchTriangleView_notch_triangle_sideLength,
                DensityUtil.dip2px(context, 10.0f));
        mTrianglePosition = Position.getPositionByIndex(
                a.getInteger(R.styleable.NotchTriangleView_notch_triangle_position, Position.Right.getIndex()));
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
        mPathTriangle = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int widthCenter = width >> 1;
        int heightCenter = height >> 1;

        // Side 20 px gives a height of about 17.32 and a half side of 10. The apex then sits 17.32
        // px inward from the edge, and the base runs from centre−10 to centre+10.
        float areaHeight = (float)(Math.sqrt(3.0)/2.0*mTriangleSideLength); // 三角形高度
        float areaLength = mTriangleSideLength/2.0f; // 三角形边长的一半

        // rewind empties the path but keeps its storage, so the same Path object can be reused on
        // every draw.
        mPath.rewind(); // reset the path to be empty
        // The outline runs clockwise from the top-left corner: top, right, bottom, then left. On
        // the chosen edge it detours inward to the apex and back, so the notch is left out of the
        // fill.
        mPath.moveTo(0, 0);

        {
            if (mTrianglePosition == Position.Top) {
                // Width 100 and side 20 trace (40,0) → (50,17.32) → (60,0) before continuing to
                // (100,0).
                mPath.lineTo(widthCenter - areaLength, 0);
                mPath.lineTo(widthCenter, 0 + areaHeight);
                mPath.lineTo(widthCenter + areaLength, 0);
            }
            mPath.lineTo(width, 0);
        }

        {
            if (mTrianglePosition == Position.Right) {
                mPath.lineTo(width, heightCenter - areaLength);
                // The apex is at width minus the triangle height, pointing inward from the right
                // edge.
                mPath.lineTo(width - areaHeight, heightCenter);
                mPath.lineTo(width, heightCenter + areaLength);
            }
            mPath.lineTo(width, height);
        }

        {
            if (mTrianglePosition == Position.Bottom) {
                // The bottom edge is traced right to left because the outline runs clockwise, so
                // the base points come in reverse x order.
                mPath.lineTo(widthCenter + areaLength, height);
                mPath.lineTo(widthCenter, height - areaHeight);
                mPath.lineTo(widthCenter - areaLength, height);
            }
            mPath.lineTo(0, height);
        }

        {
            if (mTrianglePosition == Position.Left) {
                mPath.lineTo(0, heightCenter + areaLength);
                mPath.lineTo(0 + areaHeight, heightCenter);
                mPath.lineTo(0, heightCenter - areaLength);
            }
            // Returns to the origin to close the rectangle.
            mPath.lineTo(0, 0);
        }

        mPaint.setColor(mColor);
        canvas.drawPath(mPath, mPaint);


        // The second path holds the same three vertices as the notch, closed, and is filled with
        // mTriangleColor. With the transparent default, whatever lies behind the view shows
        // through the notch.
        mPathTriangle.rewind();

        {
            if (mTrianglePosition == Position.Top) {
                mPathTriangle.moveTo(widthCenter - areaLength, 0);
                mPathTriangle.lineTo(widthCenter, areaHeight);
                mPathTriangle.lineTo(widthCenter + areaLength, 0);
                mPathTriangle.lineTo(widthCenter - areaLength, 0);
            } else if (mTrianglePosition == Position.Right) {
                mPathTriangle.moveTo(width, heightCenter - areaLength);
                mPathTriangle.lineTo(width - areaHeight, heightCenter);
                mPathTriangle.lineTo(width, heightCenter + areaLength);
                mPathTriangle.lineTo(width, heightCenter - areaLength);
            } else if (mTrianglePosition == Position.Bottom) {
                mPathTriangle.moveTo(widthCenter + areaLength, height);
                mPathTriangle.lineTo(widthCenter, height - areaHeight);
                mPathTriangle.lineTo(widthCenter - areaLength, height);
                mPathTriangle.lineTo(widthCenter + areaLength, height);
            } else if (mTrianglePosition == Position.Left) {
                mPathTriangle.moveTo(0, heightCenter + areaLength);
                mPathTriangle.lineTo(0 + areaHeight, heightCenter);
                mPathTriangle.lineTo(0, heightCenter - areaLength);
                mPathTriangle.lineTo(0, heightCenter + areaLength);
            }
        }

        mPaint.setColor(mTriangleColor);
        canvas.drawPath(mPathTriangle, mPaint);
    }



    /* WRAPPER OF PROPERTIES */

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // Colour changes take effect in onDraw, which sets the paint colour before each fill.
        if (color != mColor) {
            invalidate();
        }
        mColor = color;
    }

    public int getTriangleColor() {
        return mTriangleColor;
    }

    public void setTriangleColor(int triangleColor) {
        if (triangleColor != mTriangleColor) {
            invalidate();
        }
        mTriangleColor = triangleColor;
    }

    public float getTriangleSideLength() {
        return mTriangleSideLength;
    }

    /**
     * The value is in pixels; no dp conversion is applied here, unlike the XML fallback.
     */
    public void setTriangleSideLength(float triangleSideLength) {
        if (triangleSideLength != mTriangleSideLength) {
            invalidate();
        }
        mTriangleSideLength = triangleSideLength;
    }

    public Position getTrianglePosition() {
        return mTrianglePosition;
    }

    public void setTrianglePosition(Position trianglePosition) {
        // The new edge is applied on the next draw, since both paths are rebuilt there.
        if (trianglePosition != mTrianglePosition) {
            invalidate();
        }
        mTrianglePosition = trianglePosition;
    }
}
