/*
 * Declares the asynchronous Retrofit calls behind Query's lookups: colleges, majors by college id,
 * classes by major id, and one class's courses for a term.
 */
package net.veldanor.syllabus.query;

import retrofit.http.GET;
import retrofit.http.Path;

public interface Server {
    /**
     * The base URL can be replaced through the net.veldanor.syllabus.endpoint system property;
     * otherwise the literal is used.
     */
    String ENDPOINT = System.getProperty("net.veldanor.syllabus.endpoint", "http://api.syllabus.example/compass");

    @GET("/college")
    void queryCollege(retrofit.Callback<IdNameBean> callback);

    @GET("/major")
    void queryMajor(@retrofit.http.Query("college") String collegeId, retrofit.Callback<IdNameBean> callBack);

    @GET("/class")
    void queryClass(@retrofit.http.Query("major") String majorId, retrofit.Callback<IdNameBean> callBack);

    @GET("/class/{class_id}")
    void queryCourse(@Path("class_id") String classId,
                     @retrofit.http.Query("term") String term, retrofit.Callback<CourseBean> callback);

}
