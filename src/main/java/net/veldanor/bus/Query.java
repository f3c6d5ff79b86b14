/*
 * Fetches bus positions from an HTTP service and reports each step to every registered Callback.
 * One shared instance holds the Retrofit service and the callback list. Callers register with
 * addCallback, then call getBusLocation with an int that is passed back unchanged, so each
 * listener can tell its own requests apart. Every request produces begin, then busLocation or one
 * error callback, then finish.
 */
package net.veldanor.bus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;

public class Query {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Query sInstance = null;
    private BusService mBusServices;
    /**
     * Holds each callback at most once, in registration order, which is also the order of
     * notification.
     */
    private ArrayList<Callback> mCallbackList = new ArrayList<>();

    private Query() {
        RestAdapter restAdapter = new RestAdapter
                .Builder()
                .setEndpoint(BusService.ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        // Builds the implementation of BusService from its annotations, with logging turned off.
        mBusServices = restAdapter.create(BusService.class);
    }

    @NonNull
    static Query getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock keeps two first callers from creating two instances.
        if (sInstance == null) {
            synchronized (Query.class) {
                if (sInstance == null) {
                    sInstance = new Query();
                }
            }
        }
        return sInstance;
    }

    /**
     * begin is sent synchronously before the request is queued; the other callbacks arrive later
     * from Retrofit's asynchronous callback.
     */
    void getBusLocation(final int who) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }

        mBusServices.getBusLocation(new retrofit.Callback<ArrayList<Bean>>() {
            @Override
            public void success(ArrayList<Bean> beans, Response response) {
                // A successful reply goes to every listener, not only the one that passed this
                // who, so each listener must compare who itself.
                for (Callback callback : mCallbackList) {
                    callback.busLocation(who, beans);
                }
                for (Callback callback : mCallbackList) {
                    callback.finish(who);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // NETWORK covers failures to reach the server. Every other kind, such as an HTTP
                // error status or a body that cannot be converted, is reported as unknownError.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    for (Callback callback : mCallbackList) {
                        callback.cannotConnectToService(who);
                    }
                } else {
                    for (Callback callback : mCallbackList) {
                        callback.unknownError(who);
                    }
                }
                // finish follows both the success and the failure path, so each begin is matched
                // by a finish.
                for (Callback callback : mCallbackList) {
                    callback.finish(who);
                }
            }
        });
    }

    void addCallback(@Nullable Callback callback) {
        if (callback != null) {
            // Adding a callback that is already listed does nothing, so no callback is notified
            // twice for one event.
            if (!mCallbackList.contains(callback)) {
                mCallbackList.add(callback);
            }
        }
    }

    void removeCallback(@Nullable Callback callback) {
        if (callback != null) {
            mCallbackList.remove(callback);
        }
    }

    boolean containCallback(@Nullable Callback callback) {
        return callback != null && mCallbackList.contains(callback);
    }

    interface Callback {
        void begin(int who);

        void cannotConnectToService(int who);

        void finish(int who);

        void unknownError(int who);

        void busLocation(int who, @NonNull ArrayList<Bean> beanList);
    }

    private interface BusService {
        /**
         * A system property with this key overrides the default base address.
         */
        String ENDPOINT = System.getProperty("net.veldanor.bus.endpoint", "http://203.0.113.1:8096");

        @GET("/hust/bus/ajax/interface/xyt")
        void getBusLocation(retrofit.Callback<ArrayList<Bean>> callback);
    }

    /**
     * Gson fills these fields from the JSON keys as strings, and the getters parse them on demand.
     */
    class Bean {
        @SerializedName("direction")
        String direction;
        @SerializedName("lat")
        String lat;
        @SerializedName("lng")
        String lng;
        @SerializedName("mac")
        String mac;
        @SerializedName("nowSite")
        String nowSite;
        @SerializedName("path")
        String path;

        int getDirection() {
            // Null or empty text gives 0; non-numeric text makes parseInt throw
            // NumberFormatException.
            return TextUtils.isEmpty(direction) ? 0 : Integer.parseInt(direction);
        }

        int getMac() {
            return TextUtils.isEmpty(mac) ? 0 : Integer.parseInt(mac);
        }

        int getPath() {
            return TextUtils.isEmpty(path) ? 0 : Integer.parseInt(path);
        }

        int getNowSite() {
            return TextUtils.isEmpty(nowSite) ? 0 : Integer.parseInt(nowSite);
        }

        LatLng getLatLng() {
            return new LatLng(getLat(), getLng());
        }

        float getLng() {
            // Parsed as float, whose spacing near 114 is about 7.6e-6, so coordinates are rounded
            // to that step before LatLng stores them as doubles.
            return TextUtils.isEmpty(lng) ? 0f : Float.parseFloat(lng);
        }

        float getLat() {
            return TextUtils.isEmpty(lat) ? 0f : Float.parseFloat(lat);
        }

        boolean isRight() {
            // Direction 0, which includes a missing direction, counts as right; any other value
            // makes MainActivity draw the left-facing icon.
            return getDirection() == 0;
        }
    }
}
