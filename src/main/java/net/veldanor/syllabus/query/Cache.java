/*
 * Static helpers over one private SharedPreferences file: the last timetable and the last edited
 * course entry stored as Gson JSON, a show-all-courses flag, the chosen college, major and class
 * names, and a one-time hub introduction flag. It also works out the current teaching week from a
 * start date fixed in code. Getters return null or a default when a key was never written, and
 * every write goes through apply, which saves to disk in the background.
 */
package net.veldanor.syllabus.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

public class Cache {

    private static final String FILE_NAME = "syllabus_cache";

    private static final String KEY_LAST_COURSE_FORMATTED_BEAN = "last_bean";
    private static final String KEY_LAST_COURSE_FORMATTED_BEAN_DATA = "last_data_v2";
    private static final String KEY_DISPLAY_ALL_COURSE = "display_all_course";

    private static final String PULL_COLLEGE = "pull_college", PULL_MAJOR = "pull_major", PULL_CLASS = "pull_class";
    private static final String HUB_INTRODUCE = "hub_introduce";

    @Nullable
    public static CourseBeanFormatted getLastCourseBeanFormatted(@NonNull Context context) {
        // Returns null when nothing was saved; otherwise each call parses the JSON into a new
        // object.
        String json = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_COURSE_FORMATTED_BEAN, null);
        if (json != null)
            return new Gson().fromJson(json, CourseBeanFormatted.class);
        else return null;
    }

    public static void putLastCourseBeanFormatted(@NonNull Context context, @Nullable CourseBeanFormatted bean) {
        // A null bean is ignored, so the previous value stays; this method cannot clear it.
        if (bean != null)
            context
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_LAST_COURSE_FORMATTED_BEAN, new Gson().toJson(bean))
                    .apply();
    }

    @Nullable
    public static CourseBeanFormatted.Data getLastModifyCourseBeanFormattedData(@NonNull Context context) {
        String json = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_COURSE_FORMATTED_BEAN_DATA, null);

        if (json != null)
            return new Gson().fromJson(json, CourseBeanFormatted.Data.class);
        else return null;
    }

    /**
     * Putting null for a key in a SharedPreferences editor removes it, so
     * getLastModifyCourseBeanFormattedData returns null afterwards.
     */
    public static void clearLastCourseBeanFormattedData(@NonNull Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_COURSE_FORMATTED_BEAN_DATA, null)
                .apply();
    }

    public static void putLastCourseBeanFormattedData(@NonNull Context context, @Nullable CourseBeanFormatted.Data data) {
        if (data != null)
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_LAST_COURSE_FORMATTED_BEAN_DATA, new Gson().toJson(data))
                    .apply();

    }

    /**
     * Week 1 is the seven days from the fixed start, and each whole week elapsed adds one. For a
     * time 10 days after the start, 10 / 7 = 1 gives week 2; adding one day of addMillis gives 11
     * days and still week 2.
     */
    public static int getCurrentWeek(long addMillis) {

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(2016, Calendar.FEBRUARY, 22);
        long start = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        return (int) ((now + addMillis - start) / DateUtils.WEEK_IN_MILLIS) + 1;
    }

    /**
     * No offset, so this is the week containing the present moment.
     */
    public static int getCurrentWeek() {
        return getCurrentWeek(0);
    }

    public static boolean isNeedDisplayAllCourse(@NonNull Context context) {
        // Defaults to false until setNeedDisplayAllCourse is called.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_DISPLAY_ALL_COURSE, false);
    }

    public static void setNeedDisplayAllCourse(@NonNull Context context, boolean b) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_DISPLAY_ALL_COURSE, b).apply();
    }

    /**
     * A null college goes through putString, which removes the stored name.
     */
    public static void putCollegeName(@NonNull Context context, @Nullable String college) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PULL_COLLEGE, college)
                .apply();
    }

    public static void putMajorName(@NonNull Context context, @Nullable String major) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PULL_MAJOR, major)
                .apply();
    }

    public static void putClassName(@NonNull Context context, @NonNull String clazz) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PULL_CLASS, clazz)
                .apply();
    }

    public static String getCollegeName(@NonNull Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(PULL_COLLEGE, null);
    }

    public static String getMajorName(@NonNull Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(PULL_MAJOR, null);
    }

    public static String getClassName(@NonNull Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(PULL_CLASS, null);
    }

    /**
     * Returns true only the first time it is called for this preference file and records false in
     * the same step, so calling it just to check uses up the first-use answer.
     */
    public static boolean isFirstUseHub(@NonNull Context context){
        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        boolean b=preferences.getBoolean(HUB_INTRODUCE,true);
        if (b) preferences.edit().putBoolean(HUB_INTRODUCE,false).apply();
        return b;
    }
}
