/*
 * Draws a ring centred in the view. A full background circle is stroked with one paint, and a
 * foreground arc from a start angle to an end angle is stroked with another on the same radius.
 * Styled XML attributes supply the initial values. Each setter stores the new value, updates the
 * matching Paint, and requests a redraw only when the change would alter a layer that is enabled.
 */
package net.veldanor.electricity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.veldanor.utils.DensityUtil;
import net.veldanor.electricity.R;

public class AnnulusView extends View {
    private final static String TAG = AnnulusView.class.getSimpleName();

    /**
     * Radius of the stroke's centre line in pixels; each stroke extends half its thickness inside
     * and outside this circle.
     */
    private float mRadius;
    private float mThickness;
    private float mAngleStart; // from x(right) to y(bottom) is increasing.
    private float mAngleEnd;

    private int mColor;
    private int mBackColor;

    /**
     * Stroke width of the background circle, separate from the arc's mThickness so the track can
     * be wider or thinner than the arc.
     */
    private float mBackThickness;

    private boolean mDisableFront;
    private boolean mDisableBack;

    private Paint mPaint;
    private Paint mBackPaint;

    private RectF mRect;


    public AnnulusView(Context context) {
        super(context);
        init(context, null);
    }

    public AnnulusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AnnulusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * attrs is null when the single-argument constructor is used, and then every attribute takes
     * its fallback. The dimension fallbacks (30, 5, 7) are raw pixels, not dp.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnnulusView);
        mRadius = a.getDimension(R.styleable.AnnulusView_annulus_radius, 30.0f);
        mThickness = a.getDimension(R.styleable.AnnulusView_annulus_thickness, 5.0f);
        mAngleStart = a.getFloat(R.styleable.AnnulusView_annulus_angle_start, -90.0f); // from x(right) to y(bottom) is increasing.
        mAngleEnd = a.getFloat(R.styleable.AnnulusView_annulus_angle_end, 0.0f);
        mColor = a.getColor(R.styleable.AnnulusView_annulus_color, Color.BLACK);
        mBackColor = a.getColor(R.styleable.AnnulusView_annulus_back_color, Color.TRANSPARENT);
        mBackThickness = a.getDimension(R.styleable.AnnulusView_annulus_back_thickness, 7.0f);
        mDisableFront = a.getBoolean(R.styleable.AnnulusView_annulus_disable_front, false);
        mDisableBack = a.getBoolean(R.styleable.AnnulusView_annulus_disable_back, false);
        // The TypedArray must be recycled after reading; all values have already been copied into
        // fields.
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 防止锯齿
        mPaint.setColor(mColor);
        mPaint.setDither(false);
        mPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each arc end by half the stroke width past its angle, so a zero sweep
        // still shows as a dot.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(mThickness);

        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true); // 防止锯齿
        mBackPaint.setColor(mBackColor);
        mBackPaint.setDither(false);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setStrokeJoin(Paint.Join.ROUND);
        mBackPaint.setStrokeWidth(mBackThickness);

        mRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centre by integer halving: a width of 101 gives cx 50.
        int cx = getWidth() >> 1;
        int cy = getHeight() >> 1;

        if (!mDisableBack) {
            // The background is always a full circle, whatever the angles.
            canvas.drawCircle(cx, cy, mRadius, mBackPaint);
        }

        if (!mDisableFront) {
            mRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
            // Sweep is end minus start, in degrees, with 0 at 3 o'clock and angles growing
            // clockwise. With the defaults −90 and 0 the sweep is 90, a quarter arc from 12
            // o'clock to 3 o'clock. A negative sweep draws counter-clockwise. useCenter is false,
            // so no radius lines are drawn.
            canvas.drawArc(mRect, mAngleStart, mAngleEnd - mAngleStart, false, mPaint);
        }
    }


    /* WRAPPER OF PROPERTIES */

    public float getRadius() {
        return mRadius;
    }

    /**
     * invalidate only schedules a later draw, so calling it before the assignment still renders
     * the new radius. The radius affects both layers, so a redraw is needed if either one is
     * enabled.
     */
    public void setRadiusPx(float radius) {
        if (radius != mRadius && (!mDisableFront || !mDisableBack)) {
            invalidate();
        }
        mRadius = radius;
    }

    public void setRadiusDp(float radius) {
        // Converts dp to pixels through DensityUtil and then follows the same rule as setRadiusPx.
        float tmp = DensityUtil.dip2px(getContext(), radius);

        if (mRadius != tmp && (!mDisableFront || !mDisableBack)) {
            invalidate();
        }
        mRadius = tmp;
    }

    public float getThickness() {
        return mThickness;
    }

    public void setThicknessPx(float thickness) {
        // Thickness affects only the front arc, so only mDisableFront gates the redraw.
        if (!mDisableFront && thickness != mThickness) {
            invalidate();
        }
        mThickness = thickness;
        // The paint is updated even while the front is disabled, so re-enabling it shows the
        // latest width.
        mPaint.setStrokeWidth(mThickness);
    }

    public void setThicknessDp(float thickness) {
        float tmp = DensityUtil.dip2px(getContext(), thickness);

        if (!mDisableFront && mThickness != tmp) {
            invalidate();
        }
        mThickness = tmp;
        mPaint.setStrokeWidth(mThickness);
    }

    public float getAngleStart() {
        return mAngleStart;
    }

    public void setAngleStart(float angleStart) {
        if (!mDisableFront && mAngleStart != angleStart) {
            invalidate();
        }
        mAngleStart = angleStart;
    }

    public float getAngleEnd() {
        return mAngleEnd;
    }

    public void setAngleEnd(float angleEnd) {
        if (!mDisableFront && mAngleEnd != angleEnd) {
            invalidate();
        }
        mAngleEnd = angleEnd;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        if (!mDisableFront && mColor != color) {
            invalidate();
        }
        mColor = color;
        mPaint.setColor(color);
    }

    public int getBackColor() {
        return mBackColor;
    }

    public void setBackColor(int backColor) {
        // The background colour matters only when the back circle is drawn.
        if (!mDisableBack && mBackColor != backColor) {
            invalidate();
        }
        mBackColor = backColor;
        mBackPaint.setColor(backColor);
    }

    public float getBackThickness() {
        return mBackThickness;
    }

    public void setBackThicknessPx(float backThickness) {
        if (!mDisableBack && mBackThickness != backThickness) {
            invalidate();
        }
        mBackThickness = backThickness;
        mBackPaint.setStrokeWidth(mBackThickness);
    }

    /**
     * Converts dp to pixels through DensityUtil, then behaves like setBackThicknessPx.
     */
    public void setBackThicknessDp(float backThickness) {
        float tmp = DensityUtil.dip2px(getContext(), backThickness);

        if (!mDisableBack && mBackThickness != tmp) {
            invalidate();
        }
        mBackThickness = tmp;
        mBackPaint.setStrokeWidth(mBackThickness);
    }

    public boolean isDisableFront() {
        return mDisableFront;
    }

    public void setDisableFront(boolean disableFront) {
        // Toggling either layer always changes what is drawn, so any change redraws.
        if (mDisableFront != disableFront) {
            invalidate();
        }
        mDisableFront = disableFront;
    }

    public boolean isDisableBack() {
        return mDisableBack;
    }

    public void setDisableBack(boolean disableBack) {
        if (mDisableBack != disableBack) {
            invalidate();
        }
        mDisableBack = disableBack;
    }
}
