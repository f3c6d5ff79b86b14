package net.veldanor.common.utils;

import android.icu.util.ChineseCalendar;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the Chinese lunar calendar and the solar (Gregorian) one.
 */
public class CalendarUtil {
    /**
     * The Chinese calendar's extended year is the Gregorian year of the same new year plus this.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /**
     * @param lunarDate yyyyMMdd of the lunar date, e.g. "20160101" for the new year of 2016
     * @param leapMonth whether the month is the leap month of that number
     * @return the solar date as yyyyMMdd, e.g. "20160208"; the new moons are ICU's reckoning,
     * which may differ by a day from the published calendar when one falls near midnight
     */
    public static String lunarToSolar(String lunarDate, boolean leapMonth) {
        // Below API 24 callers get an exception, not a fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new UnsupportedOperationException("the Chinese calendar needs API 24");
        }
        ChineseCalendar lunar = new ChineseCalendar();
        // Clearing zeroes the time fields, so the result is midnight of the solar day.
        lunar.clear();
        // The input needs eight digits. A shorter string throws StringIndexOutOfBoundsException,
        // and non-digits throw NumberFormatException. For 2016: 2016 + 2637 = 4653.
        lunar.set(ChineseCalendar.EXTENDED_YEAR, Integer.parseInt(lunarDate.substring(0, 4)) + EXTENDED_YEAR_OFFSET);
        // MONTH counts from 0, so "01" becomes 0.
        lunar.set(ChineseCalendar.MONTH, Integer.parseInt(lunarDate.substring(4, 6)) - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, leapMonth ? 1 : 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, Integer.parseInt(lunarDate.substring(6, 8)));
        // The calendar and the formatter both use the default time zone, so the date does not
        // shift.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(lunar.getTimeInMillis()));
    }
}
