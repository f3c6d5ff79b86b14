/*
 * Draws a ring centred in the view: an optional full background circle and an optional foreground
 * arc, both stroked on the same radius. init reads every attribute and builds both stroke paints,
 * and all three constructors call it before any drawing. The setters keep fields and paints in
 * step and request a redraw only when the value changes and a layer it affects is enabled; the Dp
 * variants pass their argument through DensityUtil.dip2px before storing it, the Px variants store
 * it as given.
 */
package net.veldanor.hustpass.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.veldanor.hustpass.R;
import net.veldanor.utils.DensityUtil;

public class AnnulusView extends View {

    private static final String TAG = AnnulusView.class.getSimpleName();

    //正常设置属性
    private float mRadius;
    private float mThickness;
    /**
     * Degrees as Canvas measures them, 0 at three o'clock and increasing clockwise.
     */
    private float mAngleStart;
    private float mAngleEnd;
    private int mColor;

    //背环设置属性
    private int mBackColor;
    private float mBackThickness;

    //禁用属性，禁用后不绘制
    private boolean mDisableFront;
    private boolean mDisableBack;

    //杂项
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

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnnulusView);

        //整体半径
        mRadius = array.getDimension(R.styleable.AnnulusView_annulus_radius, 30);

        //环粗
        mThickness = array.getDimension(R.styleable.AnnulusView_annulus_thickness, 5);

        //起始角度
        mAngleStart = array.getFloat(R.styleable.AnnulusView_annulus_angle_start, -90f);

        //终止角度
        mAngleEnd = array.getFloat(R.styleable.AnnulusView_annulus_angle_end, 0);

        //颜色
        mColor = array.getColor(R.styleable.AnnulusView_annulus_color, Color.BLACK);

        //背环颜色
        mBackColor = array.getColor(R.styleable.AnnulusView_annulus_back_color, Color.TRANSPARENT);

        //背环粗
        mBackThickness = array.getDimension(R.styleable.AnnulusView_annulus_back_thickness, 7);

        //禁用前景
        mDisableFront = array.getBoolean(R.styleable.AnnulusView_annulus_disable_front, false);

        //禁用背景
        mDisableBack = array.getBoolean(R.styleable.AnnulusView_annulus_disable_back, false);

        // The dimension defaults 30, 5 and 7 are raw pixels, not dp; the default angles give a
        // quarter ring from twelve to three o'clock, and the transparent default back colour
        // leaves the background circle invisible until set. The array may not be read after
        // recycling, so this comes after every read.
        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setDither(false);
        // STROKE paints only the outline, which is what turns the circle and arc into a ring;
        // ROUND caps round off the two ends of the arc.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(mThickness);

        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);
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

        // Shifting by one halves with truncation, so a width of 101 puts the centre at x 50.
        final int halfWidth = getWidth() >> 1;
        final int halfHeight = getHeight() >> 1;

        // Drawn first so the foreground arc paints over the background circle.
        if (!mDisableBack)
            canvas.drawCircle(halfWidth, halfHeight, mRadius, mBackPaint);

        if (!mDisableFront) {
            mRect.set(halfWidth - mRadius, halfHeight - mRadius, halfWidth + mRadius, halfHeight + mRadius);
            // Sweep is end minus start: the defaults -90 and 0 give +90, drawn clockwise from the
            // top, while a negative difference sweeps counter-clockwise; useCenter false keeps an
            // open arc rather than a pie wedge.
            canvas.drawArc(mRect, mAngleStart, mAngleEnd - mAngleStart, false, mPaint);
        }
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadiusPx(float radius) {
        // invalidate only schedules a redraw, so the field assigned just after it is already set
        // when onDraw runs; the radius shapes both layers, hence the check that either is enabled.
        if (radius != this.mRadius && (!mDisableFront || !mDisableBack))
            invalidate();
        this.mRadius = radius;
    }

    public void setRadiusDp(float radius) {
        float tmp = DensityUtil.dip2px(getContext(), radius);
        if (this.mRadius != tmp && (!mDisableFront || !mDisableBack))
            invalidate();
        this.mRadius = tmp;
    }

    public float getThickness() {
        return mThickness;
    }

    public void setThicknessPx(float thickness) {
        // The front thickness only shows in the arc, so with the front disabled the redraw is
        // skipped but the paint still takes the new width.
        if (!mDisableFront && thickness != this.mThickness)
            invalidate();
        this.mThickness = thickness;
        mPaint.setStrokeWidth(mThickness);
    }

    public void setThicknessDp(float thickness) {
        float tmp = DensityUtil.dip2px(getContext(), thickness);
        if (!mDisableFront && this.mThickness != tmp)
            invalidate();
        this.mThickness = tmp;
        mPaint.setStrokeWidth(mThickness);
    }

    public float getAngleStart() {
        return mAngleStart;
    }

    public void setAngleStart(float angleStart) {
        if (!mDisableFront && this.mAngleStart != angleStart)
            invalidate();
        this.mAngleStart = angleStart;
    }

    public float getAngleEnd() {
        return mAngleEnd;
    }

    public void setAngleEnd(float angleEnd) {
        if (!mDisableFront && this.mAngleEnd != angleEnd)
            invalidate();
        this.mAngleEnd = angleEnd;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        if (!mDisableFront && this.mColor != color)
            invalidate();
        this.mColor = color;
        mPaint.setColor(color);
    }

    public int getBackColor() {
        return mBackColor;
    }

    public void setBackColor(int backColor) {
        if (!mDisableBack && this.mBackColor != backColor)
            invalidate();
        this.mBackColor = backColor;
        mBackPaint.setColor(backColor);
    }

    public float getBackThickness() {
        return mBackThickness;
    }

    public void setBackThicknessPx(float backThickness) {
        if (!mDisableBack && this.mBackThickness != backThickness)
            invalidate();
        this.mBackThickness = backThickness;
        mBackPaint.setStrokeWidth(mBackThickness);
    }

    public void setBackThicknessDp(float backThickness) {
        float tmp = DensityUtil.dip2px(getContext(), backThickness);
        if (!mDisableBack && this.mBackThickness != tmp)
            invalidate();
        this.mBackThickness = tmp;
        mBackPaint.setStrokeWidth(mBackThickness);
    }

    public boolean isDisableFront() {
        return mDisableFront;
    }

    public void setDisableFront(boolean disableFront) {
        // Toggling a layer adds or removes a drawing, so any change redraws.
        if (this.mDisableFront != disableFront)
            invalidate();
        this.mDisableFront = disableFront;
    }

    public boolean isDisableBack() {
        return mDisableBack;
    }

    public void setDisableBack(boolean disableBack) {
        if (this.mDisableBack != disableBack)
            invalidate();
        this.mDisableBack = disableBack;
    }
}
