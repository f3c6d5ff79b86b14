/*
 * Shared client for the hotspot list. It builds a Retrofit REST adapter once, issues an
 * asynchronous GET, and fans each outcome out to every Callback in the inherited mCallbackList.
 * For each query() call, every registered callback gets before(), then one of success, noData or
 * canNotConnectToServer, then finish().
 */
package net.veldanor.hotspot;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;

@SuppressWarnings("DefaultFileTemplate")
class Query extends net.veldanor.common.query.Query<Query.Callback> {

    private static final boolean DEBUG = false;
    private static Query sInstance = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static Query getInstance() {
        if (sInstance == null) {
            synchronized (Query.class) {
                if (sInstance == null) {
                    sInstance = new Query();
                }
            }
        }
        return sInstance;
    }

    private Server mServer;

    /**
     * The constructor is private, so getInstance is the only way to get the client. Full logging
     * is used only when DEBUG is set, and it is false here, so logging stays off.
     */
    private Query() {
        RestAdapter adapter;
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Server.ENDPOINT);
        if (DEBUG) {
            builder.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            builder.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        adapter = builder.build();
        mServer = adapter.create(Server.class);
    }

    public void query() {
        for (Callback callback : mCallbackList) {
            callback.before();
        }
        mServer.query(new retrofit.Callback<Receive>() {
            @Override
            public void success(Receive receive, Response response) {
                // Only code 200 with a non-empty data list counts as success. An empty list and
                // any other code both go to noData, so success handlers can rely on at least one
                // item.
                switch (receive.code) {
                    case 200:
                        if (receive.data.size() > 0) {
                            for (Callback callback : mCallbackList) {
                                callback.success(receive, response);
                            }
                        } else {
                            for (Callback callback : mCallbackList) {
                                callback.noData(response);
                            }
                        }
                        break;
                    default:
                        for (Callback callback : mCallbackList) {
                            callback.noData(response);
                        }
                }
                // finish runs after the result callbacks on the success path and on the failure
                // path alike.
                for (Callback callback : mCallbackList) {
                    callback.finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(error);
                }
                for (Callback callback : mCallbackList) {
                    callback.finish();
                }
            }
        });
    }

    interface Server {

        /**
         * The endpoint comes from this system property when it is set and from the built-in
         * default otherwise. It is read once, when the interface is initialized.
         */
        String ENDPOINT = System.getProperty("net.veldanor.hotspot.endpoint", "http://api.campus-news.example");

        @GET("/hotnews")
        void query(retrofit.Callback<Receive> cb);
    }

    /**
     * Callback contract: before() comes ahead of the request, and finish() comes after whichever
     * result callback ran.
     */
    public interface Callback {

        void success(@NonNull Receive receive, @Nullable Response response);

        void noData(@Nullable Response response);

        void canNotConnectToServer(@NonNull RetrofitError error);

        void before();

        void finish();
    }

    public class Receive {

        @SerializedName("msg")
        public String msg;
        @SerializedName("code")
        public int code;
        @SerializedName("data")
        public List<Data> data;

        public class Data {

            @SerializedName("title")
            public String title;
            @SerializedName("url")
            public String url;
        }
    }
}
