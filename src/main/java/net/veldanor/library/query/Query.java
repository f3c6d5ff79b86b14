/*
 * Runs the three library requests through a retrofit 1.9 RestAdapter and reports each one's course
 * to every callback in the inherited mCallbackList. Each public call sends begin first. On a 200
 * body it then sends one result, or for searchQuick one call per result; otherwise it sends
 * unknownError. Every path ends with finish. Results arrive asynchronously, so callers learn the
 * outcome only through the callbacks, and the Who they passed comes back on each one to tell
 * requests apart.
 */
package net.veldanor.library.query;

import android.support.annotation.NonNull;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton that fans every request's progress and result out to all registered callbacks, tagged
 * with the caller's Who. A body code of 200 is a result, any other code an unknown error.
 */
public class Query extends net.veldanor.common.query.Query<Callback> {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile Query sInstance = null;
    private Server mServer;

    private Query() {
        // Logging is off, and the endpoint is library2's host path, so this adapter talks to the
        // same server as library2's Query.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Server.ENDPOINT).setLogLevel(RestAdapter.LogLevel.NONE).build();
        mServer = adapter.create(Server.class);
    }

    @NonNull
    public static Query getInstance() {
        if (null == sInstance) {
            synchronized (Query.class) {
                if (null == sInstance) {
                    sInstance = new Query();
                }
            }
        }
        return sInstance;
    }

    private void begin(Who who) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
    }

    private void unknownErrorFinish(Who who, Response response) {
        for (Callback callback : mCallbackList) {
            callback.unknownError(who, response);
        }
        finish(who);
    }

    private void finish(Who who) {
        for (Callback callback : mCallbackList) {
            callback.finish(who);
        }
    }

    /**
     * Unlike unknownErrorFinish, this gives each callback its error and its finish back to back,
     * before the next callback hears anything.
     */
    private void canNotConnectToServer(Who who, RetrofitError error) {
        for (Callback callback : mCallbackList) {
            callback.canNotConnectToServer(who, error);
            callback.finish(who);
        }
    }

    public void hot(@NonNull Who who) {
        hot(who, net.veldanor.library2.retrofit.Server.HOT_COUNT_DEFAULT);
    }

    public void hot(@NonNull final Who who, int count) {
        begin(who);
        mServer.hot(count, new retrofit.Callback<BeanHot>() {
            @Override
            public void success(BeanHot beanHot, Response response) {
                // A parsed body with any other code, such as 404 or an absent code read as 0,
                // counts as an unknown error. The return keeps hotNoError from also firing.
                if (beanHot.getCode() != 200) {
                    unknownErrorFinish(who, response);
                    return;
                }
                for (Callback callback : mCallbackList) {
                    callback.hotNoError(who, beanHot, response);
                }
                finish(who);
            }

            @Override
            public void failure(RetrofitError error) {
                canNotConnectToServer(who, error);
            }
        });
    }

    /**
     * Hands the results to the callbacks one piece at a time, in the server's order.
     */
    public void searchQuick(@NonNull final Who who, String keywords, int count) {
        begin(who);
        // The stream flag is library2's SEARCH_STREAM_TRUE; the whole answer still arrives in one
        // success call before it is split up.
        mServer.search(keywords, count, net.veldanor.library2.retrofit.Server.SEARCH_STREAM_TRUE, new retrofit.Callback<BeanSearch>() {
            @Override
            public void success(BeanSearch beanSearch, Response response) {
                if (beanSearch.getCode() != 200) {
                    unknownErrorFinish(who, response);
                    return;
                }
                // The outer loop runs over results and the inner one over callbacks, so every
                // callback sees result one before any sees result two. An empty list goes straight
                // to finish.
                for (BeanSearch.Data data : beanSearch.getDatas()) {
                    for (Callback callback : mCallbackList) {
                        callback.searchPieceNoError(who, data);
                    }
                }
                finish(who);
            }

            @Override
            public void failure(RetrofitError error) {
                canNotConnectToServer(who, error);
            }
        });
    }

    public void detail(@NonNull final Who who, String bookId) {
        begin(who);
        mServer.detail(bookId, new retrofit.Callback<BeanDetail>() {
            @Override
            public void success(BeanDetail beanDetail, Response response) {
                if (beanDetail.getCode() != 200) {
                    unknownErrorFinish(who, response);
                    return;
                }
                for (Callback callback : mCallbackList) {
                    callback.detailNoError(who, beanDetail, response);
                }
                finish(who);
            }

            @Override
            public void failure(RetrofitError error) {
                canNotConnectToServer(who, error);
            }
        });
    }
}
