/*
 * Lets the user sign in to the hub web system through an embedded WebView, then turns the hub's
 * course events into a timetable. prepare clears cookies and loads the login page, and login fills
 * and submits the form with JavaScript once a page has finished loading. The next finished page
 * passes the hub cookie to Query, whose results come back to this fragment through the Callback
 * methods. A successful response starts ParasHubCourseTask, which groups raw events by title and
 * teacher, merges their weeks while reporting progress, and hands the result to the subclass
 * through onHubLoadSuccess before the screen closes. Parse failures travel through a main-looper
 * Handler to the same error view that network failures use.
 */
package net.veldanor.syllabus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import net.veldanor.common.BaseFragment;
import net.veldanor.syllabus.MainActivity;
import net.veldanor.syllabus.R;
import net.veldanor.syllabus.query.Callback;
import net.veldanor.syllabus.query.CourseBean;
import net.veldanor.syllabus.query.CourseBeanFormatted;
import net.veldanor.syllabus.query.HubBean;
import net.veldanor.syllabus.query.HubServer;
import net.veldanor.syllabus.query.IdNameBean;
import net.veldanor.syllabus.query.Query;
import net.veldanor.syllabus.query.Who;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves both as a Query result listener and as the Handler callback that carries parse failures
 * from the background thread back to the main thread.
 */
public abstract class HubFragment extends BaseFragment implements Callback, Handler.Callback {
    /**
     * A JVM system property can override the login page; otherwise prepare loads the built-in
     * default.
     */
    private static final String HUB_PAGE = System.getProperty("net.veldanor.syllabus.hub.page", "https://hub.hust.edu.cn");

    private EditText mUsername;
    private EditText mPassword;
    private View mLogin;
    /**
     * Visible from form submission until parsing ends; onPageFinished reads its visibility to tell
     * that the page it just loaded follows a login.
     */
    private View mParasHubCourseContainer;
    private ProgressBar mParasHubCourseProgressBar;
    private TextView mParasHubCoursePercent;
    private View mErrorContainer;
    private View mLoadFirstPageCompleted;
    /**
     * Shown when login is pressed before any page has finished loading, and hidden again by
     * onPageFinished or prepare.
     */
    private View mLoadFirstPageUncompleted;
    private ProgressBar mProgressBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.syllabus_fragment_hub, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Bound to the main looper, so a message sent from doInBackground runs handleMessage on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), this);

        mProgressBar = (ProgressBar) findViewById(R.id.syllabus_fragment_hub_progress);

        findViewById(R.id.syllabus_fragment_hub_top_back)
                .setOnClickListener(ClickGuard.wrap(v -> onBackPressed()));

        mParasHubCourseContainer = findViewById(R.id.syllabus_fragment_hub_paras_task_container);
        mParasHubCourseProgressBar = (ProgressBar) findViewById(R.id.syllabus_fragment_hub_paras_task_progress);
        mParasHubCoursePercent = (TextView) findViewById(R.id.syllabus_fragment_hub_paras_task_percent);
        mErrorContainer = findViewById(R.id.syllabus_fragment_hub_network_error_container);

        // Retry reruns prepare, which resets the views and reloads the login page with fresh
        // cookies.
        findViewById(R.id.syllabus_fragment_hub_network_error_retry)
                .setOnClickListener(ClickGuard.wrap(v -> prepare()));

        findViewById(R.id.syllabus_fragment_hub_network_error_veldanor)
                .setOnClickListener(
                        ClickGuard.wrap(
                                v -> {

                                    // The activity is taken before the pop, because the fragment
                                    // may no longer be attached afterwards.
                                    MainActivity activity = (MainActivity) getActivity();
                                    // The hub screen is popped immediately, before the activity
                                    // shows the pull screen, so that screen is not stacked above
                                    // this one.
                                    getFragmentManager().popBackStackImmediate();
                                    activity.displayFragmentPull();
                                }
                        )
                );

        mLoadFirstPageCompleted = findViewById(R.id.syllabus_fragment_hub_loaded_status);
        mLoadFirstPageUncompleted = findViewById(R.id.syllabus_fragment_hub_loading_status);

        mUsername = (EditText) findViewById(R.id.syllabus_fragment_hub_username);
        mPassword = (EditText) findViewById(R.id.syllabus_fragment_hub_password);

        mLogin = findViewById(R.id.syllabus_fragment_hub_login);
        mLogin.setOnClickListener(ClickGuard.wrap(v -> login()));

        // The WebView clients must be in place before prepare loads the page; otherwise the first
        // onPageFinished would be missed and mCanLogin would stay false.
        initWebView();
        prepare();
    }

    // 初始化事件
    final void prepare() {
        mParasHubCourseContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        mLogin.setVisibility(View.VISIBLE);
        mLoadFirstPageUncompleted.setVisibility(View.GONE);
        // Login stays blocked until onPageFinished reports the freshly loaded page.
        mCanLogin = false;

        // Cookies are cleared before loading, so each attempt starts without an earlier hub
        // session; on API 21 and later the load waits for the asynchronous removal callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 一个 API 21 的方法
            CookieManager.getInstance().removeAllCookies(value -> mWebView.loadUrl(HUB_PAGE));
        else {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookie();
            mWebView.loadUrl(HUB_PAGE);
        }
    }

    /**
     * Checks the trimmed fields in order, student number first and then password, and shows only
     * the first problem found.
     */
    private void login() {
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (username.isEmpty())
            Toast.makeText(getActivity(), "学号不能为空", Toast.LENGTH_SHORT).show();
        else if (password.isEmpty())
            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
        else if (!mCanLogin) {
            // While the page is still loading, only the loading status is shown; the typed values
            // stay in the fields for a later press.
            Toast.makeText(getActivity(), "连接ing hub系统", Toast.LENGTH_SHORT).show();
            mLoadFirstPageUncompleted.setVisibility(View.VISIBLE);
        } else {
            // 输入作为 JS 字符串字面量转义后填入
            String command = "javascript:document.getElementById(\"username\").value=%s;" +
                    "document.getElementById(\"password\").value=%s;" +
                    "$('#form1').submit();";
            // Submitting the form navigates the WebView; its next onPageFinished sees the course
            // container visible and requests the courses with the session cookie.
            mWebView.loadUrl(String.format(command, JSONObject.quote(username), JSONObject.quote(password)));
            mLogin.setVisibility(View.GONE);
            // Making this container visible is what turns the next finished page load into a
            // course request.
            mParasHubCourseContainer.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, so results are delivered whenever the fragment is in the
        // foreground.
        Query.getInstance().addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered again on every resume but only removed here when the fragment
        // is actually being removed, so a plain pause keeps receiving query results; onDestroy
        // removes it in any case.
        if (isRemoving())
            Query.getInstance().removeCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    private WebView mWebView;
    /**
     * Set true by every finished page load and reset by prepare; while it is false, login will not
     * inject the form values.
     */
    private boolean mCanLogin;
    /**
     * Created in onActivityCreated, before prepare, so it exists before any task can report a
     * failure.
     */
    private Handler mHandler;

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.syllabus_fragment_hub_webview);
        // JavaScript must be on for the injected form fill and the page's $ submit call; blocking
        // network images stops the page from fetching its pictures.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView progress runs from 0 to 100 and drives the top progress bar directly.
                mProgressBar.setProgress(newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page, including the login page itself or a failed load, enables
                // login.
                mCanLogin = true;
                mLoadFirstPageUncompleted.setVisibility(View.GONE);
                // The page after the login form carries the hub session, which fetches the courses
                if (mParasHubCourseContainer.getVisibility() == View.VISIBLE)
                    Query.getInstance().hubCourse(Who.HUB_COURSE, "" + CookieManager.getInstance().getCookie(HubServer.ENDPOINT));
            }
        });
    }

    @Override
    public void begin(@NonNull Who who) {
        // Every hub course request, including one started by a later page load, shows the progress
        // container and hides any earlier error.
        if (who == Who.HUB_COURSE) {
            mParasHubCourseContainer.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void hubCourseNoError(@NonNull Who who,
                                 @NonNull HubBean bean,
                                 @NonNull Response response) {
        if (who == Who.HUB_COURSE) {
            // A newer response replaces an unfinished parse; the cancelled task returns null from
            // its loops, and its onCancelled leaves the new reference in place.
            if (mParasHubCourseTask != null)
                mParasHubCourseTask.cancel(true);
            mParasHubCourseTask = new ParasHubCourseTask();
            mParasHubCourseTask.execute(bean);

            mParasHubCourseContainer.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who,
                                      @NonNull RetrofitError error) {
        // Hides the progress and shows the retry view; parse failures are routed here as well by
        // handleMessage.
        if (who == Who.HUB_COURSE) {
            mParasHubCourseContainer.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hub course results matter on this screen, so the college, major, class and course
     * results are ignored.
     */
    @Override
    public void collegeNoError(@NonNull Who who,
                               @NonNull IdNameBean bean,
                               @NonNull Response response) {

    }

    @Override
    public void majorNoError(@NonNull Who who,
                             @NonNull IdNameBean bean,
                             @NonNull Response response) {

    }

    @Override
    public void classNoError(@NonNull Who who,
                             @NonNull IdNameBean bean,
                             @NonNull Response response) {

    }

    @Override
    public void courseNoError(@NonNull Who who,
                              @NonNull CourseBean bean,
                              @NonNull Response response) {

    }

    /**
     * This fragment takes no action on these HTTP status results.
     */
    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {

    }

    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {

    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {

    }

    @Override
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {

    }

    /**
     * Visibility is handled in the result callbacks, so the end of a request needs no extra step
     * here.
     */
    @Override
    public void finish(@NonNull Who who) {

    }

    /**
     * Non-null while a parse is pending or running; onBackPressed checks it to decide whether to
     * ask before leaving.
     */
    private ParasHubCourseTask mParasHubCourseTask = null;

    private class ParasHubCourseTask extends AsyncTask<HubBean, Integer, CourseBeanFormatted> {

        /**
         * Start times of the twelve daily sections, in order. They are compared as zero-padded
         * HH:mm strings, so string order matches time order.
         */
        public String[] sampling = {
                "08:20", "09:20", "10:30", "11:25",
                "14:40", "15:25", "16:30", "17:20",
                "19:05", "19:55", "20:50", "21:40"
        };

        @Override
        protected CourseBeanFormatted doInBackground(HubBean... params) {
            try {
                // Week numbers come from whole weeks between midnight of that Monday and the class
                // start.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                CourseBeanFormatted result = new CourseBeanFormatted();

                final long SEPARATE = DateUtils.WEEK_IN_MILLIS; // 一周的毫秒数
                calendar.clear();
                // A fixed Monday is week 1; clear runs first so that no current-time fields are
                // left and START is exactly midnight of that day.
                calendar.set(2016, Calendar.FEBRUARY, 22); // 第 1 周星期一
                final long START = calendar.getTimeInMillis(); // 开课毫秒

                // The first pass fills 0 to 50 percent of the bar.
                publishProgress(0);


                int i = 0;
                result.datas = new ArrayList<>(); // 粗糙的集合

                // First pass: turns each raw event into one unit and groups the units by title
                // plus teacher.
                for (HubBean.Data rawData : params[0].datas) {

                    if (isCancelled()) return null;
                    // Missing fields become empty strings so that the trims and equals comparisons
                    // below work on strings.
                    if (rawData.start == null) rawData.start = "";
                    if (rawData.end == null) rawData.end = "";
                    if (rawData.title == null) rawData.title = "";
                    if (rawData.formattedTxt == null) {
                        rawData.formattedTxt = new HubBean.Txt();
                        rawData.formattedTxt.belong = "";
                        rawData.formattedTxt.location = "";
                        rawData.formattedTxt.name = "";
                        rawData.formattedTxt.teacher = "";
                    }

                    String start = rawData.start.trim(); // "2016-02-19 08:20"
                    String end = rawData.end.trim();     // "2016-02-19 09:05"

                    // 解析单个 unit
                    CourseBeanFormatted.Data.Unit unit = new CourseBeanFormatted.Data.Unit();

                    Date compute = format.parse(start);
                    // Whole weeks since START plus one; for example, a class starting 15 days and
                    // 8 hours after START gives 15 days / 7 = 2 full weeks, so week 3.
                    unit.weekFrom = (int) ((compute.getTime() - START) / SEPARATE + 1);

                    calendar.setTime(compute);
                    // DAY_OF_WEEK counts from Sunday as 1, so Sunday becomes 0, Monday 1 and
                    // Saturday 6.
                    unit.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 从 1 计数
                    compute = format.parse(end);
                    unit.weekTo = (int) ((compute.getTime() - START) / SEPARATE + 1);

                    // The last five characters are the HH:mm part of the timestamp.
                    start = start.substring(start.length() - 5); // "08:20"
                    unit.sectionFrom = 1; // 从 1 计数
                    // Counts the section starts strictly earlier than the start time; for "10:30"
                    // it passes "08:20" and "09:20" and stops on the equal "10:30", giving section
                    // 3.
                    for (int j = 0; j < sampling.length &&
                            start.compareTo(sampling[j]) > 0; j++) {
                        unit.sectionFrom = j + 2;
                    }

                    end = end.substring(end.length() - 5); // "09:05"
                    unit.sectionTo = 12; // 从 1 计数
                    // Walks back over the section starts later than the end time; for "09:05" it
                    // stops at "08:20", giving section 1, while an end after "21:40" keeps 12.
                    for (int j = sampling.length - 1; j >= 0 &&
                            end.compareTo(sampling[j]) < 0; j--) {
                        unit.sectionTo = j;
                    }

                    unit.place = rawData.formattedTxt.location;
                    unit.belong = rawData.formattedTxt.belong;

                    boolean shouldCreate = true;
                    // Each group is created only when no match exists, so at most one group
                    // matches and the unit joins that group.
                    for (CourseBeanFormatted.Data poorData : result.datas) {
                        if (poorData.name.equals(rawData.title) &&
                                poorData.teacher.equals(rawData.formattedTxt.teacher)) {
                            poorData.units.add(unit);
                            shouldCreate = false;
                        }
                    }

                    if (shouldCreate) {
                        CourseBeanFormatted.Data newOne = new CourseBeanFormatted.Data();
                        newOne.id = "";
                        newOne.name = rawData.title;
                        newOne.teacher = rawData.formattedTxt.teacher;
                        newOne.units = new ArrayList<>();
                        newOne.units.add(unit);
                        result.datas.add(newOne);
                    }

                    // First-pass progress is entries done divided by total, scaled to 50; for
                    // example, 4 of 8 entries gives 25.
                    publishProgress((int) (++i * 1.0f / params[0].datas.size() * 0.5f * 100));
                }

                i = 0;
                // 尝试规中化数据结构
                publishProgress(50);
                // code and msg mark the result as a successful timetable built from hub data.
                CourseBeanFormatted trueResult = new CourseBeanFormatted();
                trueResult.code = 200;
                trueResult.msg = "from hub";
                trueResult.datas = new ArrayList<>();

                // Indexed by week number; a week outside 0 to 49 throws out of bounds, and the
                // catch below reports that as a parse failure.
                boolean compressWeek[] = new boolean[50];
                LinkedList<CourseBeanFormatted.Data.Unit> waitForDeleting = new LinkedList<>();

                for (CourseBeanFormatted.Data rawData : result.datas) {

                    if (rawData.units.isEmpty()) {
                        return trueResult;
                    }

                    if (isCancelled()) return null; // 外部取消执行的任务
                    CourseBeanFormatted.Data trueData = new CourseBeanFormatted.Data();
                    trueData.id = "";
                    trueData.name = rawData.name;
                    trueData.teacher = rawData.teacher;
                    trueData.units = new ArrayList<>();
                    trueResult.datas.add(trueData);

                    // 时间、地点相同的 unit 合并周数
                    while (!rawData.units.isEmpty()) {

                        // 设置周数组全部为无效
                        Arrays.fill(compressWeek, false);

                        // Each round takes the first remaining unit as the key and collects every
                        // unit with the same day, sections, place and belong value.
                        CourseBeanFormatted.Data.Unit first = rawData.units.get(0);
                        for (CourseBeanFormatted.Data.Unit rawUnit : rawData.units) {
                            if (rawUnit.sectionFrom == first.sectionFrom &&
                                    rawUnit.sectionTo == first.sectionTo &&
                                    rawUnit.dayOfWeek == first.dayOfWeek &&
                                    rawUnit.place.equals(first.place) &&
                                    rawUnit.belong.equals(first.belong)) {

                                // 合并时间为同一个时间的区间
                                for (int j = rawUnit.weekFrom; j <= rawUnit.weekTo; j++) {
                                    // Overlapping or repeated week ranges simply set the same
                                    // flags again, so duplicates merge.
                                    compressWeek[j] = true;
                                }
                                // Matches are collected and removed after the loop, since removing
                                // them while iterating the same list would throw a concurrent
                                // modification error.
                                waitForDeleting.add(rawUnit);
                            }
                        }

                        // 按连续的周拆分为区间
                        for (int j = 0; j < compressWeek.length; ) {

                            // 调到找到 true 为止
                            for (; j < compressWeek.length && !compressWeek[j]; j++) ;

                            final CourseBeanFormatted.Data.Unit unit;
                            // Each run of consecutive true flags becomes one unit; for example,
                            // weeks 1 to 4 and 6 to 8 give two units, 1–4 and 6–8.
                            if (j < compressWeek.length) {
                                unit = new CourseBeanFormatted.Data.Unit();
                                unit.dayOfWeek = first.dayOfWeek;
                                unit.sectionFrom = first.sectionFrom;
                                unit.sectionTo = first.sectionTo;
                                unit.place = first.place;
                                unit.belong = first.belong;
                                unit.weekFrom = j;
                                unit.weekTo = j;
                                trueData.units.add(unit);
                            } else unit = null;

                            // 以后将直到其为 false
                            for (; j < compressWeek.length && compressWeek[j]; j++) ;
                            // Reached only after a run start was found, so unit is non-null here;
                            // weekTo becomes the last week of the run.
                            if (j < compressWeek.length)
                                unit.weekTo = j - 1;
                        }

                        // Every unit that matched the key is removed, the key itself included, so
                        // the while loop ends once every unit has been placed in a slot.
                        rawData.units.removeAll(waitForDeleting);
                        // i counts raw units used up; each raw entry produced exactly one unit, so
                        // i reaches the entry count and the bar reaches 100 at the end.
                        i += waitForDeleting.size();
                        waitForDeleting.clear();

                        // The second pass fills 50 to 100 percent, counting the merged units
                        // against the number of raw entries, one unit each.
                        publishProgress(
                                (int) (50 +
                                        (i * 1.0f / params[0].datas.size()) * 0.5f * 100)
                        );
                    }
                }
                return trueResult;

            } catch (Exception e) {
                // Date parse errors, short timestamps and week indexes out of range all end here;
                // the message goes out before null is returned.
                e.printStackTrace();
                mHandler.sendEmptyMessage(WHAT_PARSING_FAILURE);
                return null;
            }
        }

        @Override
        protected void onPostExecute(CourseBeanFormatted courseBeanFormatted) {

            mParasHubCourseContainer.setVisibility(View.GONE);
            // Cleared before the null check, so after any finished parse a back press leaves
            // without the confirmation dialog.
            mParasHubCourseTask = null;
            if (courseBeanFormatted == null) return; // a parse failure keeps the timetable and shows the error view
            onHubLoadSuccess(courseBeanFormatted);
            // onHubLoadSuccess runs first, then the screen closes; the task field is already null,
            // so the pop happens without a dialog.
            onBackPressed();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values run from 0 to 100 over both passes.
            int percent = values[0];
            mParasHubCourseProgressBar.setProgress(percent);
            mParasHubCoursePercent.setText("已完成 " + percent + "%");
        }

        @Override
        protected void onCancelled() {
            // Cleared on cancel too, so a later back press no longer shows the confirmation
            // dialog, unless a newer task has taken its place.
            if (mParasHubCourseTask == this) mParasHubCourseTask = null;
        }
    }

    private static final int WHAT_PARSING_FAILURE = 2;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_PARSING_FAILURE:
                // Reuses the network error path, which hides the progress container and shows the
                // retry view.
                canNotConnectToServer(Who.HUB_COURSE, null);
                return true;
        }
        // Other message codes are left to the Handler's default handling.
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        // While a parse is unfinished, leaving needs confirmation, because cancelling throws the
        // parse result away.
        if (mParasHubCourseTask != null)
            new AlertDialog.Builder(getActivity())
                    .setTitle("注意")
                    .setMessage("课程表信息还没有解析完毕，确定要退出吗？")
                    .setPositiveButton("退出", (dialog, which) -> {

                        // The parse may have ended while the dialog was open, and a success has
                        // already left the screen.
                        if (mParasHubCourseTask != null) mParasHubCourseTask.cancel(true);
                        if (isAdded()) getFragmentManager().popBackStack();
                    })
                    .setNegativeButton("不退出", (dialog, which) -> {
                    })
                    .show();
        else getFragmentManager().popBackStackImmediate();
        // Always true, telling the caller that this fragment has handled the back press.
        return true;
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "syllabus hub fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    /**
     * Called on the main thread with the merged timetable, just before the fragment pops itself
     * off the back stack.
     */
    public abstract void onHubLoadSuccess(@NonNull CourseBeanFormatted bean);
}
