/*
 * Robolectric tests that drive the library screens end to end: the main screen's hot list,
 * refresh, search, detail and borrow navigation, the borrow history of each reader, the detail
 * screen, and the saved search suggestions. Each test builds an activity, then uses Await.until to
 * poll until the asynchronous load has filled a view, and only then checks texts, visibilities and
 * the intents the screen started.
 */
package net.veldanor.library;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.library.main.LibraryMainActivity;
import net.veldanor.library2.DetailActivity;
import net.veldanor.library2.borrow.BorrowActivity;
import net.veldanor.library2.provider.ActivityMainHistoryRecentProvider;
import net.veldanor.library2.retrofit.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static net.veldanor.library.LibraryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryOtherScreensTest {

    /**
     * Runs before every test, so each test begins only after StandIns.startAll has returned.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    /**
     * Writes the reader's id and name into the application's Cache singleton; the borrow test
     * calls it a second time and reloads the tab, which changes whose books the screen lists.
     */
    private static void signIn(String uid, String name) {
        Cache cache = Cache.getInstance(RuntimeEnvironment.getApplication());
        cache.setStudentId(uid);
        cache.setStudentName(name);
    }

    @Test
    public void libraryMainActivityShowsHotBooksSearchesAndOpensDetailAndBorrow() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first load has begun.
        LibraryMainActivity activity = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        ListView hot = activity.findViewById(R.id.library_rv_hot_books);
        // The hot list fills asynchronously, so the test waits until it holds all ten books before
        // reading row 0.
        Await.until(() -> hot.getAdapter().getCount() == 10);
        assertEquals("三体", text(hot.getAdapter().getView(0, null, hot), R.id.library_tv_book_title));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.library_srl_refresh);
        // The spinner is switched on by hand and onRefresh is called directly, so the wait that
        // follows passes only once the activity itself turns the spinner off.
        refresh.setRefreshing(true);
        activity.onRefresh();
        Await.until(() -> !refresh.isRefreshing());

        ((SearchView) activity.findViewById(R.id.library_sv_search)).setQuery("java", true);
        // Submitting "java" with submit set to true starts the search, and the result list is
        // expected to end with two rows.
        ListView results = activity.findViewById(R.id.library_rv_search_result);
        Await.until(() -> results.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("搜索结果", text(activity.getWindow().getDecorView(), R.id.library_tv_title));
        // The second row opens DetailActivity, and the book id travels as the "bookId" extra.
        results.getAdapter().getView(1, null, results).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0000010", detail.getStringExtra("bookId"));

        // Back in search mode returns to the hot list and its title rather than closing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals("热门图书", text(activity.getWindow().getDecorView(), R.id.library_tv_title));
        shadowOf(activity).clickMenuItem(R.id.library_menu_mine);
        assertEquals(BorrowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void borrowHistoryListsTheReadersBooksOrSaysThereAreNone() throws Exception {
        // This reader is expected to have two borrowed books.
        signIn("U201412345", "张三");
        BorrowActivity activity = Robolectric.buildActivity(BorrowActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.li_borrow_tabs);
        assertEquals("借阅历史", ((TextView) tabs.getChildAt(0)).getText().toString());
        ListView rows = activity.findViewById(R.id.li_fragment_bookhistory_recycler);
        // The adapter is null until the list is set up, so the null check must come before
        // getCount.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // the reversed list in a reversed layout: the server's first book is at the top
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("三体", text(first, R.id.li_item_fragment_bookhistory_name));
        assertEquals("刘慈欣", text(first, R.id.li_item_fragment_bookhistory_author));
        assertEquals("2016-03-01", text(first, R.id.li_item_fragment_bookhistory_time));
        // Clicking a row opens the detail screen with that row's book id.
        first.performClick();
        assertEquals("0000004", shadowOf(activity).getNextStartedActivity().getStringExtra("bookId"));

        // After switching to a reader with no loans, clicking the first tab reloads the list,
        // which then shows the empty view and holds zero rows.
        signIn("U201400001", "李四");
        tabs.getChildAt(0).performClick();
        Await.until(() -> activity.findViewById(R.id.li_fragment_bookhistory_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void bookDetailScreenShowsTheBookItWasGivenAndBackEndsIt() throws Exception {
        // DetailActivity.display needs an activity to start from, so the intent it fires is
        // captured from a plain host and replayed into a built DetailActivity, with its extras
        // exactly as display set them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.display(host, "0000004");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();
        // The title appears only after the book 0000004 has loaded.
        Await.until(() -> "三体".equals(text(root, R.id.li_detail_title)));
        root.findViewById(R.id.li_detail_top_back).performClick();
        Await.until(activity::isFinishing);
    }

    @Test
    public void searchSuggestionsKeepTheQueriesTypedAndOfferThemAgain() throws Exception {
        LibraryMainActivity activity = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.library_sv_search)).setQuery("三体", true);
        // The URI is built from the provider's authority and SearchManager's standard suggestion
        // path, which is the form a SearchView uses to ask for suggestions.
        Uri suggestions = Uri.parse("content://" + ActivityMainHistoryRecentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Await.until(() -> {
            // The cursor is closed by try-with-resources on every poll, and the wait passes once
            // the first suggestion for the argument "三" is the full query "三体" typed earlier.
            try (Cursor cursor = activity.getContentResolver().query(suggestions, null, " ?", new String[]{"三"}, null)) {
                return cursor.moveToFirst() && "三体".equals(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        });
    }
}
