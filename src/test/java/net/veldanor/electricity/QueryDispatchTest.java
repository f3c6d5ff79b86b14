/*
 * Checks the order in which Query calls its callbacks for each of its four requests. Its four
 * server fields are swapped by reflection for lambdas that answer with a chosen code. A Proxy
 * implementing Callback records each method name called into mCalls, and send() returns that list
 * for one request. mCode selects the answer: a negative value reports a network failure, and any
 * other value becomes a JSON body holding that code.
 */
package net.veldanor.electricity;

import com.google.gson.Gson;

import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanReceiveFunction;
import net.veldanor.electricity.query.BeanReceiveQuery;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Callback;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Server;
import net.veldanor.electricity.query.Who;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Query's answers to its callbacks, with the server interfaces answering a chosen code. */
@RunWith(RobolectricTestRunner.class)
public class QueryDispatchTest {
    /**
     * Indexed by the call number send() uses: 0 query, 1 bind, 2 unbind, 3 update.
     */
    private static final String[] SUCCESS = {"queryNoError", "bindNoError", "unbindNoError", "updateNoError"};

    private final List<String> mCalls = new ArrayList<>();
    private int mCode;
    /**
     * mSend carries an address, so bind, unbind and update pass the check that the second test
     * shows rejecting a blank one.
     */
    private final BeanSend mSend = new BeanSend.Builder().setArea(Area.EAST).setBuildId("12").setRoomId("204")
            .setEmail("me@example.com").build();

    @Before
    public void setUp() throws Exception {
        Screens.fresh();
        Query query = Query.getInstance();
        query.addCallback((Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[]{Callback.class}, (proxy, method, args) -> {
                    // equals is answered by identity and not recorded, so a list holding this
                    // callback can find it and mCalls lists only callback methods.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    mCalls.add(method.getName());
                    return null;
                }));
        set(query, "mServerQuery", (Server.ServerQuery) (area, build, room, callback) ->
                answer(callback, BeanReceiveQuery.class));
        set(query, "mServerBind", (Server.ServerBind) (area, build, room, email, notify, callback) ->
                answer(callback, BeanReceiveFunction.class));
        set(query, "mServerUnbind", (Server.ServerUnbind) (area, build, room, email, callback) ->
                answer(callback, BeanReceiveFunction.class));
        set(query, "mServerUpdate", (Server.ServerUpdate) (area, build, room, email, notify, callback) ->
                answer(callback, BeanReceiveFunction.class));
    }

    private static void set(Query query, String name, Object server) throws Exception {
        // getDeclaredField finds only fields declared on Query itself. setAccessible lets the
        // private server field be replaced.
        Field field = Query.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(query, server);
    }

    private <T> void answer(retrofit.Callback<T> callback, Class<T> type) {
        // A negative code is expected to reach canNotConnectToServer rather than any code
        // callback.
        if (mCode < 0) {
            callback.failure(RetrofitError.networkError("http://127.0.0.1/", new IOException("refused")));
        } else {
            // The body is built from the code; for example 402 gives {"code":402}, which Gson
            // reads into the receive type. The Response argument is null.
            callback.success(new Gson().fromJson("{\"code\":" + mCode + "}", type), null);
        }
    }

    private List<String> send(int call, int code) {
        mCalls.clear();
        mCode = code;
        Query query = Query.getInstance();
        // call picks the request, each with its own Who value: 0 query, 1 bind, 2 unbind, anything
        // else update.
        boolean sent = call == 0 ? query.query(Who.SWITCH_DORMITORY, mSend) : call == 1 ? query.bind(Who.EMAIL_DIALOG_BIND, mSend)
                : call == 2 ? query.unbind(Who.EMAIL_DIALOG_UNBIND, mSend) : query.update(Who.SET_ALARM_UPDATE, mSend);
        // A false result means no server call was made, so mCalls would be empty and the order
        // checks below would fail for that reason instead.
        assertTrue(sent);
        return mCalls;
    }

    @Test
    public void eachCodeReachesItsCallbackBetweenBeginAndFinish() {
        // Each request is run through the same seven answers. 302 matches none of the codes
        // handled, so it is expected at codeUnknown.
        for (int call = 0; call < 4; call++) {
            assertEquals(Arrays.asList("begin", SUCCESS[call], "finish"), send(call, 200));
            assertEquals(Arrays.asList("begin", "code400", "finish"), send(call, 400));
            assertEquals(Arrays.asList("begin", "code402", "finish"), send(call, 402));
            assertEquals(Arrays.asList("begin", "code410", "finish"), send(call, 410));
            assertEquals(Arrays.asList("begin", "code500", "finish"), send(call, 500));
            assertEquals(Arrays.asList("begin", "codeUnknown", "finish"), send(call, 302));
            assertEquals(Arrays.asList("begin", "canNotConnectToServer", "finish"), send(call, -1));
        }
    }

    @Test
    public void requestsMissingTheirEmailOrWithANegativeThresholdAreNotSent() {
        Query query = Query.getInstance();
        // An address of one space counts as missing. All three calls return false before any
        // server call, so no callback method runs and mCalls stays empty.
        BeanSend noEmail = new BeanSend.Builder(mSend).setEmail(" ").build();
        assertFalse(query.bind(Who.EMAIL_DIALOG_BIND, noEmail));
        assertFalse(query.unbind(Who.EMAIL_DIALOG_UNBIND, noEmail));
        assertFalse(query.update(Who.SET_ALARM_UPDATE, new BeanSend.Builder(mSend).setNotify(-1).build()));
        assertEquals(0, mCalls.size());
    }
}
