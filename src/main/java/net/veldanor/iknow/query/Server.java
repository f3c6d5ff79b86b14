/*
 * Retrofit 1 interface declaring the five GET calls that Query makes, each delivering its
 * converted bean asynchronously to the given retrofit.Callback. Number and String arguments become
 * query parameters, except in info, where the id becomes a path segment.
 */
package net.veldanor.iknow.query;

import android.support.annotation.NonNull;

import retrofit.http.GET;
import retrofit.http.Path;

public interface Server {
    /**
     * Read once, when the interface is initialized. The system property overrides the built-in
     * address, and changing the property later has no effect.
     */
    String ENDPOINT = System.getProperty("net.veldanor.iknow.endpoint", "http://qa-service.example/api_v2/question");

    @GET("/")
    void list(@retrofit.http.Query(value = "start") int start, @retrofit.http.Query(value = "count") int count, @NonNull retrofit.Callback<ListBean> callback);

    @GET("/hot_keywords")
    void hotKeywords(@retrofit.http.Query(value = "kc") int keywordCount, @NonNull retrofit.Callback<HotKeywordBean> callback);

    @GET("/hot_questions")
    void hotQuestions(@retrofit.http.Query(value = "qc") int questionCount, @NonNull retrofit.Callback<HotQuestionBean> callback);

    @GET("/search")
    void search(@retrofit.http.Query(value = "keywords") String keywords, @retrofit.http.Query(value = "count") int count, @retrofit.http.Query(value = "page") int page, @NonNull retrofit.Callback<SearchBean> callback);

    @GET("/info/{id}")
    void info(@Path(value = "id") long id, @NonNull retrofit.Callback<InfoBean> callback);
}
