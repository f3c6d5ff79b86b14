/*
 * Works out which term the current date falls in, either as an enum value or as a query string
 * made of a two-digit year plus a term code. Both methods decide the same way. September to
 * December is autumn. Earlier dates that come before the solar date of this year's lunar new year
 * still belong to the previous year's autumn. Everything else is spring.
 */
package net.veldanor.syllabus.query;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.veldanor.common.utils.CalendarUtil;

public enum Term {
    SPRING("01"),
    AUTUMN("02");

    private String string;

    Term(String string) {
        this.string = string;
    }

    /**
     * Returns the two-character term code that follows the year in a query string.
     */
    public String getQueryString() {
        return string;
    }

    /**
     * From September on it is autumn. Before that, dates before the solar
     * date of this year's lunar new year still count as the previous autumn term; the rest of the
     * year, or any parsing error, gives SPRING.
     */
    public static Term getCurrentTerm() {
        try {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (calendar.get(Calendar.MONTH) >= Calendar.SEPTEMBER) {
                return AUTUMN;
            } else {
                String lunarNewYear = CalendarUtil.lunarToSolar(
                        calendar.get(Calendar.YEAR) + "0101", false);
                // Parsing gives local midnight of the lunar new year day, so that whole day
                // already counts as spring.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (System.currentTimeMillis() < simpleDateFormat.parse(lunarNewYear).getTime()) {
                    return AUTUMN;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SPRING;
    }

    /**
     * The result is year % 100 followed by the term code, using the previous year for an autumn
     * that runs past New Year. E.g. October 2016 gives "1602", a January 2016 date before the
     * lunar new year gives "1502", and a later spring date gives "1601".
     */
    public static String getCurrentFullQueryString() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(System.currentTimeMillis());
        try {
            if (calendar.get(Calendar.MONTH) >= Calendar.SEPTEMBER) {
                return (calendar.get(Calendar.YEAR) % 100) + AUTUMN.getQueryString();
            } else {
                String lunarNewYear = CalendarUtil.lunarToSolar(
                        calendar.get(Calendar.YEAR) + "0101", false);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (System.currentTimeMillis() < simpleDateFormat.parse(lunarNewYear).getTime()) {
                    return (calendar.get(Calendar.YEAR) - 1) % 100 + AUTUMN.getQueryString();
                }
            }
        } catch (Exception e) {
            // Any failure in the lunar conversion or the parse falls through to the spring result
            // below.
            e.printStackTrace();
        }
        return (calendar.get(Calendar.YEAR) % 100) + SPRING.getQueryString();
    }
}
