/*
 * Drives the library module against the answers StandIns serves: the home card fragment, the
 * library screen's hot tags and search, and the book detail with its holdings. card hosts a fresh
 * LibraryMainModuleFragment in an empty activity, and text reads a TextView's text or returns null
 * when the view is gone, which tells the detail test that the page has closed.
 * LibraryNoConnectionTest reuses both helpers. Each test waits with Await.until for views that
 * asynchronous answers fill in.
 */
package net.veldanor.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.library.mainmodule.LibraryMainModuleFragment;
import net.veldanor.library.query.Query;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists as soon as card returns.
     */
    static LibraryMainModuleFragment card() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryMainModuleFragment card = new LibraryMainModuleFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Null rather than an exception when the id is not found, so a check can tell an absent
        // view from an empty one.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void cardShowsHintThenHotTitlesAndOpensTheLibrary() throws Exception {
        LibraryMainModuleFragment first = card();
        // Before its first click the card shows the hint and is not registered as a Query
        // callback.
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.li_fragment_mainmodule_firstclick).getVisibility());
        assertFalse(Query.getInstance().containCallback(first));
        first.getView().performClick();
        // Clicking the card starts the library MainActivity.
        Intent started = shadowOf(first.getActivity()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A second card, made after the click above, shows 8 hot titles in its grid and hides the
        // hint.
        LibraryMainModuleFragment later = card();
        GridLayout grid = later.getView().findViewById(R.id.li_fragment_mainmodule_gridlayout);
        Await.until(() -> grid.getChildCount() == 8);
        assertEquals("三体", text(grid.getChildAt(0), R.id.li_item_fragment_mainmodule_text));
        assertEquals(View.GONE, later.getView().findViewById(R.id.li_fragment_mainmodule_firstclick).getVisibility());
    }

    @Test
    public void libraryScreenShowsHotTagsAndATagOpensItsDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlowLayout tags = activity.findViewById(R.id.li_main_hot_flowlayout);
        // 10 hot tags are expected; the tag at index 1 opens a detail whose title matches its
        // text.
        Await.until(() -> tags.getChildCount() == 10);
        assertEquals("活着", text(tags.getChildAt(1), R.id.li_hot_item_textview));
        tags.getChildAt(1).findViewById(R.id.li_hot_item_textview).performClick();
        Await.until(() -> "活着".equals(text(activity.getWindow().getDecorView(), R.id.li_detail_title)));
    }

    @Test
    public void searchListsResultsAndARowOpensItsDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText keywords = activity.findViewById(R.id.li_main_keywords);
        ListView list = activity.findViewById(R.id.li_main_search_listview);
        keywords.setText("java");
        // Three seconds of main looper time let the delayed search after typing run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Await.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Java核心技术 卷I", text(row, R.id.li_search_item_title));
        assertEquals("Cay S. Horstmann", text(row, R.id.li_search_item_author));

        // Clearing the box shows the hot tags and hides the results at once, with no looper
        // advance.
        keywords.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_main_hot_container).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        keywords.setText("余华");
        // Here the search button starts the search with no looper advance; the wait also needs the
        // list shown again after the clear above.
        activity.findViewById(R.id.li_main_search).performClick();
        Await.until(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        // The row's view is passed so the click carries the view of row 0 along with its position.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Await.until(() -> "活着".equals(text(activity.getWindow().getDecorView(), R.id.li_detail_title)));
    }

    @Test
    public void detailShowsTheBookAndItsHoldingsRefreshesAndGoesBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlowLayout tags = activity.findViewById(R.id.li_main_hot_flowlayout);
        Await.until(() -> tags.getChildCount() == 10);
        tags.getChildAt(0).findViewById(R.id.li_hot_item_textview).performClick();
        View root = activity.getWindow().getDecorView();
        Await.until(() -> "三体".equals(text(root, R.id.li_detail_title)));
        assertEquals("刘慈欣", text(root, R.id.li_detail_author));
        assertEquals("9787536692930", text(root, R.id.li_detail_isbn));
        assertEquals("重庆出版社", text(root, R.id.li_detail_publisher));
        ListView holdings = root.findViewById(R.id.li_detail_listview);
        // Two holdings; the on-shelf row at index 1 must get a different background colour from
        // row 0, which is opaque white.
        assertEquals(2, holdings.getAdapter().getCount());
        View onShelf = holdings.getAdapter().getView(1, null, holdings);
        assertEquals("在架上", text(onShelf, R.id.li_detail_item_status));
        assertEquals(0xffe4fbf4, ((ColorDrawable) onShelf.getBackground()).getColor());
        assertEquals(0xffffffff, ((ColorDrawable) holdings.getAdapter().getView(0, null, holdings).getBackground()).getColor());
        ImageView cover = root.findViewById(R.id.li_detail_picture);
        // The cover loads asynchronously; a BitmapDrawable shows the image has arrived.
        Await.until(() -> cover.getDrawable() instanceof BitmapDrawable);

        root.findViewById(R.id.li_detail_top_refresh).performClick();
        // Refresh shows a dialog while it reloads and closes it once the answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        root.findViewById(R.id.li_detail_top_back).performClick();
        // After Back, the looper runs the removal, and text then returns null because the title
        // view is gone.
        ShadowLooper.idleMainLooper();
        assertNull(root.findViewById(R.id.li_detail_title));
    }
}
