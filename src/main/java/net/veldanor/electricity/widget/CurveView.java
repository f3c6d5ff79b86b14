/*
 * Draws a smoothed, filled area chart of per-day values as an Android view, with one point
 * selected and marked by a teardrop bubble. onDraw first works out a vertical scale and the
 * horizontal spacing, then draws in three layers: the Bézier area fill, a ringed marker on the
 * selected point, and the bubble with date, weekday, value and unit text. Later layers paint over
 * earlier ones. The selected index mTouchIndex is shared by drawing, by the gesture listener that
 * moves it on horizontal drags, and by the public setters. Data holds one point and is built
 * through its Builder, which derives year, month, day and weekday from a date. Sizes come from XML
 * attributes with dp/sp defaults, and the big circle radius is raised whenever text sizes or text
 * gaps change so that the four text lines fit.
 */
package net.veldanor.electricity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.veldanor.electricity.R;

/**
 * Needs at least MIN_OPERATION points: with fewer, onDraw returns without drawing and setDataList
 * refuses the list.
 */
public class CurveView extends View {
    //绘制所需的最少数据点数
    public static final int MIN_OPERATION = 3;
    private static final String TAG = CurveView.class.getSimpleName();
    /**
     * Points in left-to-right order; index i is drawn at x = mXBothSidesGap + i * mXBetweenGap.
     */
    private ArrayList<Data> mDataList;//数据
    /**
     * Pixels per unit of rest, rebuilt in each onDraw so the largest rest maps onto the usable
     * height.
     */
    private float mHeightScale;//高度系数,放大倍数

    /**
     * Index of the point that carries the bubble; setTouchIndex, setDataList and onScroll keep it
     * within 0..size-1.
     */
    private int mTouchIndex;//当前Touch的点

    //距离的初始化值，默认值以dp给出
    private float mRadiusBigCircle;//大圆半径
    private float mRadiusSmallCircle;//小圆半径
    private float mSideLengthTriangle;//正三角的边长
    /**
     * Caps the drawn height of the tallest point; the Float.MAX_VALUE default means the view's
     * free height is used.
     */
    private float mHeightBottomMax;//最大高度

    //字体大小初始化值，默认值以sp给出
    private float mTextSizeWeek;//星期字体的大小
    private float mTextSizeDate;//日期字体的大小
    private float mTextSizeRest;//余额字体的大小
    private float mTextSizeUnit;//单位字体的大小

    //颜色
    private int mTextColorWeek;
    private int mTextColorDate;
    private int mTextColorRest;
    private int mTextColorUnit;

    //间距
    private float mGapWeekDate;//星期和日期间隔
    private float mGapDateRest;//日期和当前使用量其间的距离
    private float mGapRestUnit;//单位与当前使用量之间的间隙
    private float mGapTriangleSmallCircle;//小圆与三角形的间隙
    private float mGapSmallCircleBottom;//小圆和下方的间隙

    //颜色信息
    private int mColorBigCircleTriangle;//水滴颜色
    private int mColorSmallCircle;//小圆
    private int mColorBottom;//下方的阴影
    private int mColorParent;//背景色(Activity背景色) 用来画描边的 要同步

    //BezierFill的点贝塞尔函数系数
    private float mRateBezierControl;//贝塞尔曲线控制系数 取值(0,0.5) 建议取值 (0.125,0.375)

    //画笔
    private Paint mPaint;

    //缓存的路径
    private Path mPathBottom;//bottom 路径
    private Path mPathWaterDrop;//water drop ，小水滴路径

    //抽象一些通用属性
    private float mXBothSidesGap;//两边的Gap
    /**
     * Both gaps are computed in onDraw; onScroll also reads mXBetweenGap to turn a drag distance
     * into index steps.
     */
    private float mXBetweenGap;//两个点之间

    //手势
    private GestureDetector mGestureDetector;

    public CurveView(Context context) {
        super(context);
        init(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 15sp at
     * scaledDensity 1.5 is 22.5, plus 0.5 gives 23.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    //xml的解析与自定义属性
    private void init(Context context, AttributeSet attrs) {
        // Any attribute not set in XML falls back to the dp/sp default beside it; every value is
        // read before recycle, because the TypedArray cannot be used after that call.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CurveView);
        mRadiusBigCircle = array.getDimension(R.styleable.CurveView_curve_radius_bigCircle, dip2px(context, 32));
        //32dp
        mRadiusSmallCircle = array.getDimension(R.styleable.CurveView_curve_radius_smallCircle, dip2px(context, 8));
        //8dp
        mSideLengthTriangle = array.getDimension(R.styleable.CurveView_curve_sideLength_triangle, dip2px(context, 10));
        //10dp
        mHeightBottomMax = array.getDimension(R.styleable.CurveView_curve_height_bottom_max, Float.MAX_VALUE);
        //MAX

        mTextSizeWeek = array.getDimension(R.styleable.CurveView_curve_textSize_week, sp2px(context, 12));//大小SP
        mTextSizeDate = array.getDimension(R.styleable.CurveView_curve_textSize_date, sp2px(context, 12));
        mTextSizeRest = array.getDimension(R.styleable.CurveView_curve_textSize_rest, sp2px(context, 15));
        mTextSizeUnit = array.getDimension(R.styleable.CurveView_curve_textSize_unit, sp2px(context, 12));
        mTextColorWeek = array.getColor(R.styleable.CurveView_curve_textColor_week, 0xffffffff);//颜色白色
        mTextColorDate = array.getColor(R.styleable.CurveView_curve_textColor_date, 0xffffffff);
        mTextColorRest = array.getColor(R.styleable.CurveView_curve_textColor_rest, 0xffffffff);
        mTextColorUnit = array.getColor(R.styleable.CurveView_curve_textColor_unit, 0xffffffff);
        mGapWeekDate = array.getDimension(R.styleable.CurveView_curve_gap_week_date, dip2px(context, 3));//间距dp
        mGapDateRest = array.getDimension(R.styleable.CurveView_curve_gap_date_rest, dip2px(context, 5));
        mGapRestUnit = array.getDimension(R.styleable.CurveView_curve_gap_rest_unit, dip2px(context, 3));
        mGapTriangleSmallCircle = array.getDimension(R.styleable.CurveView_curve_gap_triangle_smallCircle, dip2px(context, 5));
        mGapSmallCircleBottom = array.getDimension(R.styleable.CurveView_curve_gap_smallCircle_bottom, dip2px(context, 3));
        mColorBigCircleTriangle = array.getColor(R.styleable.CurveView_curve_color_bigCircle_triangle, 0xff46deea);//水滴颜色
        mColorSmallCircle = array.getColor(R.styleable.CurveView_curve_color_smallCircle, 0xff00c9da);//小圆
        mColorBottom = array.getColor(R.styleable.CurveView_curve_color_bottom, 0xff46deea);//bottom颜色
        mColorParent = array.getColor(R.styleable.CurveView_curve_color_parent, 0xffffffff);
        mRateBezierControl = array.getFloat(R.styleable.CurveView_curve_rate_bezier_control, 0.25f);//贝塞尔曲率参数
        array.recycle();

        // The paint must exist before correctRadiusBigCircle below, which measures text with it.
        mPaint = new Paint();

        //初始化path
        mPathBottom = new Path();
        mPathWaterDrop = new Path();
        //初始化gesture detector
        mGestureDetector = new GestureDetector(context, new CurveViewOnGestureListener());
        //默认第一个Touch
        mTouchIndex = 0;
        //调整Radius
        correctRadiusBigCircle();

        //初始化数据
        mDataList = new ArrayList<>();
        // In the layout editor preview, seven sample points are added so the chart has something
        // to show; at runtime the list starts empty and nothing is drawn until setDataList
        // supplies at least three points.
        if (isInEditMode()) {
            //Edit模式
            mDataList.add(new Data.Builder().setDate("20150326").setRest(150.7f).build());
            mDataList.add(new Data.Builder().setDate("20150327").setRest(130.8f).build());
            mDataList.add(new Data.Builder().setDate("20150328").setRest(130.7f).build());
            mDataList.add(new Data.Builder().setDate("20150329").setRest(100.8f).build());
            mDataList.add(new Data.Builder().setDate("20150330").setRest(200.4f).build());
            mDataList.add(new Data.Builder().setDate("20150331").setRest(50.4f).build());
            mDataList.add(new Data.Builder().setDate("20150401").setRest(10.5f).build());
        }
    }

    /**
     * Scale and gaps are set before drawing because all three draw methods read them; the fill
     * goes first so the marker and bubble stay on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.size() < MIN_OPERATION) {
            return;//BezierFill至少需要3个点
        }
        final int width = getWidth(), height = getHeight();
        //计算 mHeightScale
        mHeightScale = 0.0f;
        // Finds the largest rest; with the edit-mode sample points it is 200.4.
        for (Data data : mDataList) {
            if (mHeightScale < data.getRest()) {
                mHeightScale = data.getRest();
            }
        }
        // Free height for the tallest point: the view height minus the big circle diameter, the
        // triangle side, the triangle gap and the small circle radius, leaving room for the bubble
        // above it. E.g. height 600, radius 40, side 10, gap 5 and small radius 8 give 497.
        float max = height - mRadiusBigCircle * 2 - mSideLengthTriangle - mGapTriangleSmallCircle - mRadiusSmallCircle;
        // The attribute cap is used whenever it is not larger than the free height.
        if (!(mHeightBottomMax > max)) {
            max = mHeightBottomMax;
        }
        // With 497 px and a largest rest of 200.4, the scale is about 2.48, so that point is drawn
        // about 497 px above the bottom edge.
        mHeightScale = max / mHeightScale;
        //X轴对齐
        mXBothSidesGap = Math.max(mRadiusBigCircle, Math.max(mRadiusSmallCircle, mSideLengthTriangle));
        // Side margins take the widest of the three shapes so none is clipped at the edges; e.g.
        // width 720, margin 40 and seven points give (720 - 80) / 6 ≈ 106.7 px between points.
        mXBetweenGap = (width - mXBothSidesGap * 2) / (mDataList.size() - 1);

        drawBezierFill(canvas);
        drawSmallCircle(canvas);
        drawWaterDrop(canvas);
    }

    /**
     * Builds one closed path, a cubic Bézier through every point followed by straight edges down
     * to the bottom of the view, and fills it as a single shape.
     */
    private void drawBezierFill(Canvas canvas) {
        final int height = getHeight(), width = getWidth();
        // rewind clears the cached path but keeps its storage, so the same Path object is reused
        // on every frame.
        mPathBottom.rewind();//相当于create
        // controlX2/controlY2 hold the outgoing handle of the previous point; each segment's first
        // control point is built from it.
        float controlX2 = 0f;
        float controlY2 = 0f;
        //从左往右画
        for (int i = 0; i < mDataList.size(); i++) {
            // The first point only starts the path and resets the handles to zero; the last
            // segment uses the last point itself as its second control point, so that end has no
            // handle; inner points get a matching pair of handles.
            if (i == 0) {
                //rewrite control
                controlX2 = 0;
                controlY2 = 0;
                // Screen Y grows downward, so a point sits at height - rest * scale from the top.
                mPathBottom.moveTo(mXBothSidesGap, height - mDataList.get(i).getRest() * mHeightScale);
            } else if (i == mDataList.size() - 1) {
                //注意在onDraw方法的开头已经判断了数据量大于MIN_OPERATION。
                //即点数至少是3个，否则不画Splinef了
                //第N个
                mPathBottom.cubicTo(mXBothSidesGap + mXBetweenGap * (i - 1) + controlX2, height - mDataList.get(i - 1).getRest() * mHeightScale - controlY2, mXBothSidesGap + mXBetweenGap * i, height - mDataList.get(i).getRest() * mHeightScale, mXBothSidesGap + mXBetweenGap * i, height - mDataList.get(i).getRest() * mHeightScale);
            } else {
                //先确定Data
                final Data dataLeft = mDataList.get(i - 1);
                final Data dataThis = mDataList.get(i);
                final Data dataRight = mDataList.get(i + 1);
                //*****************************计算控制点 begin
                final float k = (dataRight.getRest() - dataLeft.getRest()) / (2 * mXBetweenGap);//此处的K并不是真正的K，上面有h/w的关系
                // Dividing by sqrt(1 + k*k) makes (controlX1, controlY1) a vector of length
                // mXBetweenGap * mRateBezierControl along direction (1, k); with gap 100, rate
                // 0.25 and k 0.1 it is about (24.88, 2.49).
                final float controlX1 = (float) (mXBetweenGap * mRateBezierControl / Math.sqrt(1.0f + k * k));//保证是正确的X
                // The vector is subtracted before point i for its incoming handle, with Y added
                // because screen Y points down, and added after it for the next segment. Both
                // handles therefore lie on one line, and the curve has no corner at the point.
                final float controlY1 = (float) (mXBetweenGap * k * mRateBezierControl / Math.sqrt(1.0f + k * k));//保证是正确的Y

                //*****************************计算控制点 end
                mPathBottom.cubicTo(mXBothSidesGap + mXBetweenGap * (i - 1) + controlX2, height - dataLeft.getRest() * mHeightScale - controlY2, mXBothSidesGap + mXBetweenGap * i - controlX1, height - dataThis.getRest() * mHeightScale + controlY1, mXBothSidesGap + mXBetweenGap * i, height - dataThis.getRest() * mHeightScale);
                //把右控制点更新给左控制点
                controlX2 = controlX1;
                controlY2 = controlY1;
            }
        }
        //Bottom

        mPathBottom.lineTo(width, height - mDataList.get(mDataList.size() - 1).getRest() * mHeightScale);
        // Closes the fill: from the last point out to the right edge at the same height, down to
        // the bottom corners, up the left edge to the first point's height and back to the first
        // point, so the flat margins beside the curve are filled too.
        mPathBottom.lineTo(width, height);
        mPathBottom.lineTo(0, height);
        mPathBottom.lineTo(0, height - mDataList.get(0).getRest() * mHeightScale);
        mPathBottom.lineTo(mXBothSidesGap, height - mDataList.get(0).getRest() * mHeightScale);

        //bottom restore `Paint
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);//实心以免出现描边
        mPaint.setColor(mColorBottom);

        canvas.drawPath(mPathBottom, mPaint);

    }

    /**
     * Marks the selected point with a stroke in the parent colour whose width is
     * mGapSmallCircleBottom, then draws the fill over it.
     */
    private void drawSmallCircle(Canvas canvas) {

        final float circleX = mXBothSidesGap + mXBetweenGap * mTouchIndex;
        final float circleY = getHeight() - mDataList.get(mTouchIndex).getRest() * mHeightScale;
        mPaint.reset();

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mGapSmallCircleBottom);
        mPaint.setColor(mColorParent);
        mPaint.setStyle(Paint.Style.STROKE);//描边
        // A stroke is centred on the circle's edge, so half its width lies outside the radius and
        // shows as a parent-coloured ring between the marker and the area fill; the fill drawn
        // next covers the inner half.
        canvas.drawCircle(circleX, circleY, mRadiusSmallCircle, mPaint);

        //绘制半径小的那个圆
        mPaint.setColor(mColorSmallCircle);
        mPaint.setStyle(Paint.Style.FILL);//实心以免出现描边

        canvas.drawCircle(circleX, circleY, mRadiusSmallCircle, mPaint);
    }

    /**
     * Draws the bubble over the selected point: a downward-pointing equilateral triangle, a big
     * circle resting on it, and four lines of text inside the circle.
     */
    private void drawWaterDrop(Canvas canvas) {
        final Data data = mDataList.get(mTouchIndex);

        final float cX = mXBothSidesGap + mXBetweenGap * mTouchIndex;
        // Lower tip of the triangle, placed mGapTriangleSmallCircle above the top of the small
        // circle.
        final float triangleY = getHeight() - data.getRest() * mHeightScale - mRadiusSmallCircle - mGapTriangleSmallCircle;

        mPaint.reset();
        mPaint.setAntiAlias(true);

        mPaint.setColor(mColorBigCircleTriangle);
        //画内圆与三角
        mPaint.setStyle(Paint.Style.FILL);//内容一般采用实心

        //文字居中
        mPaint.setTextAlign(Paint.Align.CENTER);

        //绘制三角形
        mPathWaterDrop.rewind();

        // The path starts at the lower tip; the other two corners lie one triangle height, side *
        // sqrt(3) / 2, higher; a side of 10 gives about 8.66 px.
        mPathWaterDrop.moveTo(cX, triangleY);//从底部开始画
        //右侧顶点
        mPathWaterDrop.lineTo(cX + mSideLengthTriangle / 2, (float) (triangleY - mSideLengthTriangle / 2 * Math.sqrt(3)));
        //左侧顶点
        mPathWaterDrop.lineTo(cX - mSideLengthTriangle / 2, (float) (triangleY - mSideLengthTriangle / 2 * Math.sqrt(3)));
        //回到底部
        mPathWaterDrop.lineTo(cX, triangleY);
        //最后drop the path
        canvas.drawPath(mPathWaterDrop, mPaint);

        //大圆
        final float cY = (float) (triangleY - mSideLengthTriangle / 2 * Math.sqrt(3) - Math.sqrt(mRadiusBigCircle * mRadiusBigCircle - mSideLengthTriangle * mSideLengthTriangle / 4));
        // cY places the centre so that the circle's chord of width mSideLengthTriangle lies on the
        // triangle's top edge, meaning the circle passes through both upper corners; the square
        // root needs mRadiusBigCircle to be at least half the side. Radius 40 and side 10 put the
        // centre about 39.69 px above that edge.
        canvas.drawCircle(cX, cY, mRadiusBigCircle, mPaint);

        //水滴内的文字：日期、星期、余额、单位
        mPaint.setColor(mTextColorDate);

        mPaint.setTextSize(mTextSizeDate);
        // Month and day are printed as stored; setDate(String) stores the month counting from 1.
        String strDate = "" + data.getMonth() + "月" + data.getDay() + "日";
        // The date baseline sits half of mGapDateRest above the circle centre and the rest value
        // half that gap below it, so these two lines straddle the centre.
        canvas.drawText(strDate, cX, cY - mGapDateRest / 2, mPaint);

        // The week line sits above the date by the date text height plus mGapWeekDate; it is
        // measured before the paint switches to the week size, so the date size is what counts
        // here.
        final float pY1 = cY - mGapDateRest / 2.0f - getTextHeight(mPaint) - mGapWeekDate;

        mPaint.setColor(mTextColorWeek);
        mPaint.setTextSize(mTextSizeWeek);
        canvas.drawText(data.getWeek().getText(), cX, pY1, mPaint);

        //余额
        mPaint.setColor(mTextColorRest);
        mPaint.setTextSize(mTextSizeRest);
        // The rest baseline lies one rest-size text height below that gap, because drawText places
        // text above its baseline.
        final float pY2 = mGapDateRest / 2.0f + cY + getTextHeight(mPaint);
        canvas.drawText(String.valueOf(data.getRest()), cX, pY2, mPaint);
        //单位
        mPaint.setColor(mTextColorUnit);
        mPaint.setTextSize(mTextSizeUnit);
        // The unit line follows the rest line by mGapRestUnit plus the unit text height.
        final float pY3 = pY2 + mGapRestUnit + getTextHeight(mPaint);
        canvas.drawText("kw-h", cX, pY3, mPaint);
    }

    /**
     * Measures with the paint's current text size, so callers set the size first; the result is
     * ceil(descent - ascent) plus 2 px, e.g. an extent of 15.4 gives 18.
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    /**
     * Raises mRadiusBigCircle so that the circle's diameter holds the four text lines, the three
     * gaps and 20dp of margin, and never lowers it. E.g. gaps of 11 px in total, text heights of
     * 67 px in total and a 20 px margin give 98 / 2 = 49, so a 32 px radius becomes 49.
     */
    private void correctRadiusBigCircle() {
        //调整半径的值，需要保证足够
        float height = 0.0f;
        height += mGapDateRest;
        height += mGapRestUnit;
        height += (mGapWeekDate);//三个间隔
        mPaint.setTextSize(mTextSizeDate);
        height += (getTextHeight(mPaint));

        mPaint.setTextSize(mTextSizeRest);
        height += (getTextHeight(mPaint));

        mPaint.setTextSize(mTextSizeUnit);
        height += (getTextHeight(mPaint));

        mPaint.setTextSize(mTextSizeWeek);
        height += (getTextHeight(mPaint));
        height += (dip2px(getContext(), 20));//余量
        height /= 2;//刚好是中间

        //得到的结果与当前的半径取其大
        if (mRadiusBigCircle < height) {
            mRadiusBigCircle = height;
        }
    }

    //辅助方法
    private int dip2px(Context context, float dpValue) {
        // Same rounding as sp2px but with density; 32dp at density 1.5 is 48, plus 0.5 gives 48.5,
        // which truncates to 48.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //拖动事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its return value becomes the view's, so an event
        // is consumed whenever the listener reports it handled.
        return mGestureDetector.onTouchEvent(event);
    }

    //手势监听
    private class CurveViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Selected index at the moment the finger went down; scrolling is measured from here
         * rather than summed step by step.
         */
        private int originTouchIndex;

        @Override
        public boolean onDown(MotionEvent e) {
            //记录一下Down时刻的index
            originTouchIndex = mTouchIndex;
            // Logs an analytics event through the Umeng MobclickAgent each time a press starts.
            MobclickAgent.onEvent(getContext(), "electricity_move_bubble");
            // Returning true claims the gesture, so the detector keeps delivering the scroll
            // events that follow.
            return true;
        }

        /**
         * Uses the total drag since the down event rather than distanceX: index = origin +
         * round(dx / mXBetweenGap). With gap 100, origin 2 and a 160 px drag to the right,
         * round(1.6) = 2 gives index 4; a drag to the left lowers the index.
         */
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent nowEvent, float distanceX, float distanceY) {
            //Direction
            int nowTouchIndex = originTouchIndex + Math.round((nowEvent.getX() - downEvent.getX()) / mXBetweenGap);
            // Clamps to the first and last point, so dragging past either end stays on it.
            if (nowTouchIndex < 0) {
                nowTouchIndex = 0;
            }
            if (nowTouchIndex >= mDataList.size()) {
                nowTouchIndex = mDataList.size() - 1;
            }

            //索引变化时重绘
            if (nowTouchIndex != mTouchIndex) {
                // Only a real index change triggers a redraw, so movement within one step draws
                // nothing new.
                mTouchIndex = nowTouchIndex;
                CurveView.this.invalidate();
                Log.v(TAG, "touch index=" + mTouchIndex);
            }
            return true;
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it show only at the next redraw.
     */
    public ArrayList<Data> getDataList() {
        return mDataList;
    }

    /**
     * Keeps the given list itself, so the caller's later changes affect the chart; a list shorter
     * than MIN_OPERATION is logged and ignored, leaving the old data in place.
     */
    public void setDataList(@NonNull ArrayList<Data> dataList) {
        if (dataList.size() < MIN_OPERATION) {
            Log.e(TAG, "The size of param dataList of method setDataList() is less than " + MIN_OPERATION + ",which is not allowed by CurveView.");
            Log.e(TAG, "Change data list failed.");
            return;//那么我就不接受你这个数据
        }
        mDataList = dataList;
        // A shorter list can leave the selection past its end, so it is moved to the last point.
        if (mTouchIndex >= mDataList.size()) {
            mTouchIndex = mDataList.size() - 1;
        }
        invalidate();
    }

    public int getTouchIndex() {
        return mTouchIndex;
    }

    /**
     * Clamps out-of-range values into 0..size-1 and logs them; it does not call invalidate, so the
     * new selection shows at the next draw.
     */
    public void setTouchIndex(int touchIndex) {
        if (touchIndex < 0) {
            //如果小于0取0(最小)
            Log.e(TAG, "The value of param touchIndex of method setTouchIndex() is smaller than 0");
            touchIndex = 0;
        }
        if (touchIndex >= mDataList.size()) {
            Log.e(TAG, "The value of param touchIndex of method setTouchIndex() is bigger than mDataList.size()-1");
            touchIndex = mDataList.size() - 1;
        }
        mTouchIndex = touchIndex;
    }

    public float getRadiusBigCircle() {
        return mRadiusBigCircle;
    }

    // 单位：PX
    public void setRadiusBigCirclePx(float radiusBigCircle) {
        // Any value is stored, then correctRadiusBigCircle may raise it again, so a radius below
        // what the text needs is not kept.
        if (mRadiusBigCircle != radiusBigCircle) {
            mRadiusBigCircle = radiusBigCircle;
            //矫正值，取大值
            correctRadiusBigCircle();
            invalidate();
        }
    }

    public float getRadiusSmallCircle() {
        return mRadiusSmallCircle;
    }

    // 单位：PX
    public void setRadiusSmallCirclePx(float radiusSmallCircle) {
        // Setters in this style redraw only when the value changes. The text-size setters and the
        // setters for the gaps between text lines also rerun correctRadiusBigCircle; this one and
        // the other shape, colour and rate setters do not.
        if (mRadiusSmallCircle != radiusSmallCircle) {
            mRadiusSmallCircle = radiusSmallCircle;
            invalidate();
        }
    }

    public float getSideLengthTriangle() {
        return mSideLengthTriangle;
    }

    // 单位：PX
    public void setSideLengthTrianglePx(float sideLengthTriangle) {
        if (mSideLengthTriangle != sideLengthTriangle) {
            mSideLengthTriangle = sideLengthTriangle;
            invalidate();
        }

    }

    public float getHeightBottomMax() {
        return mHeightBottomMax;
    }

    // 单位：PX
    public void setHeightBottomMaxPx(float heightBottomMax) {
        if (mHeightBottomMax != heightBottomMax) {
            mHeightBottomMax = heightBottomMax;
            invalidate();
        }

    }

    public float getTextSizeWeek() {
        return mTextSizeWeek;
    }

    // 单位：PX
    public void setTextSizeWeekPx(float textSizeWeek) {
        if (mTextSizeWeek != textSizeWeek) {
            mTextSizeWeek = textSizeWeek;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getTextSizeDate() {
        return mTextSizeDate;
    }

    // 单位：PX
    public void setTextSizeDatePx(float textSizeDate) {
        if (mTextSizeDate != textSizeDate) {
            mTextSizeDate = textSizeDate;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getTextSizeRest() {
        return mTextSizeRest;
    }

    // 单位：PX
    public void setTextSizeRestPx(float textSizeRest) {
        if (mTextSizeRest != textSizeRest) {
            mTextSizeRest = textSizeRest;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getTextSizeUnit() {
        return mTextSizeUnit;
    }

    // 单位：PX
    public void setTextSizeUnitPx(float textSizeUnit) {
        if (mTextSizeUnit != textSizeUnit) {
            mTextSizeUnit = textSizeUnit;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public int getTextColorWeek() {
        return mTextColorWeek;
    }

    public void setTextColorWeek(int textColorWeek) {
        if (mTextColorWeek != textColorWeek) {
            mTextColorWeek = textColorWeek;
            invalidate();
        }

    }

    public int getTextColorDate() {
        return mTextColorDate;
    }

    public void setTextColorDate(int textColorDate) {
        if (mTextColorDate != textColorDate) {
            mTextColorDate = textColorDate;
            invalidate();
        }

    }

    public int getTextColorRest() {
        return mTextColorRest;
    }

    public void setTextColorRest(int textColorRest) {
        if (mTextColorRest != textColorRest) {
            mTextColorRest = textColorRest;
            invalidate();
        }

    }

    public int getTextColorUnit() {
        return mTextColorUnit;
    }

    public void setTextColorUnit(int textColorUnit) {
        if (mTextColorUnit != textColorUnit) {
            mTextColorUnit = textColorUnit;
            invalidate();
        }

    }

    public float getGapWeekDate() {
        return mGapWeekDate;
    }

    // 单位：PX
    public void setGapWeekDatePx(float gapWeekDate) {
        // Each of the three gaps between the bubble's text lines changes the space the text needs,
        // hence the radius check.
        if (mGapWeekDate != gapWeekDate) {
            mGapWeekDate = gapWeekDate;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getGapDateRest() {
        return mGapDateRest;
    }

    // 单位：PX
    public void setGapDateRestPx(float gapDateRest) {
        if (mGapDateRest != gapDateRest) {
            mGapDateRest = gapDateRest;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getGapRestUnit() {
        return mGapRestUnit;
    }

    // 单位：PX
    public void setGapRestUnitPx(float gapRestUnit) {
        if (mGapRestUnit != gapRestUnit) {
            mGapRestUnit = gapRestUnit;
            correctRadiusBigCircle();
            invalidate();
        }

    }

    public float getGapTriangleSmallCircle() {
        return mGapTriangleSmallCircle;
    }

    // 单位：PX
    public void setGapTriangleSmallCirclePx(float gapTriangleSmallCircle) {
        if (mGapTriangleSmallCircle != gapTriangleSmallCircle) {
            mGapTriangleSmallCircle = gapTriangleSmallCircle;
            invalidate();
        }

    }

    public float getGapSmallCircleBottom() {
        return mGapSmallCircleBottom;
    }

    // 单位：PX
    public void setGapSmallCircleBottomPx(float gapSmallCircleBottom) {
        // This value is also the ring's stroke width in drawSmallCircle.
        if (mGapSmallCircleBottom != gapSmallCircleBottom) {
            mGapSmallCircleBottom = gapSmallCircleBottom;
            invalidate();
        }

    }

    public int getColorBigCircleTriangle() {
        return mColorBigCircleTriangle;
    }

    public void setColorBigCircleTriangle(int colorBigCircleTriangle) {
        if (mColorBigCircleTriangle != colorBigCircleTriangle) {
            mColorBigCircleTriangle = colorBigCircleTriangle;
            invalidate();
        }
    }

    public int getColorSmallCircle() {
        return mColorSmallCircle;
    }

    public void setColorSmallCircle(int colorSmallCircle) {
        if (mColorSmallCircle != colorSmallCircle) {
            mColorSmallCircle = colorSmallCircle;
            invalidate();
        }

    }

    public int getColorBottom() {
        return mColorBottom;
    }

    public void setColorBottom(int colorBottom) {
        if (mColorBottom != colorBottom) {
            mColorBottom = colorBottom;
            invalidate();
        }
    }

    public int getColorParent() {
        return mColorParent;
    }

    /**
     * Used only as the ring colour around the marker in drawSmallCircle.
     */
    public void setColorParent(int colorParent) {
        if (mColorParent != colorParent) {
            mColorParent = colorParent;
            invalidate();
        }

    }

    public float getRateBezierControl() {
        return mRateBezierControl;
    }

    /**
     * Not range-checked; the value scales the handle length in drawBezierFill, so 0 gives straight
     * segments between points and larger values bend the curve further.
     */
    public void setRateBezierControl(float rateBezierControl) {
        if (mRateBezierControl != rateBezierControl) {
            mRateBezierControl = rateBezierControl;
            invalidate();
        }
    }

    /**
     * One chart point: a date split into year, month, day and weekday, plus the rest value; it is
     * built through Builder and has no setters.
     */
    public static class Data {

        //一周的时间
        public static final String TEXT_MONDAY = "星期一";
        public static final String TEXT_TUESDAY = "星期二";
        public static final String TEXT_WEDNESDAY = "星期三";
        public static final String TEXT_THURSDAY = "星期四";
        public static final String TEXT_FRIDAY = "星期五";
        public static final String TEXT_SATURDAY = "星期六";
        public static final String TEXT_SUNDAY = "星期日";

        /**
         * Indices run from 0 for Sunday to 6 for Saturday, matching Calendar.DAY_OF_WEEK minus one
         * as computed in Builder.
         */
        public enum Week {
            Sunday(TEXT_SUNDAY, 0),
            Monday(TEXT_MONDAY, 1),
            Tuesday(TEXT_TUESDAY, 2),
            Wednesday(TEXT_WEDNESDAY, 3),
            Thursday(TEXT_THURSDAY, 4),
            Friday(TEXT_FRIDAY, 5),
            Saturday(TEXT_SATURDAY, 6);

            private String text;
            private int index;//注意星期日是0，而不是7

            Week(String text, int index) {
                this.text = text;
                this.index = index;
            }

            /**
             * Linear search over the seven constants; returns null for any index outside 0..6.
             */
            public static Week getWeekByIndex(int index) {
                for (Week week : Week.values()) {
                    if (week.getIndex() == index) {
                        return week;
                    }
                }
                return null;
            }

            /**
             * Gives the same labels as the constants' text; an index outside 0..6 is logged and
             * gets the Sunday label.
             */
            public static String getTextByIndex(int index) {
                //星期天是 0
                String result;
                switch (index) {
                    case 0:
                        result = TEXT_SUNDAY;
                        break;
                    case 1:
                        result = TEXT_MONDAY;
                        break;
                    case 2:
                        result = TEXT_TUESDAY;
                        break;
                    case 3:
                        result = TEXT_WEDNESDAY;
                        break;
                    case 4:
                        result = TEXT_THURSDAY;
                        break;
                    case 5:
                        result = TEXT_FRIDAY;
                        break;
                    case 6:
                        result = TEXT_SATURDAY;
                        break;
                    default:
                        Log.e(Week.class.getName(), "getTextByIndex(int index), index>6 || index<0.");
                        result = TEXT_SUNDAY;//default
                        break;
                }
                return result;
            }

            public String getText() {
                return text;
            }

            public int getIndex() {
                return index;
            }
        }

        //属性
        private Week week;
        private int year;
        private int month;
        private int day;
        private float rest;

        /**
         * Turns the builder's weekday index into the enum; an index outside 0..6 leaves week null,
         * and drawWaterDrop calls getWeek().getText() on the selected point.
         */
        public Data(Builder builder) {
            week = Week.getWeekByIndex(builder.week);
            year = builder.year;
            month = builder.month;
            day = builder.day;
            rest = builder.rest;
        }

        //get
        public Week getWeek() {
            return week;
        }

        //注意我们没有set
        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public float getRest() {
            return rest;
        }

        public static class Builder {
            /**
             * Weekday index 0..6 set by either setDate; it stays 0 when no date is set.
             */
            private int week;//week cache
            /**
             * Date and rest stay zero when their setters are not called.
             */
            private int year = 0;
            private int month = 0;
            private int day = 0;
            private float rest = 0.0f;

            public Builder setRest(float rest) {
                this.rest = rest;
                return this;
            }

            /**
             * The month goes to Calendar.set unchanged, where 0 means January.
             */
            public Builder setDate(int year, int month, int day) {
                this.year = year;
                this.month = month;
                this.day = day;
                week = dateForWeek(year, month, day);//这是Calendar里求出来的大小为7的星期。
                return this;
            }

            //注意Calendar的月份是从0开始的
            public static int dateForWeek(int year, int month, int day) {

                // getInstance starts from the current time, so only the date fields are replaced
                // before the weekday is read.
                Calendar calendar = Calendar.getInstance();

                calendar.set(year, month, day);
                // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives the Week
                // index.
                return calendar.get(Calendar.DAY_OF_WEEK) - 1;
            }

            /**
             * Tries the dashed pattern first and falls back to the compact one; if both fail it
             * prints the stack trace and returns 0, the Sunday index.
             */
            public static int dateForWeek(String pTime) {

                //支持 yyyy-MM-dd 与 yyyyMMdd 两种格式
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Date date = null;
                try {
                    date = format.parse(pTime);
                } catch (ParseException e) {
                    format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                    try {
                        date = format.parse(pTime);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        return 0;
                    }
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar.get(Calendar.DAY_OF_WEEK) - 1;
            }

            /**
             * Same two-pattern parse as dateForWeek(String); when both patterns fail it returns
             * the result of setDate(1, 1, 1) instead.
             */
            public Builder setDate(String pTime) {
                //支持 yyyy-MM-dd 与 yyyyMMdd 两种格式
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Date date = null;
                try {
                    date = format.parse(pTime);
                } catch (ParseException e) {
                    format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                    try {
                        date = format.parse(pTime);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        return this.setDate(1, 1, 1);
                    }

                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so one is added; a March date is stored as 3,
                // which drawWaterDrop then prints.
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                return this;
            }

            /**
             * Each call makes a new Data from the builder's current fields, so one builder can
             * produce several points.
             */
            public Data build() {
                return new Data(this);
            }
        }
    }
}
