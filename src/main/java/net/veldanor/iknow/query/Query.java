/*
 * Singleton client that sends list, hot keyword, hot question, search and info requests through a
 * Retrofit-built Server proxy and fans each outcome out to every registered Callback. Each request
 * method first calls begin on all listeners and then starts the asynchronous call. When the call
 * returns, a connection failure or the body's code picks one outcome method, and finish follows.
 * The callback list is shared by all requests, and the Who value passed in is handed back
 * unchanged so listeners can tell requests apart.
 */
package net.veldanor.iknow.query;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("UnusedDeclaration")
public class Query extends net.veldanor.common.query.Query<Callback> {

    /**
     * Defaults and limits that callers can pass to list, hotKeyword, hotQuestion and search. The
     * request methods here send their arguments through without applying or checking any of these
     * values.
     */
    public static final int LIST_START_DEFAULT = 1;
    public static final int LIST_COUNT_DEFAULT = 30;
    public static final int HOT_KEYWORD_DEFAULT = 5;
    public static final int HOT_QUESTION_DEFAULT = 30;
    public static final int SEARCH_PAGE_DEFAULT = 1;
    public static final int SEARCH_COUNT_DEFAULT = 50;
    public static final int SEARCH_PAGE_MAX = 30;
    private static final boolean DEBUG = false;
    private static final String TAG = Query.class.getSimpleName();
    private static volatile Query sInstance = null;
    /**
     * Proxy built once in the constructor; every request method calls through it, so all requests
     * share one endpoint.
     */
    private Server mServer;

    /**
     * Private so instances come only from getInstance. The callback list starts empty here, so a
     * request made before any listener registers reaches no one.
     */
    private Query() {
        mCallbackList = new ArrayList<>();
        // The endpoint comes from Server.ENDPOINT, which is fixed when Server is first
        // initialized. LogLevel.NONE keeps Retrofit from logging requests and responses.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Server.ENDPOINT).setLogLevel(RestAdapter.LogLevel.NONE).build();
        mServer = adapter.create(Server.class);
    }

    @NonNull
    public static Query getInstance() {
        // The first check skips the lock once the instance exists, and the second stops two
        // threads that both saw null from each building one. The field is volatile, so a thread
        // that sees it set also sees the instance fully built.
        if (null == sInstance) {
            synchronized (Query.class) {
                if (null == sInstance) {
                    sInstance = new Query();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends start and count unchanged as query parameters. who is final because the anonymous
     * Retrofit callback captures it and hands it back to every listener.
     */
    public void list(@NonNull final Who who, int start, int count) {
        // begin reaches every listener synchronously, before the request is even queued, so
        // progress UI can be set up before any outcome can arrive.
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        // The call returns at once, and success or failure runs later. Listeners should not add or
        // remove themselves from inside these dispatch loops, because changing an ArrayList while
        // iterating it throws ConcurrentModificationException.
        mServer.list(start, count, new retrofit.Callback<ListBean>() {
            @Override
            public void success(ListBean listBean, Response response) {
                // success only means Retrofit got a response and converted the body; the
                // application code inside the body picks the outcome. For example, a body with
                // code 404 matches no case, so it goes to codeUnknown and then finish.
                switch (listBean.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.listNoError(who, listBean, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.code402(who, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.code400(who, response);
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
                // finish runs only after the outcome loop has reached every listener, whatever the
                // code was.
                for (Callback callback : mCallbackList) {
                    callback.finish(who);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // RetrofitError covers network, conversion and non-2xx HTTP errors alike, and all
                // of them are reported as canNotConnectToServer. On this path each listener gets
                // its outcome and its finish before the next listener is called, while success
                // runs the outcome loop for all listeners first.
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(who, error);
                    callback.finish(who);
                }
            }
        });
    }

    /**
     * Same begin, outcome, finish sequence as list; keywordCount is passed through to the server unchanged.
     */
    public void hotKeyword(@NonNull final Who who, int keywordCount) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.hotKeywords(keywordCount, new retrofit.Callback<HotKeywordBean>() {
            @Override
            public void success(HotKeywordBean hotKeywordBean, Response response) {
                // A 200 body goes to hotKeywordNoError. Codes 402, 400 and 500 reuse the shared
                // code methods with only the Response, and any other code goes to codeUnknown.
                switch (hotKeywordBean.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.hotKeywordNoError(who, hotKeywordBean, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.code402(who, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.code400(who, response);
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
                // As in list, the failure outcome and finish are interleaved per listener.
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(who, error);
                    callback.finish(who);
                }
            }
        });
    }

    /**
     * Same sequence as list; questionCount is passed through unchanged.
     */
    public void hotQuestion(@NonNull final Who who, int questionCount) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.hotQuestions(questionCount, new retrofit.Callback<HotQuestionBean>() {
            @Override
            public void success(HotQuestionBean hotQuestionBean, Response response) {
                // The HotQuestionBean itself reaches listeners only on code 200.
                switch (hotQuestionBean.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.hotQuestionNoError(who, hotQuestionBean, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.code402(who, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.code400(who, response);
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
                // The failure path pairs canNotConnectToServer with finish for each listener in
                // turn.
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(who, error);
                    callback.finish(who);
                }
            }
        });
    }

    /**
     * keywords, count and page are sent as query parameters unchanged. SEARCH_PAGE_MAX is not
     * applied here, so a page above it is still sent to the server.
     */
    public void search(@NonNull final Who who, String keywords, int count, int page) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.search(keywords, count, page, new retrofit.Callback<SearchBean>() {
            @Override
            public void success(SearchBean searchBean, Response response) {
                // Only code 200 hands the SearchBean to listeners. Every other case passes just
                // the Response, so an error body is not forwarded as a parsed bean.
                switch (searchBean.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.searchNoError(who, searchBean, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.code402(who, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.code400(who, response);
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
        });
    }

    /**
     * id fills the {id} path segment of the info URL. The call follows the same begin, outcome,
     * finish order as list.
     */
    public void info(@NonNull final Who who, long id) {
        for (Callback callback : mCallbackList) {
            callback.begin(who);
        }
        mServer.info(id, new retrofit.Callback<InfoBean>() {
            @Override
            public void success(InfoBean infoBean, Response response) {
                // A 200 body goes to infoNoError; any code other than 200, 402, 400 or 500 goes to
                // codeUnknown.
                switch (infoBean.getCode()) {
                    case 200:
                        for (Callback callback : mCallbackList) {
                            callback.infoNoError(who, infoBean, response);
                        }
                        break;
                    case 402:
                        for (Callback callback : mCallbackList) {
                            callback.code402(who, response);
                        }
                        break;
                    case 400:
                        for (Callback callback : mCallbackList) {
                            callback.code400(who, response);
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
                // Without a response there is no bean or Response, only the RetrofitError.
                for (Callback callback : mCallbackList) {
                    callback.canNotConnectToServer(who, error);
                    callback.finish(who);
                }
            }
        });
    }


}
