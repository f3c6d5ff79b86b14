/*
 * Tests importing the timetable from the hub. setUp stores one 体育 course, opens MainActivity and
 * switches to the hub fragment, found by its tag. logIn plays the page's part: it pulls the typed
 * credentials out of the javascript URL the fragment loads, posts them to the page server's
 * /login, copies any cookie into CookieManager, and reports the page as finished. Other tests feed
 * events straight into hubCourseNoError to check how times become weeks, days and sections, what a
 * bad time does, the exit dialog, and callback cleanup.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;

import net.veldanor.Await;
import net.veldanor.syllabus.fragment.HubFragment;
import net.veldanor.syllabus.query.Cache;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.query.HubBean;
import net.veldanor.syllabus.query.Query;
import net.veldanor.syllabus.query.Who;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

/** Importing the timetable from the hub, and the rules its events are read by. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private MainActivity mActivity;
    private HubFragment mHub;

    @Before
    public void openTheHub() throws Exception {
        StandIns.startAll();
        // 体育 on Friday, sections 7-8, weeks 1 to the current week: the marker that shows whether
        // the timetable was replaced or kept.
        store(course("体育", "郑凯", "东操场", 5, 7, 8, 1, Cache.getCurrentWeek()));
        mActivity = open();
        click(mActivity.findViewById(R.id.activity_main_top_switch));
        mHub = (HubFragment) fragment(mActivity, "syllabus hub fragment");
    }

    /** The user logs in; the web view runs the app's script on the hub's page, which posts the form. */
    private void logIn(String username, String password) throws Exception {
        WebView webView = (WebView) view(mHub, R.id.syllabus_fragment_hub_webview);
        ShadowWebView web = shadowOf(webView);
        String page = System.getProperty("net.veldanor.syllabus.hub.page");
        assertEquals(page, web.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand,
        // with the address the fragment is asserted to have loaded.
        web.getWebViewClient().onPageFinished(webView, page);
        ((EditText) view(mHub, R.id.syllabus_fragment_hub_username)).setText(username);
        ((EditText) view(mHub, R.id.syllabus_fragment_hub_password)).setText(password);
        click(view(mHub, R.id.syllabus_fragment_hub_login));

        // The fragment fills the page's fields with a javascript URL; the regex captures the two
        // JSON-quoted literals non-greedily, and Gson unquotes them, undoing any escaping before
        // they are URL-encoded.
        Matcher script = Pattern.compile("\"username\"\\)\\.value=(\".*?\");.*\"password\"\\)\\.value=(\".*?\");").matcher(web.getLastLoadedUrl());
        assertTrue(script.find());
        HttpURLConnection form = (HttpURLConnection) new URL(page + "/login").openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write(("username=" + URLEncoder.encode(new Gson().fromJson(script.group(1), String.class), "UTF-8")
                + "&password=" + URLEncoder.encode(new Gson().fromJson(script.group(2), String.class), "UTF-8")).getBytes("UTF-8"));
        // The cookie is copied only when the server set one, so later requests from the web view
        // carry the session.
        if (form.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(page, form.getHeaderField("Set-Cookie"));
        }
        web.getWebViewClient().onPageFinished(webView, page + "/login");
    }

    @Test
    public void afterLoginTheHubsCoursesReplaceTheTimetable() throws Exception {
        // With the display-all flag set, the grid is expected to hold four cells after the import.
        Cache.setNeedDisplayAllCourse(app(), true);
        logIn("U201414001", "hust2016");
        // The import leaves three courses in the order 数据结构, 大学英语, 体育, closes the hub fragment and
        // redraws the grid.
        Await.until(() -> stored().size() == 3);
        assertEquals("数据结构 大学英语 体育", stored().get(0).getName() + " " + stored().get(1).getName() + " " + stored().get(2).getName());
        assertEquals("东操场", stored().get(2).getUnits().get(0).getPlace());
        assertNull(fragment(mActivity, "syllabus hub fragment"));
        assertEquals(4, grid(mActivity).getChildCount());
    }

    @Test
    public void aFailedLoginShowsRetryAndThePullFallback() throws Exception {
        // A wrong password shows the network error view, hides the parse progress and keeps the
        // old timetable; the error's action swaps the hub for the pull fragment.
        logIn("U201414001", "wrong");
        Await.until(() -> view(mHub, R.id.syllabus_fragment_hub_network_error_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(mHub, R.id.syllabus_fragment_hub_paras_task_container).getVisibility());
        assertEquals("体育", stored().get(0).getName());
        click(view(mHub, R.id.syllabus_fragment_hub_network_error_veldanor));
        assertNull(fragment(mActivity, "syllabus hub fragment"));
        assertNotNull(fragment(mActivity, "syllabus pull fragment"));
    }

    @Test
    public void unreadableEventsKeepTheTimetableAndShowRetry() throws Exception {
        // Calling hubCourseNoError directly skips login; the start time "8点" cannot be read, so
        // the timetable and the fragment both stay and the retry view shows.
        HubBean bean = new HubBean();
        bean.datas = new ArrayList<>(Collections.singletonList(event("数据结构", "王芳", "2016-02-22 8点", "09:40")));
        mHub.hubCourseNoError(Who.HUB_COURSE, bean, null);
        Await.until(() -> view(mHub, R.id.syllabus_fragment_hub_network_error_container).getVisibility() == View.VISIBLE);
        assertNotNull(fragment(mActivity, "syllabus hub fragment"));
        // A cell's text joins name, place and teacher as name@place&teacher.
        assertEquals("体育@东操场&郑凯", cellText(grid(mActivity).getChildAt(0)));
    }

    @Test
    public void exitConfirmedAfterTheParseEndedLeavesOnce() throws Exception {
        // After a parse that succeeded, back opens a confirm dialog, and the fragment has already
        // left before the dialog is confirmed; confirming must not pop the back stack a second
        // time, so the count stays 0.
        HubBean bean = new HubBean();
        bean.datas = new ArrayList<>(Collections.singletonList(event("数据结构", "王芳", "2016-02-22 08:00", "09:40")));
        mHub.hubCourseNoError(Who.HUB_COURSE, bean, null);
        view(mHub, R.id.syllabus_fragment_hub_top_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Await.until(() -> fragment(mActivity, "syllabus hub fragment") == null);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("数据结构", stored().get(0).getName());
        assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aDestroyedScreenLeavesNoCallbackInTheQuery() throws Exception {
        // A separate activity is destroyed without finishing, and its hub fragment must no longer
        // be in Query's callback list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.activity_main_top_switch));
        Fragment hub = fragment(controller.get(), "syllabus hub fragment");
        controller.pause().stop().destroy();
        assertFalse(((List<?>) ReflectionHelpers.getField(Query.getInstance(), "mCallbackList")).contains(hub));
    }

    /**
     * The end is built from the first 11 characters of start, the "yyyy-MM-dd " date and its
     * space, plus the end time, so start needs at least 11 characters.
     */
    private static HubBean.Data event(String title, String teacher, String start, String end) {
        HubBean.Data event = new HubBean.Data();
        event.title = title;
        event.start = start;
        event.end = start.substring(0, 11) + end;
        event.formattedTxt = new HubBean.Txt();
        event.formattedTxt.name = title;
        event.formattedTxt.teacher = teacher;
        event.formattedTxt.location = "西十二楼S101";
        event.formattedTxt.belong = "计算机学院";
        return event;
    }

    @Test
    public void eventsMapToWeeksDaysAndSectionsAndWeeksMerge() throws Exception {
        HubBean bean = new HubBean();
        bean.datas = new ArrayList<>();
        // Weeks count from Monday 2016-02-22 as week 1, with Sunday as day 0: 02-22 and 02-29 at
        // 08:00 merge into "1-2周 1 1-2节", 03-14 is week 4 and stays separate, 03-06 is a week-2
        // Sunday at 5-6, and the two 03-08 evening slots are sections 9-10 and 11-12.
        String[][] events = {{"2016-02-22 08:00", "09:40"}, {"2016-02-29 08:00", "09:40"}, {"2016-03-14 08:00", "09:40"},
                {"2016-03-02 10:10", "11:50"}, {"2016-03-06 14:00", "15:40"}, {"2016-03-07 16:00", "17:40"},
                {"2016-03-08 18:30", "20:10"}, {"2016-03-08 20:20", "22:00"}};
        for (String[] e : events) {
            bean.datas.add(event("数据结构", "王芳", e[0], e[1]));
        }
        // The same name with another teacher becomes a second course, stored after the first.
        bean.datas.add(event("数据结构", "李明", "2016-02-23 08:00", "09:40"));
        mHub.hubCourseNoError(Who.HUB_COURSE, bean, null);
        Await.until(() -> stored().size() == 2);

        List<String> units = new ArrayList<>();
        for (CourseBeanFormatted.Data.Unit unit : stored().get(0).getUnits()) {
            units.add(unit.weekFrom + "-" + unit.weekTo + "周 " + unit.dayOfWeek + " " + unit.sectionFrom + "-" + unit.sectionTo + "节");
        }
        // Sorting as strings makes the check independent of unit order, which is also why "11-12节"
        // sorts before "9-10节".
        Collections.sort(units);
        assertEquals("[1-2周 1 1-2节, 2-2周 0 5-6节, 2-2周 3 3-4节, 3-3周 1 7-8节, 3-3周 2 11-12节, 3-3周 2 9-10节, 4-4周 1 1-2节]", units.toString());
        assertEquals("李明", stored().get(1).getTeacher());
        assertEquals("西十二楼S101", stored().get(0).getUnits().get(0).getPlace());
    }
}
