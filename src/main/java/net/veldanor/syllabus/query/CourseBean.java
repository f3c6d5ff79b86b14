package net.veldanor.syllabus.query;

import java.util.ArrayList;

/**
 * A class's timetable as the server sends it; code 200 means OK. The courses have the shape of
 * CourseBeanFormatted.Data, dayOfWeek 0-6 with Sunday as 0.
 */
public class CourseBean {
    public int code;
    public String msg;
    /**
     * Null when the answer carries no list; fromCourseBean then puts an empty one in its place.
     */
    public ArrayList<CourseBeanFormatted.Data> datas;

    public int getCode() {
        return code;
    }
}
