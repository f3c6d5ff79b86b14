/*
 * Shows one book's details. It reads the book id from the hosting activity's intent, sends a
 * detail query through the shared Query singleton and receives the results through its Callback
 * methods. The header views and cover are filled from the result, the holdings go to
 * DetailListViewAdapter, and a description shows only in one case. Other screens register on the
 * same Query, so every callback here acts only when the Who is QUERY_DETAIL. The fragment
 * registers before its first query and unregisters when it is removed or destroyed.
 */
package net.veldanor.library.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.lidroid.xutils.BitmapUtils;

import net.veldanor.common.BaseFragment;
import net.veldanor.common.widget.ProgressDialog;
import net.veldanor.library.R;
import net.veldanor.library.adapter.DetailListViewAdapter;
import net.veldanor.library.query.BeanDetail;
import net.veldanor.library.query.BeanHot;
import net.veldanor.library.query.BeanSearch;
import net.veldanor.library.query.Callback;
import net.veldanor.library.query.Query;
import net.veldanor.library.query.Who;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailFragment extends BaseFragment implements Callback {

    private ImageView mPicture;
    private TextView mTitle;
    private TextView mAuthor;
    private TextView mISBN;
    private TextView mPublisher;
    private ListView mListView;
    private TextView mDescription;
    private DetailListViewAdapter mDetailListViewAdapter;
    private BitmapUtils mBitmapUtils;
    private String mBookID;
    /**
     * Intent extra key under which the hosting activity must carry the book id; onActivityCreated
     * throws when it is absent.
     */
    public static final String KEY_BOOK_ID = "key_book_id";

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.li_detail, null);

        mPicture = (ImageView) root.findViewById(R.id.li_detail_picture);
        mTitle = (TextView) root.findViewById(R.id.li_detail_title);
        mAuthor = (TextView) root.findViewById(R.id.li_detail_author);
        mISBN = (TextView) root.findViewById(R.id.li_detail_isbn);
        mPublisher = (TextView) root.findViewById(R.id.li_detail_publisher);
        mListView = (ListView) root.findViewById(R.id.li_detail_listview);
        mDescription = (TextView) root.findViewById(R.id.li_detail_description);

        // Back returns to the previous fragment by popping the back stack; ClickGuard wraps the
        // listener.
        root.findViewById(R.id.li_detail_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        }));

        // Refresh repeats the detail query with the stored id, which onActivityCreated sets after
        // this view is built.
        root.findViewById(R.id.li_detail_top_refresh).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Query.getInstance().detail(Who.QUERY_DETAIL, mBookID);
            }
        }));

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBitmapUtils = new BitmapUtils(getActivity());

        // Header text starts empty and stays so until a detail result fills it.
        mTitle.setText("");
        mAuthor.setText("");
        mISBN.setText("");
        mPublisher.setText("");

        mDetailListViewAdapter = new DetailListViewAdapter(getActivity());
        mListView.setAdapter(mDetailListViewAdapter);

        // The id comes from the activity's intent, not from fragment arguments.
        mBookID = getActivity().getIntent().getStringExtra(KEY_BOOK_ID);
        if (mBookID == null) {
            throw new NullPointerException("forget pass book id to detail fragment?");
        }

        // Registering before querying places this fragment among the listeners when the query
        // reports begin, its result and finish.
        Query.getInstance().addCallback(this);
        Query.getInstance().detail(Who.QUERY_DETAIL, mBookID);
    }

    //退出activity要解除对当前view的引用
    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed here only when the fragment itself is being removed, so a plain
        // pause still receives results; otherwise it is removed in onDestroy.
        if (isRemoving()) {
            Query.getInstance().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters in the cases where onPause did not, such as when the fragment was paused
        // without being removed.
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    @Override
    public @NonNull String getMobclickAgentTag() {
        return "library detail fragment";
    }

    @Override
    public @Nullable View getStatusbarSimulate() {
        // Looks up the status bar placeholder inside this fragment's own layout, so the view must
        // already exist.
        return getView().findViewById(R.id.li_statusbar);
    }

    //query callback
    @Override
    public void begin(@NonNull Who who) {

        if (who == Who.QUERY_DETAIL) {
            // The dialog opened here for QUERY_DETAIL is closed in finish for the same Who, which
            // keeps the two paired.
            ProgressDialog.showDialog(getActivity());
        }
    }

    @Override
    public void hotNoError(@NonNull Who who, @NonNull BeanHot bean, @NonNull Response response) {

    }

    @Override
    public void searchNoError(@NonNull Who who, @NonNull BeanSearch bean, @NonNull Response response) {

    }

    @Override
    public void detailNoError(@NonNull Who who, @NonNull BeanDetail bean, @NonNull Response response) {

        if (who == Who.QUERY_DETAIL) {

            // Header fields take the result's strings as they are, and BitmapUtils loads the cover
            // into mPicture.
            mPublisher.setText(bean.getData().getPublisher());
            mISBN.setText(bean.getData().getIsbn());
            mAuthor.setText(bean.getData().getAuthor());
            mTitle.setText(bean.getData().getTitle());

            mBitmapUtils.display(mPicture, bean.getData().getPicture());

            //在位信息没有且有简介信息才显示简介
            try {
                // The adapter is reset before the description is read, so the holdings list still
                // updates when reading the description throws.
                mDetailListViewAdapter.reset(bean);
                // The description shows only when there are no holdings and the trimmed text is
                // not empty, and is hidden otherwise; a null list or null description throws and is
                // swallowed, leaving the view as it was.
                if (bean.getData().getCollections().isEmpty() && !bean.getData().getDescription().trim().isEmpty()) {
                    mDescription.setText(bean.getData().getDescription().trim());
                    mDescription.setVisibility(View.VISIBLE);
                } else {
                    mDescription.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                //ignore description
            }
        }
    }

    @Override
    public void unknownError(@NonNull Who who, @Nullable Response response) {

        if (who == Who.QUERY_DETAIL) {
            // Shows a short toast for a detail failure and ignores every other Who.
            Toast.makeText(getActivity().getApplicationContext(), R.string.li_detail_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchPieceNoError(@NonNull Who who, @NonNull BeanSearch.Data bean) {

    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error) {

        if (who == Who.QUERY_DETAIL) {
            // Same handling as unknownError, with the cannot-connect message.
            Toast.makeText(getActivity().getApplicationContext(), R.string.li_detail_can_not_connect_to_server, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        if (who == Who.QUERY_DETAIL) {
            ProgressDialog.cancelDialog();
        }
    }
}
