/*
 * Screen that shows hot books in a flow layout and, once keywords are entered, a list of search
 * results. Both are loaded through the library Query singleton, which this activity registers with
 * as a callback. Typing schedules a search that fires three seconds after the last edit, while the
 * search button fires one at once. Both run searchQuick, whose pieces are appended to the adapter
 * after begin has cleared it. Empty input switches back to the hot panel. Tapping a hot item or a
 * result adds a DetailFragment, with the book id stored in the activity's intent.
 */
package net.veldanor.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseActivity;
import net.veldanor.library.adapter.SearchListViewAdapter;
import net.veldanor.library.fragment.DetailFragment;
import net.veldanor.library.query.BeanDetail;
import net.veldanor.library.query.BeanHot;
import net.veldanor.library.query.BeanSearch;
import net.veldanor.library.query.Query;
import net.veldanor.library.query.Who;
import net.veldanor.library2.retrofit.Server;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements net.veldanor.library.query.Callback, TextWatcher, AdapterView.OnItemClickListener, Handler.Callback {

    /**
     * Handler message codes. DELAY marks a debounced search from typing and IMMEDIATE one from the
     * search button; both carry the trimmed keywords as obj.
     */
    private static final int WHAT_SEARCH_DELAY = 1;
    private static final int WHAT_SEARCH_IMMEDIATE = WHAT_SEARCH_DELAY + 1;
    private static final boolean FAST_MODE = true;
    private View mHotContainer;
    private FlowLayout mHotFlowLayout;
    private ListView mSearchListView;
    private SearchListViewAdapter mSearchListViewAdapter;
    private EditText mSearchEditView;
    private View mProgressContainer;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_fragment_container_main);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // The Handler is bound to the thread that runs onCreate, the UI thread, so handleMessage
        // and the debounce delay both run there.
        mHandler = new Handler(this);
        mHotContainer = findViewById(R.id.li_main_hot_container);
        mHotFlowLayout = (FlowLayout) findViewById(R.id.li_main_hot_flowlayout);
        mSearchListView = (ListView) findViewById(R.id.li_main_search_listview);
        mSearchEditView = (EditText) findViewById(R.id.li_main_keywords);
        mProgressContainer = findViewById(R.id.li_main_progress_container);
        findViewById(R.id.li_main_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        findViewById(R.id.li_main_keywords_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(mSearchEditView);
            }
        }));
        findViewById(R.id.li_main_search).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any pending debounced search so the same keywords are not searched again
                // when the three-second delay runs out.
                mHandler.removeMessages(WHAT_SEARCH_DELAY);
                String keywords = mSearchEditView.getText().toString().trim();
                // Empty or whitespace-only input shows the hot panel instead of sending a search.
                if (keywords.isEmpty()) {
                    visibleHot();
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, WHAT_SEARCH_IMMEDIATE, keywords));
                    MobclickAgent.onEvent(MainActivity.this, "library_search_input");
                }
            }
        }));
        mSearchListViewAdapter = new SearchListViewAdapter(getLayoutInflater(), bitmapUtils);
        mSearchListView.setAdapter(mSearchListViewAdapter);
        mSearchListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
        mSearchListView.setOnItemClickListener(this);
        mSearchEditView.addTextChangedListener(this);
        // Registration lasts until the activity finishes or is destroyed; see onPause and onDestroy.
        Query.getInstance().addCallback(this);
        // Hot books load once per creation. begin for QUERY_HOT hides the progress overlay rather
        // than showing it, so this load runs without the spinner.
        Query.getInstance().hot(Who.QUERY_HOT);
    }

    /**
     * Passes the id through the activity's intent, overwriting any earlier one, then adds the
     * fragment over the container. The back-stack entry lets Back remove the fragment.
     */
    private void displayDetail(@NonNull String bookID) {
        getIntent().putExtra(DetailFragment.KEY_BOOK_ID, bookID);
        DetailFragment detailFragment = new DetailFragment();
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out).add(R.id.li_fragment_container_main, detailFragment).addToBackStack(detailFragment.getMobclickAgentTag()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Unregisters here only when the activity is really finishing. Otherwise the singleton
            // keeps a reference to this activity until onDestroy, and an activity that is merely
            // paused keeps receiving results.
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
        return "library main activity";
    }

    @Override
    @Nullable
    public View getStatusbarSimulate() {
        return findViewById(R.id.li_statusbar);
    }

    /**
     * For QUERY_SEARCH_QUICK, clearing the adapter here makes the pieces that arrive later replace
     * the previous results instead of extending them.
     */
    @Override
    public void begin(@NonNull Who who) {
        if (who == Who.QUERY_HOT) {
            mProgressContainer.setVisibility(View.INVISIBLE);
        }
        if (who == Who.QUERY_SEARCH) {
            mProgressContainer.setVisibility(View.VISIBLE);
        }
        if (who == Who.QUERY_SEARCH_QUICK) {
            mProgressContainer.setVisibility(View.VISIBLE);
            mSearchListViewAdapter.clear();
        }
    }

    @Override
    public void hotNoError(@NonNull Who who, @NonNull BeanHot beanHot, @NonNull Response response) {
        if (who == Who.QUERY_HOT) {
            visibleHot();
            mHotFlowLayout.removeAllViews();
            for (BeanHot.Data data : beanHot.getData()) {
                View container = getLayoutInflater().inflate(R.layout.li_hot_item, null);
                TextView textView = (TextView) container.findViewById(R.id.li_hot_item_textview);
                textView.setText(data.getTitle());
                // The entry is kept as the view's tag, and the click handler reads its id back
                // from there.
                textView.setTag(data);
                textView.setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDetail(((BeanHot.Data) v.getTag()).getId());
                        MobclickAgent.onEvent(MainActivity.this, "library_hot");
                    }
                }));
                mHotFlowLayout.addView(container);
            }

        }
    }

    @Override
    public void searchNoError(@NonNull Who who, @NonNull BeanSearch beanSearch, @NonNull Response response) {
        // The list is shown only while the field is still non-empty, so results that arrive after
        // the user cleared it do not hide the hot panel. The adapter is reset either way.
        if (who == Who.QUERY_SEARCH) {
            if (!mSearchEditView.getText().toString().trim().isEmpty()) {
                visibleSearch();
            }
            mSearchListViewAdapter.reset(beanSearch);
        }
    }

    @Override
    public void detailNoError(@NonNull Who who, @NonNull BeanDetail beanDetail, @NonNull Response response) {

    }

    /**
     * The hot query has its own message, and both search kinds share one.
     */
    @Override
    public void unknownError(@NonNull Who who, @Nullable Response response) {
        if (who == Who.QUERY_HOT) {
            Toast.makeText(this, "查询不到热门书籍", Toast.LENGTH_SHORT).show();
        }
        if (who == Who.QUERY_SEARCH) {
            Toast.makeText(this, "查询不到指定书籍", Toast.LENGTH_SHORT).show();
        }
        if (who == Who.QUERY_SEARCH_QUICK) {
            Toast.makeText(this, "查询不到指定书籍", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchPieceNoError(@NonNull Who who, @NonNull BeanSearch.Data data) {
        // Each piece is appended to the list. The same non-empty check as in searchNoError keeps
        // the hot panel up if the field has been cleared meanwhile.
        if (who == Who.QUERY_SEARCH_QUICK) {
            if (!mSearchEditView.getText().toString().trim().isEmpty()) {
                visibleSearch();
            }
            mSearchListViewAdapter.addPiece(data);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error) {
        if (who == Who.QUERY_HOT || who == Who.QUERY_SEARCH || who == Who.QUERY_SEARCH_QUICK) {
            Toast.makeText(this, "连接服务器失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        if (who == Who.QUERY_SEARCH || who == Who.QUERY_SEARCH_QUICK) {
            mProgressContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void visibleSearch() {
        mSearchListView.setVisibility(View.VISIBLE);
        mHotContainer.setVisibility(View.GONE);
    }

    private void visibleHot() {
        mSearchListView.setVisibility(View.GONE);
        mHotContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: each edit cancels the pending search and schedules a new one 3000 ms later.
        // For example, typing "ab" and then "abc" one second later cancels the first message, so
        // only "abc" is searched, about four seconds after the first edit.
        mHandler.removeMessages(WHAT_SEARCH_DELAY);
        String keywords = s.toString().trim();
        if (keywords.isEmpty()) {
            visibleHot();
        } else {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, WHAT_SEARCH_DELAY, keywords), 3000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the book id by row position in the search adapter.
        displayDetail(mSearchListViewAdapter.getBookID(position));
        MobclickAgent.onEvent(this, "library_search_result");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SEARCH_DELAY:
                msg.what += 1;
                // search only when no newer delayed search is pending
                if (!mHandler.hasMessages(WHAT_SEARCH_DELAY)) {
                    // Both message kinds search with the keywords carried in obj and the same
                    // fixed count from Server.
                    Query.getInstance().searchQuick(Who.QUERY_SEARCH_QUICK, (String) msg.obj, Server.SEARCH_COUNT_MAX);
                }
                break;
            case WHAT_SEARCH_IMMEDIATE:
                Query.getInstance().searchQuick(Who.QUERY_SEARCH_QUICK, (String) msg.obj, Server.SEARCH_COUNT_MAX);
                break;
            default:
                break;
        }
        return true;
    }

}
