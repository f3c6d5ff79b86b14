/*
 * Declares the two GET requests for Retrofit 1, which Query turns into working objects with
 * RestAdapter.create. Each annotated parameter becomes a query-string entry, and the trailing
 * retrofit.Callback makes the call asynchronous.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;

import retrofit.http.GET;

public interface Server {

    /**
     * Both interfaces share this base URL and path and differ only in the third query parameter.
     * The net.veldanor.classroom.endpoint setting overrides it.
     */
    public static final String ENDPOINT = System.getProperty("net.veldanor.classroom.endpoint", "http://api.classroom.example");

    /**
     * The response body is parsed into BeanReceivePeriod.
     */
    interface QueryPeriod {
        @GET("/classroom")
        void queryPeriod(@retrofit.http.Query("date") @NonNull String date,
                         @retrofit.http.Query("build") @NonNull String building,
                         @retrofit.http.Query("period") @NonNull String period,
                         @NonNull retrofit.Callback<BeanReceivePeriod> callback);
    }

    /**
     * Query.queryRoom calls this only when the BeanSend has a room id; the body is parsed into
     * BeanReceiveRoom.
     */
    interface QueryRoom {
        @GET("/classroom")
        void queryRoom(@retrofit.http.Query("date") @NonNull String date,
                       @retrofit.http.Query("build") @NonNull String building,
                       @retrofit.http.Query("room") @NonNull String roomId,
                       @NonNull retrofit.Callback<BeanReceiveRoom> callback);
    }

}
