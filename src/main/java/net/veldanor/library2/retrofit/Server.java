package net.veldanor.library2.retrofit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Definition of remote server. The query result is represented as a json object,
 * which could be easily converted to a bean in {@link Bean}.
 */
public interface Server {

    /**
     * host-path definition
     */
    String HOST_PATH = System.getProperty("net.veldanor.library.endpoint", "https://api.campus-lib.example/lib/");

    /**
     * search api param definition
     */
    int
            SEARCH_COUNT_DEFAULT = 10,
            SEARCH_COUNT_MAX = 30,
            SEARCH_STREAM_TRUE = 1,
            SEARCH_STREAM_FALSE = 0,
            SEARCH_STREAM_DEFAULT = SEARCH_STREAM_FALSE;

    /**
     * hot-search api param definition
     */
    int
            HOT_COUNT_DEFAULT = 10,
            HOT_COUNT_MAX = 30;


    /**
     * Hot search.<br><br>
     * <b>top count books ranked by query count</b><br>
     *
     * @param count top count, MAX 30
     * @return {@link Bean.Hot}
     */
    @GET("hot")
    Observable<Bean.Hot> hot(@Query("count") int count);


    /**
     * Search by keyword.<br><br>
     * <b>search book list according to keyword string(any)</b><br>
     *
     * @param keyword keyword
     * @param count   count, MAX 30
     * @param stream  whether to trim and separate keywords into words and search
     * @return {@link Bean.Search}
     */
    @GET(" ")
    Observable<Bean.Search> search(@Query("keywords") String keyword,
                                   @Query("count") int count,
                                   @Query("stream") int stream);


    /**
     * Get details of a book.<br><br>
     * <b>get details of a book(with publisher, isbn, status etc.) according to a book id</b><br>
     *
     * @param bookId book id
     * @return {@link Bean.Detail}
     */
    @GET("{book_id}")
    Observable<Bean.Detail> detail(@Path("book_id") String bookId);


    /**
     * Get the user's current borrowing.<br><br>
     * <b>get books currently being borrowed by inputted user</b><br>
     *
     * @param studentId  student id
     * @param stdName name used in lib
     * @return {@link Bean.Borrowing}
     */
    @GET("borrowings")
    Observable<Bean.Borrowing> borrowing(@Query("uid") String studentId, @Query("name") String stdName);


    /**
     * Get the user's borrow-history.<br><br>
     * <b>get books formerly borrowed by inputted user</b><br>
     *
     * @param studentId  student id
     * @param stdName name used in lib
     * @return {@link Bean.BorrowHistory}
     */
    @GET("borrowHistory")
    Observable<Bean.BorrowHistory> borrowHistory(@Query("uid") String studentId, @Query("name") String stdName);


    /**
     * Book-renew.<br><br>
     * <b>request to renew a book</b><br>
     *
     * @param studentId  student id
     * @param stdName name used in lib
     * @param bookId id sent as "rid"
     * @return {@link Bean.BookRenew}
     */
    @FormUrlEncoded
    @POST("bookRenew")
    Observable<Bean.BookRenew> bookRenew(
            @Field("uid") String studentId, @Field("name") String stdName, @Field("rid") String bookId);
}
