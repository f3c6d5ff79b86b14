/*
 * Declares the Retrofit 1 interfaces for the four server operations against one base URL. Each
 * method returns void and takes a trailing Callback, so Retrofit runs it asynchronously and hands
 * the parsed body to that callback.
 */
package net.veldanor.electricity.query;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface Server {
    /**
     * Read once, when the interface is initialized, from a JVM system property. The built-in
     * default is used when the property is unset.
     */
    public final static String ENDPOINT = System.getProperty("net.veldanor.electricity.endpoint", " http://api.service.example/dianfei");


    public interface ServerQuery {
        /**
         * GET on the endpoint root, with area, build and room appended as URL query parameters.
         */
        @GET("/")
        void query(@retrofit.http.Query("area") String area,
                   @retrofit.http.Query("build") String build,
                   @retrofit.http.Query("room") String room,
                   retrofit.Callback<BeanReceiveQuery> callback);
    }


    public interface ServerBind {
        @FormUrlEncoded
        @POST("/notify")
        void bind(@Field("area") String area,
                  @Field("build") String build,
                  @Field("room") String room,
                  @Field("email") String email,
                  @Field("notify") int percent,
                  retrofit.Callback<BeanReceiveFunction> callback);
    }

    public interface ServerUnbind {
        /**
         * DELETE carries no form body here, so every parameter goes in the URL query string.
         */
        @DELETE("/notify")
        void unbind(@retrofit.http.Query("area") String area,
                    @retrofit.http.Query("build") String build,
                    @retrofit.http.Query("room") String room,
                    @retrofit.http.Query("email") String email,
                    retrofit.Callback<BeanReceiveFunction> callback);
    }

    public interface ServerUpdate {
        @FormUrlEncoded
        @PUT("/notify")
        void update(@Field("area") String area,
                    @Field("build") String build,
                    @Field("room") String room,
                    @Field("email") String email,
                    @Field("notify") int percent,
                    retrofit.Callback<BeanReceiveFunction> callback);
    }
}
