/*
 * Retrofit declaration of a form-encoded POST for hub course inquiry, with the session cookie sent
 * as a header and the course list delivered asynchronously to the callback.
 */
package net.veldanor.syllabus.query;

import java.util.ArrayList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface HubServer {

    public static final String ENDPOINT = System.getProperty("net.veldanor.syllabus.hub.endpoint", "https://s.hub.hust.edu.cn");

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/aam/score/CourseInquiry_ido.action")
    public void hubCourse(@Header("Cookie") String jsessionid, @Field("start") String semesterStart, @Field("end") String semesterEnd, retrofit.Callback<ArrayList<HubBean.Data>> callback);
}
