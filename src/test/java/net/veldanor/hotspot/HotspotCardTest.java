/*
 * Drives the hotspot card inside the launcher's MainActivity. After the introduction is closed,
 * the card loads titles into a VerticalViewPager that rolls on every three seconds of main-looper
 * time and opens a title's URL on tap. setUp clears the Query singleton, builds the launcher and
 * looks up the card, pager and status text that every test uses. Tests advance the looper in whole
 * 3 s steps, so the expected page index follows from the number of ticks.
 */
package net.veldanor.hotspot;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.common.widget.VerticalViewPager;
import net.veldanor.hustpass.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotspotCardTest {
    /**
     * The controller is kept so that one test can take the launcher through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> mLauncher;
    private MainActivity mHost;
    private HotspotMainModuleFragment mCard;
    private VerticalViewPager mPager;
    private TextView mText;

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
        // Clearing the Query singleton keeps a card from an earlier test from still being listed
        // as a callback.
        ReflectionHelpers.setStaticField(Query.class, "sInstance", null);
        mLauncher = Robolectric.buildActivity(MainActivity.class).setup();
        mHost = mLauncher.get();
        mHost.onBackPressed(); // closes the first start's introduction
        mCard = (HotspotMainModuleFragment) mHost.getFragmentManager().findFragmentById(R.id.main_activity_main_fragment_hotspot);
        mPager = (VerticalViewPager) mHost.findViewById(R.id.ho_main_module_viewpager);
        mText = (TextView) mHost.findViewById(R.id.ho_main_module_text);
    }

    /** Job 2: the launcher's card is one line high, loads the news titles, rolls on every 3 s, and a tap opens the title's URL. */
    @Test
    public void newsTitlesRollAndTapOpensUrl() throws Exception {
        assertEquals(mHost.getString(R.string.hotspot_loading), mText.getText().toString());
        // The card is one line high while loading, and the test checks again after the titles
        // arrive.
        assertEquals(lineHeight(), mCard.getView().getHeight());
        Await.until(() -> mPager.getVisibility() == View.VISIBLE && page("图书馆新学期开放时间调整") != null);
        assertEquals(View.GONE, mText.getVisibility());
        assertEquals(lineHeight(), mCard.getView().getHeight());
        assertEquals(lineHeight(), page("图书馆新学期开放时间调整").getHeight());
        // Four pages in all. The wrap test shows the third tick landing on item 0 rather than 3.
        assertEquals(4, mPager.getAdapter().getCount());

        // One 3 s step moves the pager from item 0 to item 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, mPager.getCurrentItem());
        page("校运会报名截止日期临近").performClick();
        // The tap is expected to start an ACTION_VIEW intent whose data is the tapped title's URL.
        Intent browse = shadowOf(mHost).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://news.campus.example/2016/09/sports-meet.html", browse.getDataString());
    }

    /** Paging rules: after the last title the extra page wraps back to the first. */
    @Test
    public void tickerWrapsAfterLastTitle() throws Exception {
        Await.until(() -> mPager.getVisibility() == View.VISIBLE);
        // Six seconds is two ticks, giving item 2. One more tick wraps to 0.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, mPager.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, mPager.getCurrentItem());
    }

    /** A second result keeps one 3 s ticker; the destroyed launcher's card leaves the query and stops rolling. */
    @Test
    public void oneTickerPerCardAndNoneAfterDestroy() throws Exception {
        Await.until(() -> mPager.getVisibility() == View.VISIBLE);
        PagerAdapter first = mPager.getAdapter();
        // A second query sets a new adapter. After one 3 s step the item is 1; two tickers running
        // together would have reached 2.
        Query.getInstance().query();
        Await.until(() -> mPager.getAdapter() != first);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, mPager.getCurrentItem());

        // After destroy the card is no longer a Query callback. A further 3 s leaves the item at
        // 1, so its ticker has stopped.
        mLauncher.pause().stop().destroy();
        assertFalse(Query.getInstance().containCallback(mCard));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, mPager.getCurrentItem());
    }

    /** No news and a failed connection each show their text in place of the ticker. */
    @Test
    public void noNewsAndConnectionFailureShowTheirText() {
        // noData and canNotConnectToServer are called directly on the card rather than reached
        // through a server answer.
        mCard.noData(null);
        assertEquals(mHost.getString(R.string.hotspot_no_hotspots), mText.getText().toString());
        assertEquals(View.GONE, mPager.getVisibility());
        // Runs pending main-looper work so that the height read next reflects the no-news layout.
        ShadowLooper.idleMainLooper();
        assertEquals(lineHeight(), mCard.getView().getHeight());
        mCard.canNotConnectToServer(RetrofitError.networkError("http://127.0.0.1/hotnews", new IOException()));
        assertEquals(mHost.getString(R.string.hotspot_connect_failure), mText.getText().toString());
        assertEquals(View.VISIBLE, mText.getVisibility());
    }

    /** The card's one line on the launcher, 48dp. */
    private int lineHeight() {
        // Converts 48dp to pixels and rounds; at density 1.5 this is 72 px.
        return Math.round(48 * mHost.getResources().getDisplayMetrics().density);
    }

    private View page(String title) {
        // Only the child views the pager currently holds are searched. null means the title is not
        // among them, and the await in the first test keeps polling on that.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            TextView page = (TextView) mPager.getChildAt(i);
            if (title.equals(page.getText().toString())) {
                return page;
            }
        }
        return null;
    }
}
