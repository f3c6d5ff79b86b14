/*
 * Runs a search screen with two stacked pull-to-refresh lists: a hot list of keywords and
 * questions, shown while the input is blank, and a search result list, shown otherwise. Every
 * request goes through the shared Query singleton, and the replies come back into the NoError and
 * code methods. Those methods pick the list to update by the Who tag the request was issued with.
 * Each edit posts a delayed message to a main-looper Handler, and handleMessage sends a quiet
 * search only when no newer message is waiting. The confirm button and hot keyword taps call the
 * refresh listener directly instead. Tapping a result or a hot question adds a DetailFragment on
 * the back stack.
 */
package net.veldanor.iknow.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseFragment;
import net.veldanor.common.widget.ProgressDialog;
import net.veldanor.iknow.R;
import net.veldanor.iknow.adapter.HotListAdapter;
import net.veldanor.iknow.adapter.SearchListAdapter;
import net.veldanor.iknow.query.Callback;
import net.veldanor.iknow.query.HotKeywordBean;
import net.veldanor.iknow.query.HotQuestionBean;
import net.veldanor.iknow.query.InfoBean;
import net.veldanor.iknow.query.ListBean;
import net.veldanor.iknow.query.Query;
import net.veldanor.iknow.query.SearchBean;
import net.veldanor.iknow.query.Who;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as three listeners at once: a TextWatcher for the input, a Query Callback for network
 * replies, and a Handler.Callback for the delayed quiet-search messages.
 */
public class SearchFragment extends BaseFragment implements TextWatcher, Callback, Handler.Callback {

    private static final boolean DEBUG = false;
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Message code for the delayed search; afterTextChanged posts it, handleMessage consumes it
     * and the confirm button removes any still queued.
     */
    private static final int WHAT_SEARCH_QUIET = 1;

    private EditText mEditText;
    private Handler mHandler;
    private SearchListAdapter mSearchListAdapter;
    private PullableListView mPullableListView;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Kept in a field so the confirm button and hot keyword taps can start a search without a pull
     * gesture.
     */
    private PullToRefreshLayout.OnRefreshListener mRefreshLayoutListener;
    private HotListAdapter mHotListAdapter;
    private PullableListView mHotListView;
    private PullToRefreshLayout mHotRefreshLayout;
    private PullToRefreshLayout.OnRefreshListener mHotRefreshLayoutListener;
    /**
     * Total reported by the latest refresh or quiet search; onLoadMore compares the adapter count
     * against it. It stays 0 until the first result arrives.
     */
    private int mListTotal;
    /**
     * Created on the first search result and reused, so the header holding the total text is added
     * to the list only once.
     */
    private View mSearchHeadView;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, which the SuppressLint acknowledges, so the root view's
        // layout params are not resolved against the container.
        return inflater.inflate(R.layout.iknow_fragment_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_search_confirm).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping queued quiet messages first keeps a debounced search from the last
                // keystroke from landing after this explicit one and resetting the list again.
                mHandler.removeMessages(WHAT_SEARCH_QUIET);
                ProgressDialog.showDialog(getActivity());
                hideSoftInput(mEditText);
                // The dialog shown above is cancelled by finish once the request ends, or by
                // onRefresh itself when the keyword is blank.
                mRefreshLayoutListener.onRefresh(mRefreshLayout);
                MobclickAgent.onEvent(getActivity(), "iknow_search_input");
            }
        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before the hot requests issued further down, so their replies reach
        // this fragment. The Handler is created before the text listener is attached, because
        // afterTextChanged posts to it.
        Query.getInstance().addCallback(this);
        mHandler = new Handler(Looper.getMainLooper(), this);
        mRefreshLayout = ((PullToRefreshLayout) getView().findViewById(R.id.fragment_search_search_refreshLayout));
        mRefreshLayout.setOnRefreshListener(mRefreshLayoutListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                String keyword = mEditText.getText().toString().trim();
                // A blank keyword sends no request, so no finish callback will follow and the
                // dialog has to be cancelled here.
                if (keyword.isEmpty()) {
                    Toast.makeText(getActivity(), "然而亲你并没有输入要搜的东西 -_-|", Toast.LENGTH_SHORT).show();
                    ProgressDialog.cancelDialog();
                } else {
                    Query.getInstance().search(Who.SEARCH_LIST_REFRESH, keyword, Query.SEARCH_COUNT_DEFAULT, Query.SEARCH_PAGE_DEFAULT);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Stops once the list holds the server total, for example 120 loaded out of 120.
                if (mSearchListAdapter.getCount() >= mListTotal) {
                    Toast.makeText(getActivity(), "已经加载完了", Toast.LENGTH_SHORT).show();
                    mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    // The next page follows from how many items are loaded. For example, with 40
                    // items and a page size of 20, 40 / 20 + 1 = 3. Integer division means a
                    // partial page, such as 45 items, asks for page 3 as well.
                    int page = mSearchListAdapter.getCount() / Query.SEARCH_COUNT_DEFAULT + 1;
                    if (page > Query.SEARCH_PAGE_MAX) {
                        Toast.makeText(getActivity(), "后面没有了", Toast.LENGTH_SHORT).show();
                        mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        // Unlike onRefresh, this sends the current text untrimmed. If the text
                        // changed since the last refresh, the page number applies to the new text.
                        Query.getInstance().search(Who.SEARCH_LIST_LOAD_MORE, mEditText.getText().toString(), Query.SEARCH_COUNT_DEFAULT, page);
                    }
                }
            }
        });
        // Starts hidden; afterTextChanged switches between this layout and the hot one.
        mRefreshLayout.setVisibility(View.GONE);

        mPullableListView = ((PullableListView) getView().findViewById(R.id.fragment_search_search_listview));
        mPullableListView.setAdapter(mSearchListAdapter = new SearchListAdapter(getActivity()));
        mPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts the header view once one has been added, so the header
                // count is subtracted to get the adapter index.
                SearchBean.Data.Result result = (SearchBean.Data.Result) mSearchListAdapter.getItem(position - mPullableListView.getHeaderViewsCount());
                DetailFragment detailFragment = new DetailFragment();
                detailFragment.setCount(result.getAnswerNumber());
                detailFragment.setId(result.getId());
                // The detail screen is added over this fragment rather than replacing it, so this
                // fragment's views stay in place for when back pops the entry.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                        .add(R.id.wrap_activity_main_fragment_container, detailFragment, detailFragment.getMobclickAgentTag())
                        .addToBackStack(detailFragment.getMobclickAgentTag())
                        .commit();
                hideSoftInput(mEditText);
                MobclickAgent.onEvent(getActivity(), "iknow_search_result");
            }
        });

        mEditText = ((EditText) getView().findViewById(R.id.fragment_search_editText));
        mEditText.addTextChangedListener(this);

        mHotRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.fragment_search_hot_refreshLayout);
        mHotRefreshLayout.setOnRefreshListener(mHotRefreshLayoutListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Two independent requests, one for keywords and one for questions, and each of
                // them finishes the same hot layout when it answers.
                Query.getInstance().hotKeyword(Who.HOT_KEYWORD, 10);
                Query.getInstance().hotQuestion(Who.HOT_QUESTION, 20);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        mHotRefreshLayout.setVisibility(View.VISIBLE);
        // The first hot load is started by calling the listener directly, with the progress dialog
        // left for finish to cancel.
        mHotRefreshLayoutListener.onRefresh(mHotRefreshLayout);
        ProgressDialog.showDialog(getActivity());
        mHotListView = ((PullableListView) getView().findViewById(R.id.fragment_search_hot_listview));
        mHotListView.setAdapter(mHotListAdapter = new HotListAdapter(getActivity()));
        mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "iknow_hot_rank");
                // Skips the header so the position indexes the adapter, which holds keywords and
                // questions together.
                position -= mHotListView.getHeaderViewsCount();
                if (mHotListAdapter.isKeyword(position)) {
                    // Setting the text also fires afterTextChanged, which shows the search layout
                    // and queues a quiet search for the same text one second later.
                    mEditText.setText(((String) mHotListAdapter.getItem(position)));
                    mRefreshLayoutListener.onRefresh(mRefreshLayout);
                    ProgressDialog.showDialog(getActivity());
                } else {
                    HotQuestionBean.Data question = (HotQuestionBean.Data) mHotListAdapter.getItem(position);
                    DetailFragment detailFragment = new DetailFragment();
                    detailFragment.setCount(question.getDetail().getAnswerNumber());
                    detailFragment.setId(question.getDetail().getId());
                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                            .add(R.id.wrap_activity_main_fragment_container, detailFragment, detailFragment.getMobclickAgentTag())
                            .addToBackStack(detailFragment.getMobclickAgentTag())
                            .commit();
                }
                hideSoftInput(mEditText);
            }
        });

        // The keyboard opens as soon as the screen is ready, with the input field as target.
        showSoftInput(mEditText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed here only when the fragment itself is being removed. A pause for
        // another reason, such as a detail fragment added on top, keeps it registered until
        // onDestroy.
        if (isRemoving()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "iknow search fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        // Looked up from the inflated layout, so it is only available once onCreateView has run.
        return getView().findViewById(R.id.simulate_statusbar);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The layouts swap on every edit. A blank or whitespace-only field brings the hot list
        // back.
        if (needShowHotList()) {
            mHotRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            mHotRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
        // Every edit, even one that leaves the field empty, queues a search one second later; a
        // blank one sends nothing. The confirm button clears the queue so no quiet search fires
        // after an explicit one.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, WHAT_SEARCH_QUIET, s.toString()), 1000);
    }

    private boolean needShowHotList() {
        // Whitespace counts as blank, the same test onRefresh uses before searching.
        return mEditText.getText().toString().trim().isEmpty();
    }

    @Override
    public void listNoError(@NonNull Who who, @NonNull ListBean bean, @NonNull Response response) {

    }

    @Override
    public void hotKeywordNoError(@NonNull Who who, @NonNull HotKeywordBean bean, @NonNull Response response) {
        // Only replies tagged HOT_KEYWORD touch the hot list; other tags are ignored.
        if (who == Who.HOT_KEYWORD) {
            // A NullPointerException from refreshFinish is swallowed so the adapter still gets the
            // new keywords.
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException ignore) {
            }
            mHotListAdapter.resetHotKeywords(bean.getDatas());
            // Both hot handlers run this check, so whichever reply arrives first adds the header,
            // and it is added as not selectable.
            if (mHotListView.getHeaderViewsCount() == 0) {
                mHotListView.addHeaderView(View.inflate(getActivity(), R.layout.iknow_head_hot_list, null), null, false);
            }
        }
    }

    @Override
    public void hotQuestionNoError(@NonNull Who who, @NonNull HotQuestionBean bean, @NonNull Response response) {
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException ignore) {
            }
            mHotListAdapter.resetHotQuestions(bean.getDatas());
            if (mHotListView.getHeaderViewsCount() == 0) {
                mHotListView.addHeaderView(View.inflate(getActivity(), R.layout.iknow_head_hot_list, null), null, false);
            }
        }
    }

    @Override
    public void searchNoError(@NonNull Who who, @NonNull SearchBean bean, @NonNull Response response) {
        // A refresh replaces the list, updates the header text and stores the new total for
        // onLoadMore.
        if (who == Who.SEARCH_LIST_REFRESH) {
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException ignore) {
            }
            mSearchListAdapter.reset(bean.getData().getResults());
            if (mSearchHeadView == null) {
                mSearchHeadView = View.inflate(getActivity(), R.layout.iknow_head_search_list, null);
                mPullableListView.addHeaderView(mSearchHeadView, null, false);
            }
            ((TextView) mSearchHeadView.findViewById(R.id.head_search_list_text)).setText("约" + bean.getData().getTotal() + "个相关问题");
            mListTotal = bean.getData().getTotal();
        }
        // Load more appends results and leaves mListTotal as set by the last refresh or quiet
        // search.
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException ignore) {
            }
            mSearchListAdapter.add(bean.getData().getResults());
        }
        // A quiet search updates the list like a refresh but calls no refreshFinish, because no
        // pull gesture was started for it.
        if (who == Who.SEARCH_LIST_QUIET) {
            mSearchListAdapter.reset(bean.getData().getResults());
            if (mSearchHeadView == null) {
                mSearchHeadView = View.inflate(getActivity(), R.layout.iknow_head_search_list, null);
                mPullableListView.addHeaderView(mSearchHeadView, null, false);
            }
            ((TextView) mSearchHeadView.findViewById(R.id.head_search_list_text)).setText("约" + bean.getData().getTotal() + "个相关问题");
            mListTotal = bean.getData().getTotal();
        }
    }

    @Override
    public void infoNoError(@NonNull Who who, @NonNull InfoBean bean, @NonNull Response response) {

    }

    @Override
    public void begin(@NonNull Who who) {

    }

    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {
        // Only a failed refresh shows a toast. Load-more and hot failures just end their gesture,
        // and quiet-search failures are ignored. The next four error handlers follow the same
        // pattern with their own messages.
        if (who == Who.SEARCH_LIST_REFRESH) {
            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_KEYWORD) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
    }

    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {
        // Same routing as code400, with a message for invalid input.
        if (who == Who.SEARCH_LIST_REFRESH) {
            Toast.makeText(getActivity(), "输入数据错误或表单验证失败", Toast.LENGTH_SHORT).show();
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_KEYWORD) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {
        // Same routing as code400, with a message for a server error.
        if (who == Who.SEARCH_LIST_REFRESH) {
            Toast.makeText(getActivity(), "服务器内部错误", Toast.LENGTH_SHORT).show();
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_KEYWORD) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
    }

    @Override
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {
        // Same routing as code400, for status codes the other handlers do not cover.
        if (who == Who.SEARCH_LIST_REFRESH) {
            Toast.makeText(getActivity(), "出现未知错误", Toast.LENGTH_SHORT).show();
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_KEYWORD) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @NonNull RetrofitError error) {
        // Covers requests that got no response at all, with the same routing as code400.
        if (who == Who.SEARCH_LIST_REFRESH) {
            Toast.makeText(getActivity(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            try {
                mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.SEARCH_LIST_LOAD_MORE) {
            try {
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_KEYWORD) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
        if (who == Who.HOT_QUESTION) {
            try {
                mHotRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException ignore) {
            }
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        // Runs for every tag, including quiet searches that never showed the dialog.
        ProgressDialog.cancelDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages other than the quiet-search code are not handled here and return false.
        switch (msg.what) {
            case WHAT_SEARCH_QUIET:
                msg.what += 1;
                // a newer keystroke is still pending, so only the last one triggers a search
                if (mHandler.hasMessages(WHAT_SEARCH_QUIET)) {
                    return false;
                }
                // Quiet searches always ask for the first page of 50 results, the same size that
                // onLoadMore divides by. The text is sent as it was typed, without trimming, unless
                // it is blank.
                if (!((String) msg.obj).trim().isEmpty()) {
                    Query.getInstance().search(Who.SEARCH_LIST_QUIET, ((String) msg.obj), Query.SEARCH_COUNT_DEFAULT, Query.SEARCH_PAGE_DEFAULT);
                }
                // Returns true for a handled message, whether or not a request was sent.
                return true;
            default:
                return false;
        }
    }
}
