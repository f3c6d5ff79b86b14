/*
 * Checks what each library view shows when its server cannot be reached: the home card's failure
 * text, a toast on the library screen and on a detail, and the hot screen ending its refresh. The
 * endpoint system property points at a port with no listener for the whole test. The finally block
 * puts the earlier value back, or clears the property if it was unset, so later tests see their
 * own endpoint.
 */
package net.veldanor.library;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import net.veldanor.Await;
import net.veldanor.library.main.LibraryMainActivity;
import net.veldanor.library.mainmodule.LibraryMainModuleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

/** Runs in a sandbox of its own (other config), so the query classes load afresh with a dead endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.veldanor.library.adapter")
public class LibraryNoConnectionTest {
    private static final String ENDPOINT = "net.veldanor.library.endpoint";

    @Test
    public void withoutTheServerTheCardTheScreenAndTheDetailSaySo() throws Exception {
        String endpoint = System.getProperty(ENDPOINT);
        // Port 0 picks a free port; closing the socket before any use leaves nothing listening, so
        // connections to the endpoint are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ENDPOINT, "http://127.0.0.1:" + closed.getLocalPort() + "/lib/");
        }
        try {
            LibraryRulesTest.firstClicked();
            LibraryMainModuleFragment card = LibraryJobsTest.card();
            // The card shows its failure view once the query fails.
            Await.until(() -> card.getView().findViewById(R.id.li_fragment_mainmodule_failure).getVisibility() == View.VISIBLE);
            assertEquals("无法连接到服务器君=_=!", LibraryJobsTest.text(card.getView(), R.id.li_fragment_mainmodule_failure_text));

            Robolectric.buildActivity(MainActivity.class).setup();
            Await.until(() -> ShadowToast.showedToast("连接服务器失败"));

            LibraryRulesTest.openDetail("0000001");
            String message = RuntimeEnvironment.getApplication().getString(R.string.li_detail_can_not_connect_to_server);
            Await.until(() -> ShadowToast.showedToast(message));

            LibraryMainActivity hot = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
            SwipeRefreshLayout refresh = hot.findViewById(R.id.library_srl_refresh);
            // The indicator is set by hand before onRefresh, so the wait checks that the failed
            // answer turns it off and hides the progress bar.
            refresh.setRefreshing(true);
            hot.onRefresh();
            Await.until(() -> !refresh.isRefreshing() && hot.findViewById(R.id.library_pb_wait).getVisibility() != View.VISIBLE);
        } finally {
            // System.setProperty rejects a null value, so an endpoint that was unset is restored
            // by clearing it.
            if (endpoint == null) {
                System.clearProperty(ENDPOINT);
            } else {
                System.setProperty(ENDPOINT, endpoint);
            }
        }
    }
}
