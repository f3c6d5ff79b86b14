/*
 * Shows a pull-to-refresh list of questions, loads its pages through the shared Query singleton,
 * and opens search and question-detail fragments over the list. The activity registers itself as a
 * Query callback in onCreate and then starts a refresh request. Results arrive tagged with a Who
 * value: MAIN_LIST_REFRESH replaces the adapter's rows, and MAIN_LIST_MORE appends to them. Either
 * tag ends the matching pull gesture as success or failure. Other Who values and the other query
 * kinds are ignored here, while the finish callback closes the progress dialog after every
 * request.
 */
package net.veldanor.iknow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseActivity;
import net.veldanor.common.widget.ProgressDialog;
import net.veldanor.iknow.adapter.MainListAdapter;
import net.veldanor.iknow.fragment.DetailFragment;
import net.veldanor.iknow.fragment.SearchFragment;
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
 * Acts as its own refresh listener, item click listener and Query callback, so every network
 * outcome for the list comes back into the methods below.
 */
public class MainActivity extends BaseActivity implements net.veldanor.iknow.query.Callback, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private PullToRefreshLayout mPullToRefreshLayout;
    private PullableListView mPullableListView;
    private MainListAdapter mMainListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iknow_wrap_activity_main);

        // Registered before the first request below, so the first list result cannot arrive before
        // this activity is listening. It is removed in onPause once the activity is finishing, or
        // in onDestroy.
        Query.getInstance().addCallback(this);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_main_listview_refreshLayout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullableListView = (PullableListView) findViewById(R.id.activity_main_listview);
        // The adapter is kept in a field because onLoadMore reads its row count and onItemClick
        // reads rows by position.
        mPullableListView.setAdapter(mMainListAdapter = new MainListAdapter(this));
        mPullableListView.setOnItemClickListener(this);

        findViewById(R.id.activity_main_search).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                // The fragment's analytics tag is also its fragment tag and back-stack name, so
                // back pops the search fragment off the container.
                getFragmentManager().beginTransaction().add(R.id.wrap_activity_main_fragment_container, searchFragment, searchFragment.getMobclickAgentTag()).addToBackStack(searchFragment.getMobclickAgentTag()).commit();
            }
        }));

        findViewById(R.id.activity_main_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        // The first page is requested by calling the refresh handler directly. Its result is
        // therefore tagged MAIN_LIST_REFRESH and replaces the empty adapter, as a pull-down would.
        onRefresh(mPullToRefreshLayout);

        // Shown after the request is issued. It is closed by the finish(Who) callback below, which
        // cancels it whichever request finished.
        ProgressDialog.showDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering only when finishing keeps results arriving while the activity is merely
        // paused. onDestroy removes the callback as well, for destruction that was not preceded by
        // a finishing pause.
        if (isFinishing()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        return "iknow main activity";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Always asks for the first page with the default start and count, whatever is already
        // loaded.
        Query.getInstance().list(Who.MAIN_LIST_REFRESH, Query.LIST_START_DEFAULT, Query.LIST_COUNT_DEFAULT);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The next page starts one past the number of rows already shown: with 20 rows loaded,
        // start is 21 and the default count is requested.
        Query.getInstance().list(Who.MAIN_LIST_MORE, mMainListAdapter.getCount() + 1, Query.LIST_COUNT_DEFAULT);
    }

    @Override
    public void listNoError(@NonNull Who who, @NonNull ListBean listBean, @NonNull Response response) {
        // Only the two list tags used here are handled. List results tagged for other receivers of
        // the shared Query leave this list untouched.
        if (who == Who.MAIN_LIST_REFRESH) {
            mMainListAdapter.reset(listBean);
            // A NullPointerException from the layout call is swallowed so the rows set above stay
            // and the callback returns normally. The same pattern recurs in every handler below.
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            mMainListAdapter.add(listBean);
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    @Override
    public void hotKeywordNoError(@NonNull Who who, @NonNull HotKeywordBean hotKeywordBean, @NonNull Response response) {
        // do nothing
    }

    @Override
    public void hotQuestionNoError(@NonNull Who who, @NonNull HotQuestionBean hotQuestionBean, @NonNull Response response) {
        // do nothing
    }

    @Override
    public void searchNoError(@NonNull Who who, @NonNull SearchBean searchBean, @NonNull Response response) {
        // do nothing
    }

    @Override
    public void infoNoError(@NonNull Who who, @NonNull InfoBean infoBean, @NonNull Response response) {
        // do nothing
    }

    @Override
    public void begin(@NonNull Who who) {
        // do nothing
    }

    /**
     * Each error handler has the same shape. A refresh failure shows a short toast and ends the
     * pull-down as FAIL. A load-more failure only ends the pull-up as FAIL, with no toast.
     * code402, code500, codeUnknown and canNotConnectToServer differ only in the message text.
     */
    @Override
    public void code400(@NonNull Who who, @NonNull Response response) {
        if (who == Who.MAIN_LIST_REFRESH) {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    @Override
    public void code402(@NonNull Who who, @NonNull Response response) {
        if (who == Who.MAIN_LIST_REFRESH) {
            Toast.makeText(this, "输入数据错误或表单验证失败", Toast.LENGTH_SHORT).show();
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    @Override
    public void code500(@NonNull Who who, @NonNull Response response) {
        if (who == Who.MAIN_LIST_REFRESH) {
            Toast.makeText(this, "服务器内部错误", Toast.LENGTH_SHORT).show();
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    @Override
    public void codeUnknown(@NonNull Who who, @NonNull Response response) {
        if (who == Who.MAIN_LIST_REFRESH) {
            Toast.makeText(this, "出现未知错误", Toast.LENGTH_SHORT).show();
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    /**
     * Receives a RetrofitError instead of a Response, but ends the gestures the same way as the
     * code handlers.
     */
    @Override
    public void canNotConnectToServer(@NonNull Who who, @NonNull RetrofitError error) {
        if (who == Who.MAIN_LIST_REFRESH) {
            Toast.makeText(this, "无法连接到服务器", Toast.LENGTH_SHORT).show();
            try {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        if (who == Who.MAIN_LIST_MORE) {
            try {
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    /**
     * Runs for every Who, so the dialog from onCreate is also cancelled when a later refresh or
     * load-more finishes.
     */
    @Override
    public void finish(@NonNull Who who) {
        ProgressDialog.cancelDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up by click position in the adapter. Its answer count and id are
        // handed to the detail fragment before the transaction commits.
        ListBean.Data data = (ListBean.Data) mMainListAdapter.getItem(position);

        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setCount(data.getAnswerNumber());
        detailFragment.setId(data.getId());

        // The detail fragment is added over the list in the shared container and pushed on the
        // back stack under its analytics tag, so back returns to the list.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                .add(R.id.wrap_activity_main_fragment_container, detailFragment, detailFragment.getMobclickAgentTag())
                .addToBackStack(detailFragment.getMobclickAgentTag()).commit();

        // Records an analytics event through the Umeng agent for each opened question.
        MobclickAgent.onEvent(this, "iknow_hot_posts");
    }
}
