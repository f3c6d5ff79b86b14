/*
 * Tests the order of callbacks that the Query singleton sends to its listeners, and what the
 * library screens do with each outcome. setUp registers a Recorder that logs each callback as a
 * short string, so a test can wait for one entry and then compare the whole sequence. The tests
 * cover hot lists, search pieces, unknown and partial book details, and whether destroyed screens
 * are removed from Query's callback list.
 */
package net.veldanor.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import net.veldanor.Await;
import net.veldanor.library.fragment.DetailFragment;
import net.veldanor.library.mainmodule.LibraryMainModuleFragment;
import net.veldanor.library.query.BeanDetail;
import net.veldanor.library.query.BeanHot;
import net.veldanor.library.query.BeanSearch;
import net.veldanor.library.query.Callback;
import net.veldanor.library.query.Query;
import net.veldanor.library.query.Who;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /** Writes down what Query hands a screen, in order. */
    static class Recorder implements Callback {
        /**
         * Entries are kept in arrival order: a hot result carries its book count and each search
         * piece carries its title, so tests can check both how many there were and in what order.
         */
        final List<String> calls = new ArrayList<>();

        public void begin(@NonNull Who who) {
            calls.add("begin");
        }

        public void hotNoError(@NonNull Who who, @NonNull BeanHot beanHot, @NonNull Response response) {
            calls.add("hot " + beanHot.getData().size());
        }

        public void searchNoError(@NonNull Who who, @NonNull BeanSearch beanSearch, @NonNull Response response) {
            calls.add("search");
        }

        public void detailNoError(@NonNull Who who, @NonNull BeanDetail beanDetail, @NonNull Response response) {
            calls.add("detail");
        }

        public void unknownError(@NonNull Who who, @Nullable Response response) {
            calls.add("unknown");
        }

        public void searchPieceNoError(@NonNull Who who, @NonNull BeanSearch.Data data) {
            calls.add(data.getTitle());
        }

        public void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error) {
            calls.add("no connection");
        }

        public void finish(@NonNull Who who) {
            calls.add("finish");
        }
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh Recorder.
     */
    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
        // Query is a singleton, so the recorder also hears the requests that screens start on
        // their own.
        Query.getInstance().addCallback(mRecorder);
    }

    /**
     * Sets key_first_clicked in the preferences file li_fragment_main_module before a card is
     * made; commit() writes synchronously, so the value is in place before the card reads it.
     */
    static void firstClicked() {
        RuntimeEnvironment.getApplication().getSharedPreferences("li_fragment_main_module", Context.MODE_PRIVATE)
                .edit().putBoolean("key_first_clicked", true).commit();
    }

    /**
     * DetailFragment is added without arguments, so the book id reaches it only through the
     * activity's intent under KEY_BOOK_ID; commit() is asynchronous, so callers wait on recorder
     * entries rather than on views.
     */
    static View openDetail(String bookId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(DetailFragment.KEY_BOOK_ID, bookId)).setup().get();
        activity.getFragmentManager().beginTransaction().add(R.id.li_fragment_container_main, new DetailFragment()).commit();
        return activity.getWindow().getDecorView();
    }

    private void await(String call) throws Exception {
        Await.until(() -> mRecorder.calls.contains(call));
    }

    @Test
    public void codeTwoHundredIsAResultAnyOtherAnUnknownErrorTheCardShows() throws Exception {
        // A hot request for three books should yield exactly one result between begin and finish.
        Query.getInstance().hot(Who.QUERY_HOT, 3);
        await("finish");
        assertEquals(Arrays.asList("begin", "hot 3", "finish"), mRecorder.calls);

        firstClicked();
        LibraryMainModuleFragment card = LibraryJobsTest.card();
        // The card's own load of eight books is awaited before the list is cleared, so its entries
        // cannot mix into the sequence checked next.
        await("hot 8");
        mRecorder.calls.clear();
        // A request for 31 books is expected to end in unknownError, and the card, which also
        // listens to Query, then shows its failure text and panel.
        Query.getInstance().hot(Who.QUERY_DISPLAY_HOT, 31);
        await("finish");
        assertEquals(Arrays.asList("begin", "unknown", "finish"), mRecorder.calls);
        assertEquals("出现未知错误=_=!", LibraryJobsTest.text(card.getView(), R.id.li_fragment_mainmodule_failure_text));
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.li_fragment_mainmodule_failure).getVisibility());
    }

    @Test
    public void searchResultsArriveOnePieceEachInOrderAndNoneForNoMatch() throws Exception {
        // Each match arrives as its own searchPieceNoError, in server order, and no "search" entry
        // appears.
        Query.getInstance().searchQuick(Who.QUERY_SEARCH_QUICK, "java", 30);
        await("finish");
        assertEquals(Arrays.asList("begin", "Java编程思想", "Java核心技术 卷I", "finish"), mRecorder.calls);

        mRecorder.calls.clear();
        // With no match, the sequence is only begin and finish, with nothing in between.
        Query.getInstance().searchQuick(Who.QUERY_SEARCH_QUICK, "no such book", 30);
        await("finish");
        assertEquals(Arrays.asList("begin", "finish"), mRecorder.calls);
    }

    @Test
    public void detailOfAnUnknownBookSaysSoAndOneWithoutHoldingsStillShows() throws Exception {
        // An unknown id ends in unknownError and the li_detail_unknown_error toast.
        openDetail("9999999");
        await("unknown");
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.li_detail_unknown_error)));

        mRecorder.calls.clear();
        // Book 0000012 still shows its author even though its holdings list is empty.
        View root = openDetail("0000012");
        await("detail");
        assertEquals("Mark Lutz", LibraryJobsTest.text(root, R.id.li_detail_author));
        assertEquals(0, ((ListView) root.findViewById(R.id.li_detail_listview)).getAdapter().getCount());

        mRecorder.calls.clear();
        root = openDetail("0000011");
        await("detail");
        assertEquals("本书已全部调往东校区分馆，正在编目。", LibraryJobsTest.text(root, R.id.li_detail_description));
        assertEquals(View.VISIBLE, root.findViewById(R.id.li_detail_description).getVisibility());
    }

    @Test
    public void screensDestroyedWithoutFinishingLeaveNoCallback() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(DetailFragment.KEY_BOOK_ID, "0000004")).setup();
        DetailFragment detail = new DetailFragment();
        // commitNow attaches the fragment before the next line runs.
        screen.get().getFragmentManager().beginTransaction().add(R.id.li_fragment_container_main, detail).commitNow();
        firstClicked();
        ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
        LibraryMainModuleFragment card = new LibraryMainModuleFragment();
        home.get().getFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        // Waiting for the detail and both hot loads ensures every screen has registered with Query
        // before any of them is destroyed.
        Await.until(() -> mRecorder.calls.contains("detail") && mRecorder.calls.contains("hot 10") && mRecorder.calls.contains("hot 8"));
        // rotation destroys them without finishing
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        // Reads Query's private mCallbackList by reflection: after a destroy without finish, none
        // of the activity, the detail fragment or the card may remain in it.
        List<?> callbacks = ReflectionHelpers.getField(Query.getInstance(), "mCallbackList");
        assertFalse(callbacks.contains(screen.get()) || callbacks.contains(detail) || callbacks.contains(card));
    }
}
