/*
 * Sends electricity-account requests (query, bind, unbind, update) to a remote server and reports
 * each outcome to every registered listener. A single shared instance builds one Retrofit adapter
 * and one proxy per server operation. Each public method first validates the BeanSend for its
 * operation and returns false without notifying anyone if that fails. Otherwise it calls begin on
 * all listeners, fires an asynchronous call and returns true at once. When the reply arrives, the
 * code in the response body picks one handler, then every listener gets finish; a transport
 * failure reports canNotConnectToServer and finish instead.
 */
package net.veldanor.electricity.query;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * mCallbackList is not declared here; it comes from the generic base class and is created in the
 * private constructor. It is walked with for-each loops in every callback, so listeners should not
 * be added or removed from inside those callbacks.
 */
public class Query extends net.veldanor.common.query.Query<Callback> {
    public final static boolean DEBUG = false;

    private static final String TAG = Query.class.getSimpleName();

    /**
     * Four Retrofit proxies, one per operation interface, all built from the same adapter and
     * therefore sharing one endpoint and configuration.
     */
    private Server.ServerQuery mServerQuery;
    private Server.ServerBind mServerBind;
    private Server.ServerUnbind mServerUnbind;
    private Server.ServerUpdate mServerUpdate;

    /**
     * Lazily created by getInstance; null until the first call.
     */
    private static Query sInstance = null;

    private Query() {
        mCallbackList = new ArrayList<Callback>();

        // LogLevel.NONE keeps Retrofit from writing any request or response logs of its own;
        // errors are logged only by the failure handlers below.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Server.ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        mServerQuery = restAdapter.create(Server.ServerQuery.class);
        mServerBind = restAdapter.create(Server.ServerBind.class);
        mServerUnbind = restAdapter.create(Server.ServerUnbind.class);
        mServerUpdate = restAdapter.create(Server.ServerUpdate.class);
    }

    /**
     * Double-checked creation. The outer test skips the lock once the instance exists. The inner
     * test stops two threads that both saw null from each building a separate Query.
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

    /**
     * A true result means only that the request was sent, not that it succeeded; the outcome
     * arrives later through the listeners. On false no listener method runs, not even begin or
     * finish.
     */
    public boolean query(@NonNull final Who who,
                         @NonNull final BeanSend send) {
        if (!send.checkForQuery()) {
            Log.e(TAG, "send.checkForQuery() failure. email=" + (send.getEmail() == null ? "null" : send.getEmail()));
            return false;
        }

        // begin runs before the request is issued, so a listener always sees begin before any
        // outcome for the same Who. Both the success and failure paths end with finish for every
        // listener, so begin and finish stay paired.
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        // Passing a Callback as the last argument makes this a Retrofit 1 asynchronous call, so
        // this method does not block.
        mServerQuery.query(send.getAreaString(),
                send.getBuildId(),
                send.getRoomId(),
                new retrofit.Callback<BeanReceiveQuery>() {
                    @Override
                    public void success(BeanReceiveQuery receive, Response response) {
                        // Dispatches on the code inside the parsed body, not the HTTP status. In
                        // Retrofit 1 a non-2xx HTTP reply goes to failure instead. For example, a
                        // 200 HTTP reply whose body holds code 500 reaches code500 here.
                        switch (receive.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.queryNoError(who, send, receive, response);
                                }
                                break;

                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;

                            // code410 is the only error handler that is also given the original
                            // send, so a listener can see which area, building or room the
                            // rejected request named.
                            case 410:
                                for (Callback callback : mCallbackList) {
                                    callback.code410(who, send, response);
                                }
                                break;

                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;

                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;

                            // Any body code other than 200, 400, 402, 410 and 500 lands here.
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }

                        // finish runs in a separate pass after the switch. With listeners A and B
                        // and code 200, the order is A.queryNoError, B.queryNoError, A.finish,
                        // B.finish.
                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage());

                        // The failure path interleaves the two calls per listener instead:
                        // A.canNotConnectToServer, A.finish, then B.canNotConnectToServer,
                        // B.finish. The Who passed in is reported back unchanged so listeners can
                        // tell which caller this answers.
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                });

        return true;
    }

    /**
     * Same flow as query, but validated with checkForBind. It also sends the email and the notify
     * value, and a body code 200 goes to bindNoError.
     */
    public boolean bind(@NonNull final Who who,
                        @NonNull final BeanSend send) {
        if (!send.checkForBind()) {
            Log.e(TAG, "send.checkForBind() failure. email=" + (send.getEmail() == null ? "null" : send.getEmail()));
            return false;
        }

        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        // The notify value is sent as the integer form field named notify.
        mServerBind.bind(send.getAreaString(),
                send.getBuildId(),
                send.getRoomId(),
                send.getEmail(),
                send.getNotify(),
                new retrofit.Callback<BeanReceiveFunction>() {
                    @Override
                    public void success(BeanReceiveFunction receive, Response response) {
                        // Same code mapping as in query; only the 200 branch differs.
                        switch (receive.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.bindNoError(who, send, receive, response);
                                }
                                break;

                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;

                            case 410:
                                for (Callback callback : mCallbackList) {
                                    callback.code410(who, send, response);
                                }
                                break;

                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;

                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;

                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }

                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage());

                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                });

        return true;
    }

    /**
     * Like bind but validated with checkForUnbind and sends no notify value. The parameters travel
     * in the URL of a DELETE request, and a body code 200 goes to unbindNoError.
     */
    public boolean unbind(@NonNull final Who who,
                          @NonNull final BeanSend send) {
        if (!send.checkForUnbind()) {
            Log.e(TAG, "send.checkForUnbind() failure. email=" + (send.getEmail() == null ? "null" : send.getEmail()));
            return false;
        }

        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServerUnbind.unbind(send.getAreaString(),
                send.getBuildId(),
                send.getRoomId(),
                send.getEmail(),
                new retrofit.Callback<BeanReceiveFunction>() {
                    @Override
                    public void success(BeanReceiveFunction receive, Response response) {
                        // Same code mapping as in query; only the 200 branch calls a different
                        // handler.
                        switch (receive.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.unbindNoError(who, send, receive, response);
                                }
                                break;

                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;

                            case 410:
                                for (Callback callback : mCallbackList) {
                                    callback.code410(who, send, response);
                                }
                                break;

                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;

                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;

                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }

                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage());

                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                });

        return true;
    }

    /**
     * Sends the same fields as bind, validated with checkForUpdate, but as a PUT. A body code 200
     * goes to updateNoError.
     */
    public boolean update(@NonNull final Who who,
                          @NonNull final BeanSend send) {
        if (!send.checkForUpdate()) {
            Log.e(TAG, "send.checkForUpdate() failure. email=" + (send.getEmail() == null ? "null" : send.getEmail()));
            return false;
        }

        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServerUpdate.update(send.getAreaString(),
                send.getBuildId(),
                send.getRoomId(),
                send.getEmail(),
                send.getNotify(),
                new retrofit.Callback<BeanReceiveFunction>() {
                    @Override
                    public void success(BeanReceiveFunction receive, Response response) {
                        // Same code mapping as in query; only the 200 branch differs.
                        switch (receive.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.updateNoError(who, send, receive, response);
                                }
                                break;

                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;

                            case 410:
                                for (Callback callback : mCallbackList) {
                                    callback.code410(who, send, response);
                                }
                                break;

                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;

                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;

                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }

                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage());

                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                });

        return true;
    }
}
