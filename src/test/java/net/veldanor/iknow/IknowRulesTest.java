/*
 * Checks the Q&A module's rules at its edges: how Query turns each answer into callback calls,
 * what the detail shows for an unknown question or no connection, where paging of the main list
 * and of search stops, what a blank search box does, and that destroying the screen leaves no
 * callback behind. Two helpers set the scene: cutConnection sends all traffic to a local port with
 * no listener, and dispatched records which Callback methods fire for one Who. tearDown restores
 * the saved ProxySelector before clearing callbacks, because cutConnection changes it for the
 * whole JVM.
 */
package net.veldanor.iknow;

import static org.junit.Assert.assertEquals;
import static net.veldanor.iknow.Steps.idle;
import static net.veldanor.iknow.Steps.open;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.veldanor.Await;
import net.veldanor.iknow.adapter.MainListAdapter;
import net.veldanor.iknow.fragment.DetailFragment;
import net.veldanor.iknow.query.Callback;
import net.veldanor.iknow.query.ListBean;
import net.veldanor.iknow.query.Query;
import net.veldanor.iknow.query.Who;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IknowRulesTest {
    /**
     * Taken when the test instance is created, before any test replaces the default, so tearDown
     * can put it back.
     */
    private final ProxySelector mProxySelector = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(mProxySelector);
        Steps.forgetScreens();
    }

    /** Sends every request through a proxy that no one answers, as with no connection. */
    private static void cutConnection() throws IOException {
        final int port;
        // Port 0 asks the system for a free port; closing the socket at once leaves nothing
        // listening there, so connections through the proxy are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is routed to the same local HTTP proxy, so each request fails to
                // connect whatever its host.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The callback calls that Query makes for one request of the given who, in order. */
    private static List<String> dispatched(Who who, Runnable request) throws Exception {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every Callback method at once, so whatever method Query calls
        // is recorded by its name without writing each one out.
        Callback recorder = (Callback) java.lang.reflect.Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[]{Callback.class}, (proxy, method, args) -> {
                    // equals is answered by identity so the recorder can be matched again when it
                    // is removed.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    // Only calls whose first argument is the requested Who are kept, so answers
                    // meant for other requests are ignored; methods called with no arguments are
                    // skipped.
                    if (args != null && args[0] == who) {
                        calls.add(method.getName());
                    }
                    return null;
                });
        Query.getInstance().addCallback(recorder);
        request.run();
        // finish is the last call each expected list has, so waiting for it means the list is
        // complete when returned.
        Await.until(() -> calls.contains("finish"));
        // Removed so that this recorder does not collect calls during the next dispatched.
        Query.getInstance().removeCallback(recorder);
        return calls;
    }

    @Test
    public void queryDispatchesByTheAnswersCode() throws Exception {
        // Page 1 of size 5 is expected to be a normal answer, page 0 to give code 402, and a
        // detail refresh of question 1 to give code 400; each lands on its own callback between
        // begin and finish.
        assertEquals(Arrays.asList("begin", "listNoError", "finish"),
                dispatched(Who.MAIN_LIST_MORE, () -> Query.getInstance().list(Who.MAIN_LIST_MORE, 1, 5)));
        assertEquals(Arrays.asList("begin", "code402", "finish"),
                dispatched(Who.MAIN_LIST_MORE, () -> Query.getInstance().list(Who.MAIN_LIST_MORE, 0, 5)));
        assertEquals(Arrays.asList("begin", "code400", "finish"),
                dispatched(Who.DETAIL_REFRESH, () -> Query.getInstance().info(Who.DETAIL_REFRESH, 1)));
        // Every request from here on fails to connect; tearDown undoes this.
        cutConnection();
        assertEquals(Arrays.asList("begin", "canNotConnectToServer", "finish"),
                dispatched(Who.HOT_KEYWORD, () -> Query.getInstance().hotKeyword(Who.HOT_KEYWORD, 10)));
    }

    @Test
    public void detailShowsTheErrorOfAnUnknownQuestionOrNoConnection() throws Exception {
        MainActivity activity = open();
        DetailFragment detailFragment = new DetailFragment();
        // Count 0 and id 1 are set before the fragment is added, since they are what its first
        // request uses.
        detailFragment.setCount(0);
        detailFragment.setId(1);
        // Added to the container directly instead of through a list click, so only the values set
        // above reach the fragment.
        activity.getFragmentManager().beginTransaction()
                .add(R.id.wrap_activity_main_fragment_container, detailFragment, detailFragment.getMobclickAgentTag()).commit();
        idle();
        // The detail's first request for question 1 fails, which is shown as this toast.
        Await.until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));

        cutConnection();
        // A refresh after the connection is cut shows the no-connection toast instead.
        Steps.pullDown((ListView) activity.findViewById(R.id.fragment_detail_expandlist));
        Await.until(() -> "无法连接到服务器".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mainListPagesRunToTheEndWithoutRepeats() throws Exception {
        final ListView list = (ListView) open().findViewById(R.id.activity_main_listview);
        Await.until(() -> list.getAdapter().getCount() == 30);
        Steps.pullUp(list);
        Await.until(() -> list.getAdapter().getCount() == 60);
        // The total is 65: pages of 30 give 30, 60, then 65 with a short last page.
        Steps.pullUp(list);
        Await.until(() -> list.getAdapter().getCount() == 65);
        // past the end: the answer comes back empty and the list stays as it is
        Steps.pullUp(list);
        Await.until(() -> list.getTranslationY() == 0);
        // A set counts each id once, so 65 distinct ids over 65 rows means no page repeated rows
        // of another.
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((ListBean.Data) list.getAdapter().getItem(i)).getId());
        }
        assertEquals(65, ids.size());
    }

    @Test
    public void searchPagesStopAtTheTotal() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.activity_main_search).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.fragment_search_editText)).setText("学校");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final ListView results = (ListView) activity.findViewById(R.id.fragment_search_search_listview);
        Await.until(() -> results.getAdapter().getCount() == 51);
        Steps.pullUp(results);
        Await.until(() -> results.getAdapter().getCount() == 66);
        // The header plus all 65 results make 66, so a further pull asks for nothing; the
        // assertion runs at once, so the toast is expected without any answer arriving.
        Steps.pullUp(results);
        assertEquals("已经加载完了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySearchBoxShowsTheHotListAndSearchesNothing() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.activity_main_search).performClick();
        idle();
        // Confirming an empty box only shows this toast.
        activity.findViewById(R.id.fragment_search_confirm).performClick();
        assertEquals("然而亲你并没有输入要搜的东西 -_-|", ShadowToast.getTextOfLatestToast());

        TextView box = (TextView) activity.findViewById(R.id.fragment_search_editText);
        // Text is typed and then replaced by spaces; after the pause the blank box counts as
        // empty, so the hot list is shown and the results hidden.
        box.setText("学校");
        box.setText("  ");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_search_hot_refreshLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_search_search_refreshLayout).getVisibility());
    }

    @Test
    public void aRefreshedPageWithoutDataEmptiesTheList() {
        MainListAdapter adapter = new MainListAdapter(RuntimeEnvironment.getApplication());
        // An answer with code 200 but no data field: reset must leave the adapter with 0 rows.
        adapter.reset(new Gson().fromJson("{\"code\":200}", ListBean.class));
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void destroyingTheScreenWithoutFinishingLeavesNoCallback() throws Exception {
        // Built through a controller so the lifecycle can be driven step by step further down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Await.until(() -> ((ListView) activity.findViewById(R.id.activity_main_listview)).getAdapter().getCount() == 30);
        activity.findViewById(R.id.activity_main_search).performClick();
        idle();
        final ListView hot = (ListView) activity.findViewById(R.id.fragment_search_hot_listview);
        Await.until(() -> hot.getAdapter().getCount() == 31);
        hot.performItemClick(null, 11, 0);
        idle();
        Await.until(() -> activity.findViewById(R.id.head_detail_expandlist_title) != null);
        // the screen, its search and its detail are registered; rotation destroys them without finishing
        controller.pause().stop().destroy();
        // The field is read by reflection since the list is not exposed; it must be empty once
        // destroy has run.
        assertEquals(Collections.emptyList(), ReflectionHelpers.getField(Query.getInstance(), "mCallbackList"));
    }
}
