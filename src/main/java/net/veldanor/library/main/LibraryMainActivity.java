/*
 * Shows a list of popular books when the screen opens and swaps in a list of search results when
 * the user submits a query. onCreate builds the views and starts the first load. Each load
 * subscribes to the Query singleton, and its success callback hands the returned list to one of
 * two adapters. Both adapters report clicks back to onItemClick, which opens DetailActivity with
 * the book's id and title. Which list is visible acts as the screen's mode: search switches to
 * results, and back switches to the popular list before it leaves the screen.
 */
package net.veldanor.library.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.veldanor.library.R;
import net.veldanor.library.data.ItemClickListener;
import net.veldanor.library2.DetailActivity;
import net.veldanor.library2.borrow.BorrowActivity;
import net.veldanor.library2.provider.ActivityMainHistoryRecentProvider;
import net.veldanor.library2.retrofit.Bean;
import net.veldanor.library2.retrofit.Query;

/**
 * Serves as the pull-to-refresh listener, the click listener for the search card, and the
 * item-click listener shared by both adapters.
 */
public class LibraryMainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener {

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private SearchView searchView;
    private TextView titleView;
    private ImageView iconView;
    private View searchContainer;
    private RecyclerView hotBooksList;
    private RecyclerView searchResultList;
    private HotBooksAdapter hotBooksAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * INVISIBLE keeps the hot list's layout space, so the two lists can swap in place. The old
     * results stay shown until onSearchLoaded replaces them, or they stay for good if showError
     * runs.
     */
    private void search(String keyword) {
        hideKeyboard();

        hotBooksList.setVisibility(View.INVISIBLE);
        searchResultList.setVisibility(View.VISIBLE);
        titleView.setText("搜索结果");
        iconView.setImageResource(R.drawable.library_ic_books_48dp);

        progressBar.setVisibility(View.VISIBLE);
        Query.getInstance().search(keyword)
                .subscribe(this::onSearchLoaded, this::showError);
    }

    private void openBookDetail(String id, String title) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("bookId", id);
        intent.putExtra("bookTitle", title);
        startActivity(intent);
    }

    /**
     * Only the progress bar is hidden here, and list data is left as it was. loadHotBooks stops
     * the pull-to-refresh spinner itself before it calls this.
     */
    private void showError(Throwable throwable) {
        throwable.printStackTrace();
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Both indicators are cleared because this result can come from the first load or from a swipe
     * refresh.
     */
    private void onHotBooksLoaded(Bean.Hot result) {
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        hotBooksAdapter.setData(result.datas);
    }

    private void onSearchLoaded(Bean.Search result) {
        progressBar.setVisibility(View.INVISIBLE);
        searchResultAdapter.setData(result.datas);
    }

    private void initViews() {
        setupToolbar();
        setupRecyclerViews();
        progressBar = (ProgressBar) findViewById(R.id.library_pb_wait);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.library_srl_refresh);
        refreshLayout.setOnRefreshListener(this);
        searchView = (SearchView) findViewById(R.id.library_sv_search);
        // This must follow the searchView assignment on the line above, because the
        // SearchQueryListener constructor reads activity.searchView.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        iconView = (ImageView) findViewById(R.id.library_iv_icon);
        titleView = (TextView) findViewById(R.id.library_tv_title);
        searchContainer = findViewById(R.id.library_cv_search_container);
        searchContainer.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.library_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecyclerViews() {
        hotBooksList = (RecyclerView) findViewById(R.id.library_rv_hot_books);
        hotBooksList.setLayoutManager(new LinearLayoutManager(this));
        hotBooksAdapter = new HotBooksAdapter(new ArrayList<>());
        hotBooksAdapter.setOnItemClickListener(this);
        hotBooksList.setAdapter(hotBooksAdapter);

        searchResultList = (RecyclerView) findViewById(R.id.library_rv_search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchResultAdapter = new SearchResultAdapter(new ArrayList<>());
        searchResultAdapter.setOnItemClickListener(this);
        searchResultList.setAdapter(searchResultAdapter);
    }

    /**
     * Runs once from onCreate and again on each swipe refresh. Either outcome stops the refresh
     * spinner, so a failed request cannot leave it spinning.
     */
    private void loadHotBooks() {
        Query.getInstance().getHotBooks().subscribe(this::onHotBooksLoaded, throwable -> {
            refreshLayout.setRefreshing(false);
            showError(throwable);
        });
    }

    /**
     * Moving focus to the search card first takes focus off the query field. The soft keyboard is
     * then closed through the window that holds the SearchView.
     */
    private void hideKeyboard() {
        searchContainer.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.library_cv_hot_books) {
            // The position indexes the adapter's current list. The view id tells which of the two
            // lists sent the click.
            Bean.Hot.Item book = hotBooksAdapter.getData().get(position);
            openBookDetail(book.id, book.title);
        } else if (view.getId() == R.id.library_item_search_result) {
            Bean.Search.Item book = searchResultAdapter.getData().get(position);
            openBookDetail(book.id, book.title);
        }
    }

    /**
     * If search results are showing, back restores the popular-books title and icon, the same ones
     * search() replaced, and stays on this screen. Only a second press leaves.
     */
    @Override
    public void onBackPressed() {
        if (searchResultList.getVisibility() == View.VISIBLE) {
            hotBooksList.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.INVISIBLE);
            titleView.setText("热门图书");
            iconView.setImageResource(R.drawable.library_ic_whatshot_48dp);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.library_cv_search_container) {
            // Expanding the SearchView lets a tap anywhere on the card start typing, not just a
            // tap on the search icon.
            searchView.setIconified(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity_main);
        initViews();
        loadHotBooks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_activity_main, menu);
        return true;
    }

    /**
     * Up closes this screen, and the menu entry opens BorrowActivity. Both return true to mark the
     * item as handled, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.library_menu_mine) {
            startActivity(new Intent(this, BorrowActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        loadHotBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /**
     * Searches the submitted text and keeps it for the search suggestions, which the SearchView
     * offers again from the provider that the manifest names for this screen.
     */
    static class SearchQueryListener implements SearchView.OnQueryTextListener {
        private final LibraryMainActivity activity;

        /**
         * Attaching the searchable configuration registered for this activity lets the SearchView
         * offer suggestions from the recent-query provider.
         */
        SearchQueryListener(LibraryMainActivity activity) {
            this.activity = activity;
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            activity.searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is saved before the search starts, so it is kept even if the request
            // fails. No second display line is stored.
            new SearchRecentSuggestions(activity, ActivityMainHistoryRecentProvider.AUTHORITY,
                    ActivityMainHistoryRecentProvider.MODE).saveRecentQuery(query, null);
            activity.search(query);
            // Returning true tells the SearchView the submit is handled, so it does not fire its
            // own search intent.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, which shows any
            // available suggestions.
            return false;
        }
    }
}
