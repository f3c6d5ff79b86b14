/*
 * Extends the common query callback, typed by this package's Who, with one success method per
 * syllabus request. Colleges, majors and classes share IdNameBean, timetable and hub courses have
 * their own beans, and each comes with the retrofit Response.
 */
package net.veldanor.syllabus.query;

import android.support.annotation.NonNull;

import retrofit.client.Response;

public interface Callback extends net.veldanor.common.query.Callback<Who> {
    void collegeNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response);

    void majorNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response);

    void classNoError(@NonNull Who who, @NonNull IdNameBean bean, @NonNull Response response);

    void courseNoError(@NonNull Who who, @NonNull CourseBean bean, @NonNull Response response);

    void hubCourseNoError(@NonNull Who who, @NonNull HubBean bean, @NonNull Response response);
}
