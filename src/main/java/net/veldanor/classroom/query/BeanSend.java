/*
 * Describes one request to the classroom server and can only be created through Builder, which
 * checks that a date, a building and either a period or a room id were given. The constructor
 * turns the one-based date into a yyyy-MM-dd string, and the class has no setters.
 * Query.queryPeriod and queryRoom choose their path with checkForPeriod and checkForRoom, read the
 * text getters to fill the query parameters, and pass the same object to every Callback method.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BeanSend {

    /**
     * 标识符
     */
    private int id;

    /**
     * 年月日，例如 2014-11-08
     */
    private String formattedDate;

    /**
     * 教学楼
     */
    private Building building;

    /**
     * AM,PM,NIG
     */
    private Period period;

    /**
     * 如果查询的数据是单个房间的，其值需要设定
     */
    private String roomId;

    /**
     * 是否强制刷新不采用缓存
     */
    private boolean flushCache;

    /**
     * GregorianCalendar counts months from zero, hence the minus one: 2014, 11, 8 becomes (2014,
     * 10, 8) and formats as 2014-11-08. The calendar is lenient, so out-of-range parts roll over;
     * for example, month 13 of 2014 formats as 2015-01-01.
     */
    private BeanSend(@NonNull Builder builder) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        formattedDate = format.format(new GregorianCalendar(builder.year, builder.month - 1, builder.day).getTime());
        id = builder.id;
        building = builder.building;
        period = builder.period;
        roomId = builder.roomId;
        flushCache = builder.flushCache;
    }

    /**
     * Query.queryPeriod sends nothing when this is false; both checks can be true at once, since
     * the builder requires only one of the two.
     */
    public boolean checkForPeriod() {
        return !(period == null);
    }

    public boolean checkForRoom() {
        return !(roomId == null);
    }

    public int getId() {
        return id;
    }

    public @NonNull String getFormattedDate() {
        return formattedDate;
    }

    public @NonNull Building getBuilding() {
        return building;
    }

    /**
     * Cannot hit a missing building, because build() refuses to create an object without one.
     */
    public @NonNull String getBuildingText() {
        return building.getText();
    }

    public @Nullable Period getPeriod() {
        return period;
    }

    /**
     * Gives an empty string instead of null when only a room id was set.
     */
    public @NonNull String getPeriodText() {
        return period == null ? "" : period.getText();
    }

    public @Nullable String getRoomId() {
        return roomId;
    }

    public boolean isFlushCache() {
        return flushCache;
    }

    public @NonNull String getFlushCacheText() {
        return flushCache ? "YES" : "NO";
    }

    /**
     * Zero marks year, month and day as unset, so none of them can be built as 0. No other range
     * check is made, and id defaults to 0 without being checked.
     */
    public static class Builder {
        private int id;
        private int year = 0;
        private int month = 0;
        private int day = 0;
        private Building building = null;
        private Period period = null;
        private String roomId = null;
        private boolean flushCache = false;

        /**
         * Checks run in this order, so the exception names the first missing piece: year, month,
         * day, building, then the period-or-room rule.
         */
        public @NonNull BeanSend build() {
            if (year == 0) {
                throw new IllegalStateException("year has not been setup.");
            }
            if (month == 0) {
                throw new IllegalStateException("month has not been setup.");
            }
            if (day == 0) {
                throw new IllegalStateException("day has not been setup.");
            }
            if (building == null) {
                throw new IllegalStateException("building has not been setup.");
            }
            if (period == null && roomId == null) {
                throw new IllegalStateException("either period or roomId has not been setup.");
            }

            return new BeanSend(this);
        }

        public @NonNull Builder setId(int id) {
            this.id = id;
            return this;
        }

        public @NonNull Builder setYear(int year) {
            this.year = year;
            return this;
        }

        public @NonNull Builder setMonth(int month) {
            this.month = month;
            return this;
        }

        public @NonNull Builder setDay(int day) {
            this.day = day;
            return this;
        }

        /**
         * Month is one-based; for example, setDate(2014, 11, 8) gives 2014-11-08.
         */
        public @NonNull Builder setDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
            return this;
        }

        /**
         * Stores a one-based month, which matches setDate and the constructor's minus one.
         */
        public @NonNull Builder setCurrentDate() {
            // Uses the device's default time zone; the locale argument does not change which day
            // it is.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(new Date(System.currentTimeMillis()));
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            return this;
        }

        public @NonNull Builder setBuilding(@NonNull Building building) {
            this.building = building;
            return this;
        }

        public @NonNull Builder setPeriod(@Nullable Period period) {
            this.period = period;
            return this;
        }

        public @NonNull Builder setRoomId(@Nullable String roomId) {
            this.roomId = roomId;
            return this;
        }

        public @NonNull Builder setFlushCache(boolean flushCache) {
            this.flushCache = flushCache;
            return this;
        }
    }

}
