/*
 * Sends classroom queries and passes each answer to all registered listeners. getInstance builds,
 * once per process, a Retrofit adapter and the two service proxies from Server. Callers register
 * Callback objects, build a BeanSend, and call queryPeriod or queryRoom. Each call checks the
 * request, calls beforeQuery synchronously, then starts an asynchronous GET whose result is
 * dispatched to every callback in mCallbackList, the state shared by the query methods and the add
 * and remove methods.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Query {

    /**
     * Compile-time switch for Retrofit logging: true logs full requests and responses, false logs
     * nothing.
     */
    private static final boolean DEBUG = false;

    private static Query sInstance = null;

    private Server.QueryPeriod mServerPeriod;
    private Server.QueryRoom mServerRoom;
    /**
     * Callbacks are notified in the order they were added; addCallback keeps nulls and equal
     * duplicates out.
     */
    private ArrayList<Callback> mCallbackList = new ArrayList<>();

    /**
     * Both proxies come from one adapter, so they share the endpoint and the log level.
     */
    private Query() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(Server.ENDPOINT);
        builder.setLogLevel(DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        RestAdapter restAdapter = builder.build();
        mServerPeriod = restAdapter.create(Server.QueryPeriod.class);
        mServerRoom = restAdapter.create(Server.QueryRoom.class);
    }

    /**
     * The first call creates the instance and later calls return it, so callbacks registered from
     * anywhere see every query.
     */
    public static @NonNull Query getInstance() {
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
     * 根据日期、教学楼代码（形如 X12）、以及时间段（AM，PM，NIG），来获取某一时间段的教室列表。
     * 需要传入一个 BeanSend 对象，发送给服务器的参数便在其中封装。
     * 当调用本成员函数时便会触发网络通信功能，然后由需要的接口通过添加 Callback 即可。
     * 若 beanSend 需要查询的是时间段数据，而不包含需要查询的房间号，返回 true，发送请求。
     * 否则返回 false，不发送请求。
     */
    public boolean queryPeriod(@NonNull final BeanSend beanSend) {
        // A request without a period returns false before any callback is called.
        if (!beanSend.checkForPeriod()) {
            return false;
        }

        for (final Callback callback : mCallbackList) {
            callback.beforeQuery(beanSend);
        }

        // Retrofit 1 runs a void method with a Callback argument asynchronously, so this returns
        // at once. For example, 2014-11-08, X12 and AM become GET
        // /classroom?date=2014-11-08&build=X12&period=AM.
        mServerPeriod.queryPeriod(beanSend.getFormattedDate(),
                beanSend.getBuildingText(),
                beanSend.getPeriodText(),
                new retrofit.Callback<BeanReceivePeriod>() {
                    @Override
                    public void success(BeanReceivePeriod period, Response response) {
                        // Retrofit 1 reports HTTP error statuses through failure, so this switch
                        // sees only the code written in a successful body. For example, HTTP 200
                        // with code 402 calls errorQueryArgs.
                        switch (period.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.noError(beanSend, period, null, response);
                                }
                                break;
                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.failedToGetData(beanSend, response);
                                }
                                break;
                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.errorQueryArgs(beanSend, response);
                                }
                                break;
                            case 409:
                                for (Callback callback : mCallbackList) {
                                    callback.incompletedData(beanSend, response);
                                }
                                break;
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.unknownError(beanSend, response);
                                }
                                break;
                        }
                        // Runs after the result loop, so every callback gets its result before any
                        // gets finish.
                        for (Callback callback : mCallbackList) {
                            callback.finish(beanSend);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(beanSend, error);
                            callback.finish(beanSend);
                        }
                    }
                });
        // True means only that the request was started, not that it succeeded.
        return true;
    }

    /**
     * 根据日期（形如 2014-11-08），教学楼代码（形如 X12），以及房间号，来获取该房间的使用情况。
     * 结果通过已添加的 Callback 返回。
     * 若 beanSend 包含需要查询的房间号，返回 true，发送请求。
     * 否则返回 false，不发送请求。
     */
    public boolean queryRoom(@NonNull final BeanSend beanSend) {
        // Same flow as queryPeriod, but gated on a room id, which is sent as the room parameter.
        if (!beanSend.checkForRoom()) {
            return false;
        }

        for (final Callback callback : mCallbackList) {
            callback.beforeQuery(beanSend);
        }

        mServerRoom.queryRoom(beanSend.getFormattedDate(), beanSend.getBuildingText(), beanSend.getRoomId(), new retrofit.Callback<BeanReceiveRoom>() {
            @Override
            public void success(BeanReceiveRoom room, Response response) {
                // Same code mapping as queryPeriod, with the parsed body in the room slot of
                // noError.
                switch (room.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.noError(beanSend, null, room, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.failedToGetData(beanSend, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.errorQueryArgs(beanSend, response);
                        }
                        break;
                    case 409:
                        for (Callback callback : mCallbackList) {
                            callback.incompletedData(beanSend, response);
                        }
                        break;
                    default:
                        for (Callback callback : mCallbackList) {
                            callback.unknownError(beanSend, response);
                        }
                        break;
                }
                for (Callback callback : mCallbackList) {
                    callback.finish(beanSend);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(beanSend, error);
                    callback.finish(beanSend);
                }
            }
        });
        return true;
    }

    /**
     * 向查询队列中加入一个 callback 接口对象，等待回调。
     * 如果该 callback 对象已经在队列中，那么什么都不做。
     *
     * @param callback 要添加的接口对象
     */
    public void addCallback(@Nullable Callback callback) {
        // contains compares with equals, so an object equal to a registered one is not added
        // again.
        if (callback == null) {
            return;
        }
        if (mCallbackList.contains(callback)) {
            return;
        }
        mCallbackList.add(callback);
    }

    /**
     * 从查询队列中移除一个 callback 接口对象。
     * 如果该 callback 对象未在队列中，那么什么都不做。
     *
     * @param callback 要移除的接口对象
     */
    public void removeCallback(@Nullable Callback callback) {
        if (callback == null) {
            return;
        }
        // Removes the first equal entry; an unknown callback leaves the list unchanged.
        mCallbackList.remove(callback);
    }

    public boolean containCallback(@Nullable Callback callback) {
        // True only for a non-null callback that is registered.
        return !(callback == null || !mCallbackList.contains(callback));
    }
}
