/*
 * Holds a code, a message and a list of courses, each listing the time units when it meets.
 * fromCourseBean builds one from a pulled CourseBean by copying the fields across. The course list
 * is the same object as the source's, not a copy, so edits through either bean show in both.
 */
package net.veldanor.syllabus.query;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * The timetable as the app shows and stores it: courses, each with its time units. dayOfWeek is
 * 0-6 with Sunday as 0, sections are 1-12 and weeks start at 1.
 */
public class CourseBeanFormatted {
    /**
     * Taken over unchanged from the pulled CourseBean, where 200 means OK.
     */
    public int code;
    public String msg;
    public ArrayList<Data> datas;

    /**
     * The pulled bean has the same shape, so its courses are taken over as they are.
     */
    @Nullable
    public static CourseBeanFormatted fromCourseBean(@Nullable CourseBean courseBean) {
        // Null in gives null out rather than an empty timetable.
        if (courseBean == null)
            return null;
        CourseBeanFormatted formatted = new CourseBeanFormatted();
        formatted.code = courseBean.code;
        formatted.msg = courseBean.msg;
        // An absent course list becomes an empty one, so a converted bean's getDatas is not null
        // until setDatas puts null back.
        formatted.datas = courseBean.datas == null ? new ArrayList<>() : courseBean.datas;
        return formatted;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<Data> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<Data> datas) {
        this.datas = datas;
    }

    /**
     * One course; its units are its separate meetings, each with its own week range, day, sections
     * and place.
     */
    public static class Data {
        public String id;
        public String name;
        public String teacher;
        public ArrayList<Unit> units;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public ArrayList<Unit> getUnits() {
            return units;
        }

        public void setUnits(ArrayList<Unit> units) {
            this.units = units;
        }

        public static class Unit {
            public int weekFrom;
            public int weekTo;
            public int dayOfWeek;
            public int sectionFrom;
            public int sectionTo;
            public String place;
            /**
             * Unlike the other unit fields, belong has no getter or setter and is used as a public
             * field.
             */
            public String belong;

            public int getWeekFrom() {
                return weekFrom;
            }

            public void setWeekFrom(int weekFrom) {
                this.weekFrom = weekFrom;
            }

            public int getWeekTo() {
                return weekTo;
            }

            public void setWeekTo(int weekTo) {
                this.weekTo = weekTo;
            }

            public int getDayOfWeek() {
                return dayOfWeek;
            }

            public void setDayOfWeek(int dayOfWeek) {
                this.dayOfWeek = dayOfWeek;
            }

            public int getSectionFrom() {
                return sectionFrom;
            }

            public void setSectionFrom(int sectionFrom) {
                this.sectionFrom = sectionFrom;
            }

            public int getSectionTo() {
                return sectionTo;
            }

            public void setSectionTo(int sectionTo) {
                this.sectionTo = sectionTo;
            }

            public String getPlace() {
                return place;
            }

            public void setPlace(String place) {
                this.place = place;
            }
        }
    }
}
