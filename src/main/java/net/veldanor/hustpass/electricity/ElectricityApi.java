/*
 * Creates one Retrofit client for the electricity server, lazily, whose query returns an RxJava
 * Observable of the parsed ApiResponse. The request runs on the io scheduler, and results, errors
 * and completion come back through MAIN_THREAD, so subscribers may touch views. getInstance is
 * synchronized, so concurrent first calls still make only one instance.
 */
package net.veldanor.hustpass.electricity;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.Executor;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The electricity server: queries a dormitory in the background and answers on the main thread.
 */
public class ElectricityApi {
    /**
     * The system property overrides the default base URL, which Retrofit requires to end with "/".
     */
    public static final String ENDPOINT = System.getProperty("net.veldanor.hustpass.electricity.endpoint",
            "http://api.service.example/");

    private static ElectricityApi instance;

    private final Service service;

    /**
     * Each task is posted to the main looper's Handler, and Schedulers.from turns this into the
     * scheduler that observeOn uses.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Resolves to ENDPOINT + "electricity?area=…&build=…&room=…", and Gson parses the body into
     * ApiResponse.
     */
    interface Service {
        @GET("electricity")
        Observable<ApiResponse> query(@Query("area") String area, @Query("build") String build,
                                      @Query("room") String room);
    }

    private ElectricityApi() {
        service = new Retrofit.Builder()
                .baseUrl(ENDPOINT)
                // The server speaks plain HTTP, so the client needs no TLS set-up.
                .client(new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT)).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    public static synchronized ElectricityApi getInstance() {
        if (instance == null) {
            instance = new ElectricityApi();
        }
        return instance;
    }

    /**
     * Nothing is sent until subscription. Each subscription sends its own request, so subscribing
     * twice queries twice.
     */
    public Observable<ApiResponse> query(String area, String build, String room) {
        return service.query(area, build, room)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(MAIN_THREAD));
    }
}
