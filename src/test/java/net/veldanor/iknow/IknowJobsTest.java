/*
 * Exercises the Q&A screens end to end against the answers StandIns serves: the question list and
 * its paging by pull, the hot list and search inside the search fragment, and the detail fragment
 * with its answers and comments. Each test opens the main screen through Steps.open and waits with
 * Await.until for counts that appear only once asynchronous answers arrive. tearDown clears the
 * callbacks held by the Query singleton, so screens of one test get no answers during the next.
 */
package net.veldanor.iknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.veldanor.iknow.Steps.idle;
import static net.veldanor.iknow.Steps.open;
import static net.veldanor.iknow.Steps.rowText;
import static net.veldanor.iknow.Steps.text;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import net.veldanor.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IknowJobsTest {
    @Before
    public void setUp() throws Exception {
        StandIns.startAll();
    }

    @After
    public void tearDown() throws Exception {
        Steps.forgetScreens();
    }

    @Test
    public void questionListShowsTheLatestPageAndPulls() throws Exception {
        MainActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.activity_main_listview);
        // A page holds 30 questions and the list stays empty until the first answer, so the count
        // is awaited rather than asserted.
        Await.until(() -> list.getAdapter().getCount() == 30);
        assertEquals("宿舍在哪里？", rowText(list, 0, R.id.item_activity_main_list_question));
        assertEquals("4个回答", rowText(list, 0, R.id.item_activity_main_list_count));
        assertEquals("喵喵", rowText(list, 0, R.id.item_activity_main_list_best_answer_user));

        // Pulling up at the end appends the next page (30 to 60); pulling down at the top reloads
        // the first page and replaces the list, so it drops back to 30.
        Steps.pullUp(list);
        Await.until(() -> list.getAdapter().getCount() == 60);
        Steps.pullDown(list);
        Await.until(() -> list.getAdapter().getCount() == 30);
    }

    @Test
    public void hotListShowsKeywordsAndQuestionsThatOpen() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.activity_main_search).performClick();
        idle();
        final ListView hot = (ListView) activity.findViewById(R.id.fragment_search_hot_listview);
        // the header, 10 keywords, then 20 questions
        Await.until(() -> hot.getAdapter().getCount() == 31);
        // Position 0 is the header, so the 10 keywords sit at 1 to 10 and the first question at
        // 11.
        assertEquals("选课", rowText(hot, 1, R.id.item_search_hot_content));
        assertEquals("奖学金的评定满了怎么办？", rowText(hot, 11, R.id.item_search_hot_content));

        // Position 11 is the first hot question; clicking it opens that question's detail.
        hot.performItemClick(null, 11, 0);
        idle();
        // the detail and its header are added only once the fragment runs and its answer arrives
        Await.until(() -> activity.findViewById(R.id.head_detail_expandlist_title) != null
                && text(activity.findViewById(R.id.fragment_detail_expandlist), R.id.head_detail_expandlist_title)
                .equals("奖学金的评定满了怎么办？"));
        activity.findViewById(R.id.fragment_detail_top_back).performClick();
        idle();

        // Position 1 is the first keyword; clicking it puts the keyword in the search box and
        // lists its results, a header plus 5 rows, 6 in all.
        hot.performItemClick(null, 1, 0);
        final ListView results = (ListView) activity.findViewById(R.id.fragment_search_search_listview);
        Await.until(() -> results.getAdapter().getCount() == 6);
        assertEquals("选课", text(activity.getWindow().getDecorView(), R.id.fragment_search_editText));
        assertEquals("约5个相关问题", text(results, R.id.head_search_list_text));
        // The layout wrapping the results list must be shown for the results to be seen.
        assertEquals(View.VISIBLE, ((View) results.getParent()).getVisibility());
    }

    @Test
    public void searchListsResultsAfterThePauseAndLoadsMore() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.activity_main_search).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.fragment_search_editText)).setText("学校");
        // Moves the main looper clock one second on, so the search that waits for typing to pause
        // gets to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final ListView results = (ListView) activity.findViewById(R.id.fragment_search_search_listview);
        // the header and the first page of 50
        Await.until(() -> results.getAdapter().getCount() == 51);
        assertEquals("约65个相关问题", text(results, R.id.head_search_list_text));
        assertEquals("宿舍在哪里？", rowText(results, 1, R.id.item_search_list_title));

        // The total is 65, so the second page adds only 15 rows: the header plus 65 results makes
        // 66.
        Steps.pullUp(results);
        Await.until(() -> results.getAdapter().getCount() == 66);
    }

    @Test
    public void detailShowsAnswersWithCommentsAndRefreshes() throws Exception {
        MainActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.activity_main_listview);
        Await.until(() -> list.getAdapter().getCount() == 30);
        list.performItemClick(null, 0, 0);
        idle();
        final ExpandableListView answers = (ExpandableListView) activity.findViewById(R.id.fragment_detail_expandlist);
        // The first question has 4 answers, one group each.
        Await.until(() -> answers.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals("4个回答", text(activity.getWindow().getDecorView(), R.id.fragment_detail_answer_count));
        assertEquals("宿舍在哪里？", text(answers, R.id.head_detail_expandlist_title));

        // Group views are built from the adapter directly, so they can be checked whether or not
        // they are on screen; group 0 is the best answer and shows its marker, group 1 hides it.
        View best = answers.getExpandableListAdapter().getGroupView(0, false, null, answers);
        assertEquals("喵喵", text(best, R.id.item_detail_expandlist_group_user));
        assertEquals("评论[2]", text(best, R.id.item_detail_expandlist_group_comment));
        assertEquals(View.VISIBLE, best.findViewById(R.id.item_detail_expandlist_group_is_bast_answer).getVisibility());
        View other = answers.getExpandableListAdapter().getGroupView(1, false, null, answers);
        assertEquals(View.GONE, other.findViewById(R.id.item_detail_expandlist_group_is_bast_answer).getVisibility());
        // Group 0 reports 2 comments, so child 1 is its second comment.
        View comment = answers.getExpandableListAdapter().getChildView(0, 1, true, null, answers);
        assertTrue(text(comment, R.id.item_detail_expandlist_child_content).length() > 0);

        Steps.pullDown(answers);
        // The pull moves the list itself, so a positive translation shows the pull took hold
        // before the refresh's answer arrives.
        assertTrue(answers.getTranslationY() > 0);
        // the refresh's answer puts the pulled list back
        Await.until(() -> answers.getTranslationY() == 0);
    }
}
