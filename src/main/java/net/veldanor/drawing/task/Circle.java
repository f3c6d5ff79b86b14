/*
 * Draws a filled circle, arc or wedge onto a DrawingView's canvas, with an optional stroked ring,
 * using settings read from a JSON object. TaskFactory calls onCreate on a registered instance.
 * onCreate fills a fresh Circle from the JSON keys named by each public field's SerializedName,
 * and keeps the defaults where a key is missing or unreadable. onDraw turns the fractional center
 * into pixels from the host's current size, paints the fill, then paints the ring over the same
 * bounds. The Paint and RectF are reused across draws.
 */
package net.veldanor.drawing.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import net.veldanor.drawing.DrawingView;
import net.veldanor.utils.DensityUtil;
import net.veldanor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Circle extends Task {
    /**
     * Center as a fraction of host width and height; 0.5 for both puts it in the middle.
     */
    @SerializedName("x")
    @FloatRange(from = 0, to = 1)
    public float x = 0.5f;
    @SerializedName("y")
    @FloatRange(from = 0, to = 1)
    public float y = 0.5f;
    /**
     * Radius in pixels at draw time; onCreate passes JSON values through DensityUtil before
     * storing them.
     */
    @SerializedName("radius")
    @FloatRange(from = 0, to = Float.MAX_VALUE)
    public float radius = 50f;
    @SerializedName("color")
    public int color = 0xFF0000FF;
    /**
     * Angles in degrees, passed straight to Canvas.drawArc: 0 points right and positive sweeps run
     * clockwise, so a sweep of 360 draws a full circle.
     */
    @SerializedName("start_angle")
    public float startAngle = 0f;
    @SerializedName("sweep_angle")
    public float sweepAngle = 360f;
    /**
     * Ring stroke width in pixels; 0 or less makes onDraw skip the ring.
     */
    @SerializedName("annulus_width")
    @FloatRange(from = 0, to = Float.MAX_VALUE)
    public float annulusWidth = 0;
    @SerializedName("annulus_color")
    public int annulusColor = 0xFFFF0000;
    /**
     * When true with a partial sweep, the arc closes through the center and forms a wedge instead
     * of closing along a chord.
     */
    @SerializedName("use_center")
    public boolean useCenter = false;
    /**
     * Ordinal into Paint.Cap.values(): 0 is BUTT, 1 is ROUND, 2 is SQUARE.
     */
    @SerializedName("annulus_cap")
    @IntRange(from = 0, to = 2)
    public int annulusCap = Paint.Cap.BUTT.ordinal();
    private Paint paint = new Paint();
    private RectF rectF = new RectF();

    @Override
    public void onDraw(@NonNull DrawingView host, @NonNull Canvas canvas) {
        // reset() clears settings left by the previous draw, such as the STROKE style and stroke
        // width.
        paint.reset();
        paint.setAntiAlias(true);
        // Example: a 1080x1920 host with x=0.5, y=0.25 and radius 50 gives center (540, 480) and
        // bounds 490..590 by 430..530.
        float centerX = host.getWidth() * x;
        float centerY = host.getHeight() * y;
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The fill is drawn first so that the ring stroke paints over its edge.
        canvas.drawArc(rectF, startAngle, sweepAngle, useCenter, paint);
        if (annulusWidth > 0) {
            paint.setColor(annulusColor);
            // The stroke is centered on the oval outline, so half of annulusWidth lies outside the
            // radius.
            paint.setStrokeWidth(annulusWidth);
            // Indexing needs annulusCap in 0..2; onCreate only stores values in that range.
            paint.setStrokeCap(Paint.Cap.values()[annulusCap]);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(rectF, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @NonNull
    @Override
    public String getSerializedName() {
        return "circle";
    }

    @Override
    Task onCreate(@NonNull Context context, @NonNull JSONObject json) {
        // A new instance is built so that the prototype TaskFactory holds is never changed.
        Circle circle = new Circle();
        // getFields returns public fields only. Each branch below matches one Java field name and
        // reads the JSON key from that field's annotation, so the order of iteration does not
        // matter.
        Field[] fields = Circle.class.getFields();
        for (Field field : fields) {
            SerializedName annotation = field.getAnnotation(SerializedName.class);
            if (annotation == null) continue; //如果不是需要开发者输入的属性，则跳过
            String key = annotation.value();

            if (field.getName().equals("x")) {
                try {
                    // A missing key or a non-numeric value throws JSONException, which is logged
                    // and leaves the default in place.
                    circle.x = (float) json.getDouble(key);
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("y")) {
                try {
                    circle.y = (float) json.getDouble(key);
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("radius")) {
                float radius = circle.radius;
                try {
                    // A numeric value goes through DensityUtil.dip2px. If that fails, the value is
                    // read as a string and passed to DensityUtil.getPx. If both fail, the default
                    // of 50 stays.
                    radius = DensityUtil.dip2px(context, (float) json.getDouble(key));
                } catch (JSONException e) {
                    try {
                        radius = DensityUtil.getPx(context, json.getString(key));
                    } catch (JSONException e1) {
                        Logger.debug("", e1);
                    }
                }
                circle.radius = radius;
            }
            if (field.getName().equals("color")) {
                try {
                    // Expects a string that Color.parseColor accepts, such as "#RRGGBB" or
                    // "#AARRGGBB".
                    circle.color = Color.parseColor(json.getString(key));
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("startAngle")) {
                try {
                    circle.startAngle = (float) json.getDouble(key);
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("sweepAngle")) {
                try {
                    circle.sweepAngle = (float) json.getDouble(key);
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("annulusWidth")) {
                float annulusWidth = circle.annulusWidth;
                try {
                    // Uses the same number-then-string fallback as radius; if both fail, the
                    // default of 0 keeps the ring off.
                    annulusWidth = DensityUtil.dip2px(context, (float) json.getDouble(key));
                } catch (JSONException e) {
                    try {
                        annulusWidth = DensityUtil.getPx(context, json.getString(key));
                    } catch (JSONException e1) {
                        Logger.debug("", e1);
                    }
                }
                circle.annulusWidth = annulusWidth;
            }
            if (field.getName().equals("annulusColor")) {
                try {
                    circle.annulusColor = Color.parseColor(json.getString(key));
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("useCenter")) {
                try {
                    // getBoolean also accepts the strings "true" and "false".
                    circle.useCenter = json.getBoolean(key);
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
            if (field.getName().equals("annulusCap")) {
                try {
                    // A cap outside 0..2 names no Paint.Cap and keeps the default, as an unreadable one does.
                    int annulusCap = json.getInt(key);
                    if (annulusCap >= 0 && annulusCap < Paint.Cap.values().length) {
                        circle.annulusCap = annulusCap;
                    }
                } catch (JSONException e) {
                    Logger.debug("", e);
                }
            }
        }
        return circle;
    }
}
