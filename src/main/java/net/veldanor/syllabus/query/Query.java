/*
 * Runs the syllabus lookups (colleges, majors of a college, classes of a major, courses of a class
 * for a term, and a dated course fetch sent with a cookie) and broadcasts each outcome to every
 * registered Callback. Each request first calls begin on all listeners. When Retrofit delivers a
 * body, the code field inside that body, not the HTTP status, picks one outcome method, and finish
 * follows. When Retrofit reports an error instead, each listener gets canNotConnectToServer and
 * then finish. The caller's Who value is passed back in every notification, so listeners sharing
 * the single instance can tell whose request completed.
 */
package net.veldanor.syllabus.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Query {

    private static final String TAG = Query.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Created on the first getInstance call, and every later call returns the same object, so the
     * callback list below is shared by all callers.
     */
    private static Query sInstance = null;

    /**
     * Lookup calls go through mServer to Server.ENDPOINT and the dated course fetch through
     * mHubServer to HubServer.ENDPOINT; both are built once in the constructor.
     */
    private Server mServer;
    private HubServer mHubServer;
    /**
     * Holds listeners in registration order. It is read when each reply arrives, so a listener
     * added while a request is in flight still gets that request's outcome and finish, but not its
     * begin.
     */
    private ArrayList<Callback> mCallbackList;

    private Query() {
        mCallbackList = new ArrayList<>();

        RestAdapter.Builder builder = new RestAdapter.Builder();
        RestAdapter adapter = builder
                .setEndpoint(Server.ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        mServer = adapter.create(Server.class);

        // Each endpoint needs its own RestAdapter, so a fresh builder is made for the second
        // service; logging is off for both.
        builder = new RestAdapter.Builder();
        adapter = builder
                .setEndpoint(HubServer.ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        mHubServer = adapter.create(HubServer.class);
    }

    @NonNull
    public static Query getInstance() {
        // The unlocked test skips the lock once the instance exists. The second test inside the
        // lock stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (Query.class) {
                if (sInstance == null) {
                    sInstance = new Query();
                }
            }
        }
        return sInstance;
    }

    public void addCallback(@Nullable Callback callback) {
        // Duplicates are refused by equals, so a listener registered twice still receives each
        // event once; null is ignored.
        if (callback != null && !mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    public void removeCallback(@Nullable Callback callback) {
        // Removes by equals; a null or unregistered listener leaves the list unchanged.
        if (callback != null) {
            mCallbackList.remove(callback);
        }
    }

    public boolean containCallback(@Nullable Callback callback) {
        return callback != null && mCallbackList.contains(callback);
    }

    /**
     * The college list takes no argument; a body with code 200 goes to collegeNoError.
     */
    public void queryCollege(@NonNull final Who who) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.queryCollege(
                new retrofit.Callback<IdNameBean>() {
                    @Override
                    public void success(IdNameBean idNameBean, Response response) {
                        // Codes 200, 400, 402 and 500 each have their own method; any other value,
                        // e.g. 404 inside the body, goes to codeUnknown. The chosen method reaches
                        // all listeners before any finish is sent.
                        switch (idNameBean.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.collegeNoError(who, idNameBean, response);
                                }
                                break;
                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;
                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;
                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }
                        // Sent after the outcome has reached every listener, whatever the code
                        // was, so each listener sees the result before finish.
                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Each listener gets the error and its finish before the next listener is
                        // told. Success, by contrast, sends every outcome first.
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                }
        );
    }

    /**
     * Same flow as queryCollege. collegeId is sent as the college query parameter, and a 200 body
     * goes to majorNoError.
     */
    public void queryMajor(@NonNull final Who who, String collegeId) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.queryMajor(collegeId,
                new retrofit.Callback<IdNameBean>() {
                    @Override
                    public void success(IdNameBean idNameBean, Response response) {
                        switch (idNameBean.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.majorNoError(who, idNameBean, response);
                                }
                                break;
                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;
                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;
                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }
                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                }
        );
    }

    /**
     * Same flow. majorId becomes the major query parameter, and a 200 body goes to classNoError.
     */
    public void queryClass(@NonNull final Who who, String majorId) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.queryClass(majorId,
                new retrofit.Callback<IdNameBean>() {
                    @Override
                    public void success(IdNameBean idNameBean, Response response) {
                        switch (idNameBean.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.classNoError(who, idNameBean, response);
                                }
                                break;
                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;
                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;
                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }
                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                }
        );
    }

    /**
     * Same flow. classId fills the path of the class URL, term is sent as the term query
     * parameter, and a 200 CourseBean goes to courseNoError.
     */
    public void queryCourse(@NonNull final Who who, String classId, String term) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.queryCourse(classId, term,
                new retrofit.Callback<CourseBean>() {
                    @Override
                    public void success(CourseBean courseBean, Response response) {
                        switch (courseBean.getCode()) {
                            case 200:
                                for (Callback callback : mCallbackList) {
                                    callback.courseNoError(who, courseBean, response);
                                }
                                break;
                            case 400:
                                for (Callback callback : mCallbackList) {
                                    callback.code400(who, response);
                                }
                                break;
                            case 402:
                                for (Callback callback : mCallbackList) {
                                    callback.code402(who, response);
                                }
                                break;
                            case 500:
                                for (Callback callback : mCallbackList) {
                                    callback.code500(who, response);
                                }
                                break;
                            default:
                                for (Callback callback : mCallbackList) {
                                    callback.codeUnknown(who, response);
                                }
                                break;
                        }
                        for (Callback callback : mCallbackList) {
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                }
        );
    }

    /**
     * Uses a fixed range, 22 February to 3 July 2016. The time of day comes from the current
     * clock, since only the date fields are set.
     */
    public void hubCourse(@NonNull final Who who, @NonNull String cookie) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(2016, Calendar.FEBRUARY, 22);
        long start = calendar.getTimeInMillis();
        calendar.set(2016, Calendar.JULY, 3);
        long end = calendar.getTimeInMillis();

        // The overload turns both values back into yyyy-MM-dd strings, so only their date part
        // reaches the server.
        hubCourse(who, cookie, start, end);
    }

    /**
     * Dates are formatted in the device's default time zone; e.g. a startTime on 22 February 2016
     * local time is sent as 2016-02-22. There is no code switch here: any body Retrofit parses
     * counts as success.
     */
    public void hubCourse(@NonNull final Who who, @NonNull String cookie, long startTime, long endTime) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mHubServer.hubCourse(cookie, simpleDateFormat.format(new Date(startTime)),
                simpleDateFormat.format(new Date(endTime)),
                new retrofit.Callback<ArrayList<HubBean.Data>>() {
                    @Override
                    public void success(ArrayList<HubBean.Data> data, Response response) {
                        // Each item's txt field holds JSON text. It is parsed into HubBean.Txt and
                        // stored in formattedTxt, so listeners get structured data next to the raw
                        // string.
                        Gson gson = new Gson();
                        HubBean hubBean = new HubBean();
                        hubBean.datas = data;
                        for (HubBean.Data d : data) {
                            d.formattedTxt = gson.fromJson(d.txt, HubBean.Txt.class);
                        }
                        // For each listener, the result is followed at once by its finish.
                        for (Callback callback : mCallbackList) {
                            callback.hubCourseNoError(who, hubBean, response);
                            callback.finish(who);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        for (Callback callback : mCallbackList) {
                            callback.canNotConnectToServer(who, error);
                            callback.finish(who);
                        }
                    }
                }
        );
    }
}
