package net.veldanor.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DensityUtil {
    /**
     * according to the resolution of the phone,
     * turn px value (for instance, the value gotten in the designing program)
     * to dip value, in order to make sure that
     * the layout looks the same as the designing program.
     *
     * @param context the context necessary to get resources.
     * @param pxValue the no-dpi value in pixel format
     * @return the dip (or dp) value.
     */
    public static float px2dip(@NonNull Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // A float result needs no rounding offset. With density 2.0, 30px gives 15.
        return pxValue / scale;
    }

    /**
     * turn dip(or dp) value to px value according to the resolution.
     *
     * @param context  the context necessary to get resources.
     * @param dipValue the dip (or dp) value.
     * @return the px value. NOTE: NOT an int value.
     */
    public static float dip2px(@NonNull Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // With density 3.0, 10dip gives 30.
        return dipValue * scale;
    }

    /**
     * px value to sp value.
     *
     * @param context the context necessary to get resources.
     * @param pxValue the px value.
     * @return sp value.
     */
    public static float px2sp(@NonNull Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    /**
     * sp value to px value, according to the resolution.
     *
     * @param context the context necessary to get resources.
     * @param spValue the sp value.
     * @return the px value.
     */
    public static float sp2px(@NonNull Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

    /**
     * dip(dp) value to sp value.
     *
     * @param context  the context necessary to get resources.
     * @param dipValue the dip(dp) value.
     * @return the sp value.
     */
    public static float dip2sp(@NonNull Context context, float dipValue) {
        // Goes through px; neither step rounds, so the result is the direct value.
        return px2sp(context, dip2px(context, dipValue));
    }

    /**
     * turn sp value to dip (dp) value.
     *
     * @param context the context necessary to get resources.
     * @param spValue the sp value.
     * @return the dip (dp) value.
     */
    public static float sp2dip(@NonNull Context context, float spValue) {
        return px2dip(context, sp2px(context, spValue));
    }

    public static int getDialogW(Context aty) {
        // The dialog width is the screen width less a fixed 100 px on any density, and it may be
        // negative on a very narrow display.
        return aty.getResources().getDisplayMetrics().widthPixels - 100;
    }

    public static int getScreenW(Context aty) {
        return aty.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context aty) {
        return aty.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns 0 when the text has no px, dp, dip or sp unit at the end, such as "12" or "12 px"
     * with a space. The px check must come first so that a plain px value comes back unchanged.
     */
    public static float getPx(@NonNull Context context, @NonNull String expression) {
        //获得px，dip，sp关键字左边的数字
        float raw = getRawExpressionValue(expression);
        //对expression的内容进行匹配
        Pattern p = Pattern.compile("^-?\\d*\\.?\\d*px$");
        Matcher m = p.matcher(expression);
        if (m.matches()) {
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*(dp|dip)$");
        m = p.matcher(expression);
        if (m.matches()) {
            raw = dip2px(context, raw);
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*sp$");
        m = p.matcher(expression);
        if (m.matches()) {
            raw = sp2px(context, raw);
            return raw;
        }
        return 0;
    }

    /**
     * Same rules as getPx: an unknown unit gives 0, and a dp or dip value comes back as parsed.
     */
    public static float getDip(@NonNull Context context, @NonNull String expression) {
        //获得px，dip，sp关键字左边的数字
        float raw = getRawExpressionValue(expression);
        //对expression的内容进行匹配
        Pattern p = Pattern.compile("^-?\\d*\\.?\\d*px$");
        Matcher m = p.matcher(expression);
        if (m.matches()) {
            raw = px2dip(context, raw);
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*(dp|dip)$");
        m = p.matcher(expression);
        if (m.matches()) {
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*sp$");
        m = p.matcher(expression);
        if (m.matches()) {
            raw = sp2dip(context, raw);
            return raw;
        }
        return 0;
    }

    /**
     * Same rules as getPx: an unknown unit gives 0, and an sp value comes back as parsed.
     */
    public static float getSp(@NonNull Context context, @NonNull String expression) {
        //获得px，dip，sp关键字左边的数字
        float raw = getRawExpressionValue(expression);
        //对expression的内容进行匹配
        Pattern p = Pattern.compile("^-?\\d*\\.?\\d*px$");
        Matcher m = p.matcher(expression);
        if (m.matches()) {
            raw = px2sp(context, raw);
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*(dp|dip)$");
        m = p.matcher(expression);
        if (m.matches()) {
            raw = dip2sp(context, raw);
            return raw;
        }
        p = Pattern.compile("^-?\\d*\\.?\\d*sp$");
        m = p.matcher(expression);
        if (m.matches()) {
            return raw;
        }
        return 0;
    }

    public static float getRawExpressionValue(@NonNull String expression) {
        // Group 1 takes a leading number with digits before any point, as in "-12.5px"; group 2
        // takes one that starts with the point, as in ".5sp". Only a match at the start counts, so
        // "px12" yields 0.
        Pattern p = Pattern.compile("(^-?\\d+\\.?\\d*)|(^-?\\.\\d+)");
        Matcher m = p.matcher(expression);
        float result = 0;
        try {
            // 查找expression开头的数字
            if (m.find()) {
                // The loop stops before groupCount, so it reads group 0 (the whole match) and
                // group 1 but never group 2; the last non-null group parsed sets the result.
                for (int i = 0; i < m.groupCount(); i++) {
                    try {
                        String group = m.group(i);
                        // a group of the unmatched alternative is null
                        if (group != null) {
                            result = Float.parseFloat(group);
                        }
                    } catch (IllegalStateException illegalStateException) {
                        ;
                    }
                }
            }
        } catch (IllegalStateException illegalStateException) {
            Logger.debug(expression + " can not be gotten raw number value.");
        } catch (NumberFormatException formatException) {
            // Only the parse can throw this, and it comes after find succeeded, so m.group() is
            // defined here.
            Logger.debug(m.group() + " can not parsed to float");
        }
        return result;
    }
}
