/*
 * Retrofit 1.9 interface for the library server: each method fires an asynchronous GET and answers
 * through its retrofit.Callback, with the annotated parameters forming the URL's query string.
 */
package net.veldanor.library.query;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The library server of library2's retrofit Server, with the same paths, for retrofit 1.9.
 */
public interface Server {
    String ENDPOINT = net.veldanor.library2.retrofit.Server.HOST_PATH;

    @GET("/hot")
    void hot(@retrofit.http.Query("count") int count, retrofit.Callback<BeanHot> callback);

    @GET("/")
    void search(@retrofit.http.Query("keywords") String keywords, @retrofit.http.Query("count") int count,
                @retrofit.http.Query("stream") int stream, retrofit.Callback<BeanSearch> callback);

    /**
     * The book id fills the path segment directly below the endpoint.
     */
    @GET("/{book_id}")
    void detail(@Path("book_id") String bookId, retrofit.Callback<BeanDetail> callback);
}
