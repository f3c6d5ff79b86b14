/*
 * Shows a tab listing the borrow history returned by Query's borrowHistory call. onViewCreated
 * finds the list and empty-state views, then onActivityCreated attaches a HistoryAdapter and calls
 * refresh. refresh shows a loading dialog, subscribes to the request, passes the returned items to
 * HistoryAdapter.reset, and closes the dialog when the request completes or fails. The
 * subscription is kept so onDestroy can release it, and tapping a row opens DetailActivity for
 * that row's book id.
 */
package net.veldanor.library2.borrow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import net.veldanor.library2.DetailActivity;
import net.veldanor.library2.R;
import net.veldanor.library2.retrofit.Bean;
import net.veldanor.library2.retrofit.Query;

import rx.Subscription;

public class BookHistoryFragment extends BorrowActivity.BaseFragment {

    private RecyclerView mRecycler;

    private View mRecyclerEmpty;

    private HistoryAdapter mHistoryAdapter;

    private Subscription mSubscription;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.li_fragment_bookhistory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecycler = (RecyclerView) view.findViewById(R.id.li_fragment_bookhistory_recycler);
        mRecyclerEmpty = view.findViewById(R.id.li_fragment_bookhistory_empty);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is reversed, so position 0 is drawn at the bottom. Together with reset(items,
        // true), which reverses the list, this keeps the server order from top to bottom: [A,B,C]
        // is stored as [C,B,A], C sits at the bottom, and the screen reads A, B, C downward.
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
        mRecycler.setAdapter(mHistoryAdapter = new HistoryAdapter());
        // The empty view stays hidden while loading, so it does not flash before the first result
        // arrives.
        mRecyclerEmpty.setVisibility(View.GONE);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSubscription is null if refresh never ran. Unsubscribing stops later callbacks from
        // touching the adapter and dialog after the fragment is gone.
        if (mSubscription != null) mSubscription.unsubscribe();
    }

    @Override
    public String getTabIndicator() {
        return "借阅历史";
    }

    @Override
    public void refresh() {
        showLoadingDialog();
        // onNext only fills the list. The dialog is closed in both the error and the completion
        // callbacks, so it is dismissed whichever way the request ends.
        mSubscription = Query.getInstance().borrowHistory()
                .map(borrowHistory -> borrowHistory.datas)
                .subscribe(items -> {
                            mHistoryAdapter.reset(items, true);
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            cancelLoadingDialog();
                        },
                        () -> {
                            cancelLoadingDialog();
                        });
    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.VH> {
        private ArrayList<Bean.BorrowHistory.Item> items = new ArrayList<>();

        private HistoryAdapter() {
        }

        /**
         * The old contents are always cleared first. With reverse set, each item is inserted at
         * index 0, so the last input item ends up first. The empty view is toggled after the
         * notify call, and an empty collection shows it.
         */
        public void reset(@NonNull Collection<Bean.BorrowHistory.Item> items, boolean reverse) {
            this.items.clear();
            if (reverse)
                for (Bean.BorrowHistory.Item item : items)
                    this.items.add(0, item);
            else
                for (Bean.BorrowHistory.Item item : items)
                    this.items.add(item);
            notifyDataSetChanged();
            if (getItemCount() == 0)
                mRecyclerEmpty.setVisibility(View.VISIBLE);
            else
                mRecyclerEmpty.setVisibility(View.GONE);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(getActivity().getLayoutInflater()
                    .inflate(R.layout.li_item_fragment_bookhistory, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Bean.BorrowHistory.Item item = items.get(position);
            // The id is stored on the holder because the click handler is set up once in the
            // constructor and reads whichever row is currently bound.
            holder.bookId = item.id;
            holder.name.setText(item.title);
            holder.author.setText(item.author);
            holder.time.setText(item.borrowDate);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class VH extends RecyclerView.ViewHolder {

            private String bookId;

            private TextView name;

            private TextView author;

            private TextView time;

            public VH(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.li_item_fragment_bookhistory_name);
                author = (TextView) itemView.findViewById(R.id.li_item_fragment_bookhistory_author);
                time = (TextView) itemView.findViewById(R.id.li_item_fragment_bookhistory_time);
                // throttleFirst passes only the first click in each 500 ms window, so a quick
                // double tap opens a single detail screen.
                RxView.clicks(itemView)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(aVoid -> DetailActivity.display(getActivity(), bookId));
            }
        }
    }
}
