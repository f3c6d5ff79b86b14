/*
 * Names the periods whose text is sent as the period query parameter; getTextList returns those
 * texts in declaration order.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public enum Period {

    // 一个参数：text
    AM("AM"), PM("PM"), NIG("NIG"), WHOLE("WHOLE"), ALL("ALL");

    private String text;

    private Period(String text) {
        this.text = text;
    }

    public static @NonNull ArrayList<String> getTextList() {
        ArrayList<String> result = new ArrayList<>();
        for (Period period : values()) {
            result.add(period.getText());
        }
        return result;
    }

    /**
     * Uses the hour in the device's default time zone: 0 to 11 gives AM, 12 to 17 gives PM, and 18
     * to 23 gives NIG. For example, 17:59 is PM and 18:00 is NIG; WHOLE and ALL are never
     * returned.
     */
    public static @NonNull Period getCurrentPeriod() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date(System.currentTimeMillis()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour < 12 ? AM : (hour < 18 ? PM : NIG);
    }

    public @NonNull String getText() {
        return text;
    }

}
