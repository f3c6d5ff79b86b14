package net.veldanor.library2.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The library's data source over {@link Server}: each call runs in the background and delivers on
 * the main thread. The reader is the one kept in {@link Cache}.
 */
public class Query {
    /**
     * Volatile, so a thread that sees the instance also sees it fully built.
     */
    private static volatile Query sInstance = null;
    private final Server mServer;
    private final Scheduler mMainThread;
    /**
     * Stays null until init runs, so borrowHistory needs init first.
     */
    private Cache mCache;

    private Query() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (Server.HOST_PATH.startsWith("http:")) {
            // A plain-HTTP endpoint (the setting) needs no TLS, so none is set up.
            client.connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT));
        }
        mServer = new Retrofit.Builder().baseUrl(Server.HOST_PATH).client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Server.class);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Work is posted to the main looper, so results are delivered on the UI thread.
        mMainThread = Schedulers.from(handler::post);
    }

    @NonNull
    public static Query getInstance() {
        if (sInstance == null) {
            synchronized (Query.class) {
                // The check is repeated inside the lock, so racing threads build only one
                // instance.
                if (sInstance == null) sInstance = new Query();
            }
        }
        return sInstance;
    }

    /**
     * Reads the reader from the cache of this context's application.
     */
    public void init(@NonNull Context context) {
        mCache = Cache.getInstance(context);
    }

    public Observable<Bean.Hot> getHotBooks() {
        return onMainThread(mServer.hot(Server.HOT_COUNT_DEFAULT));
    }

    public Observable<Bean.Search> search(String keyword) {
        return onMainThread(mServer.search(keyword, Server.SEARCH_COUNT_DEFAULT, Server.SEARCH_STREAM_DEFAULT));
    }

    /**
     * Reads the id and name at call time, so after a change in the cache the next call uses the
     * new reader.
     */
    public Observable<Bean.BorrowHistory> borrowHistory() {
        return onMainThread(mServer.borrowHistory(mCache.getStudentId(), mCache.getStudentName()));
    }

    /**
     * Requests run on the io scheduler and deliver on the main thread. Apply it to every call
     * handed to screens.
     */
    private <T> Observable<T> onMainThread(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(mMainThread);
    }
}
