/*
 * Shows the details of one question, given by an id and an answer count that must be set before
 * the activity is created. In onActivityCreated it registers with the shared Query singleton as a
 * Callback, sends an info request tagged DETAIL_REFRESH and shows a progress dialog. A
 * pull-to-refresh sends the same request again. Results come back through the Callback methods,
 * and only those tagged DETAIL_REFRESH are acted on: a success fills the adapter and a header
 * view, and an error shows a toast and marks the refresh as failed. The callback is removed in
 * onPause when the fragment is being removed, and again in onDestroy.
 */
package net.veldanor.iknow.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import net.veldanor.common.BaseFragment;
import net.veldanor.common.widget.ProgressDialog;
import net.veldanor.iknow.R;
import net.veldanor.iknow.adapter.DetailListAdapter;
import net.veldanor.iknow.query.Callback;
import net.veldanor.iknow.query.HotKeywordBean;
import net.veldanor.iknow.query.HotQuestionBean;
import net.veldanor.iknow.query.InfoBean;
import net.veldanor.iknow.query.ListBean;
import net.veldanor.iknow.query.Query;
import net.veldanor.iknow.query.SearchBean;
import net.veldanor.iknow.query.Who;
import net.veldanor.iknow.widget.PullableExpandableListView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailFragment extends BaseFragment implements
		Callback, PullToRefreshLayout.OnRefreshListener {

	@Override
	@SuppressLint("InflateParams")
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing a null root means the container's layout params are not applied to the inflated
		// view, which is what the lint suppression above covers.
		return inflater.inflate(R.layout.iknow_fragment_detail, null);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.fragment_detail_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailFragment.this.getFragmentManager().popBackStack();
			}
		}));
	}

	private PullableExpandableListView mExpandableListView;
	private PullToRefreshLayout mRefreshLayout;
	private BitmapUtils mBitmapUtils;

	/**
	 * Both fields start at -1, meaning unset, and onActivityCreated throws if either is still
	 * negative.
	 */
	private long mId = -1L;
	private int mCount = -1;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Callbacks are registered every time the activity is created and removed in onPause while
		// the fragment is being removed, or in onDestroy.
		Query.getInstance().addCallback(this);

		// setId and setCount must be called before the activity is created; for example, a count
		// left at -1 fails the second check with an IllegalStateException.
		if (mId < 0) {
			throw new IllegalStateException(
					"forget set id on detail fragment");
		}
		
		if (mCount < 0) {
			throw new IllegalStateException(
					"forget set count on detail fragment");
		}
		
		((TextView)getView().findViewById(R.id.fragment_detail_answer_count)).setText(mCount + "个回答");

		// A recreated view gets a new list, so the old header is dropped and infoNoError builds a
		// new one for this list.
		mHeadView = null;

		mBitmapUtils = new BitmapUtils(getActivity());

		mExpandableListView = (PullableExpandableListView) getView()
				.findViewById(R.id.fragment_detail_expandlist);
		// The adapter is set before any header exists, which is why adding the header later may
		// need the catch branch in infoNoError.
		mExpandableListView.setAdapter(mAdapter = new DetailListAdapter(
				getActivity(), mBitmapUtils));
		mExpandableListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mRefreshLayout = (PullToRefreshLayout) getView().findViewById(
				R.id.fragment_detail_expand_container);
		mRefreshLayout.setOnRefreshListener(this);
		// Calling onRefresh directly loads the data the first time without a pull gesture, and
		// finish cancels the dialog shown below.
		onRefresh(mRefreshLayout);

		ProgressDialog.showDialog(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering only when the fragment is being removed lets a paused fragment that stays
		// in the back stack still receive results.
		if (isRemoving()) {
			Query.getInstance().removeCallback(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Query.getInstance().removeCallback(this);
	}

	public void setId(long id) {
		mId = id;
	}
	
	public void setCount(int count) {
		mCount = count;
	}

	@NonNull
	@Override
	public String getMobclickAgentTag() {
		return "iknow detail fragment";
	}

	@Nullable
	@Override
	public View getStatusbarSimulate() {
		return getView().findViewById(R.id.simulate_statusbar);
	}

	/**
	 * The shown code only sends info requests, so the list, keyword, hot-question and search
	 * results are ignored here.
	 */
	@Override
	public void listNoError(@NonNull Who who, @NonNull ListBean bean,
			@NonNull Response response) {

	}

	@Override
	public void hotKeywordNoError(@NonNull Who who,
			@NonNull HotKeywordBean bean, @NonNull Response response) {

	}

	@Override
	public void hotQuestionNoError(@NonNull Who who,
			@NonNull HotQuestionBean bean, @NonNull Response response) {

	}

	@Override
	public void searchNoError(@NonNull Who who, @NonNull SearchBean bean,
			@NonNull Response response) {

	}

	private DetailListAdapter mAdapter;
	private View mHeadView;

	@Override
	public void infoNoError(@NonNull Who who, @NonNull InfoBean bean,
			@NonNull Response response) {
		// Callbacks registered with Query are shared, so results tagged for other requesters are
		// skipped.
		if (who == Who.DETAIL_REFRESH) {
			// A failure to end the refresh animation is swallowed so that the adapter and header
			// still get updated.
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			} catch (NullPointerException ignored) {
			}

			mAdapter.reset(bean);

			// The header is created and added only once per view lifetime, and later refreshes
			// only update its text.
			if (mHeadView == null) {
				mHeadView = View.inflate(getActivity(),
						R.layout.iknow_head_detail_expandlist, null);
				try {
					mExpandableListView.addHeaderView(mHeadView);
				} catch (IllegalStateException e) {
					// header can only be added while no adapter is set
					mExpandableListView.setAdapter((ExpandableListAdapter) null);
					mExpandableListView.addHeaderView(mHeadView);
					// The old adapter was detached, so a new one is created and filled again with
					// the same bean, because a fresh adapter starts out empty.
					mExpandableListView.setAdapter(mAdapter = new DetailListAdapter(
							getActivity(), mBitmapUtils));
					mAdapter.reset(bean);
				}
			}

			((TextView) mHeadView
					.findViewById(R.id.head_detail_expandlist_title))
					.setText(bean.getData() == null
							|| bean.getData().getTitle() == null ? ""
							: bean.getData().getTitle());
			((TextView) mHeadView.findViewById(R.id.head_detail_expandlist_desc))
					.setText(bean.getData() == null
							|| bean.getData().getDesc() == null ? "" : bean
							.getData().getDesc());
			((TextView) mHeadView
					.findViewById(R.id.head_detail_expandlist_asker))
					.setText(bean.getData() == null
							|| bean.getData().getUser() == null ? "" : bean
							.getData().getUser());
			((TextView) mHeadView.findViewById(R.id.head_detail_expandlist_score))
					.setText(bean.getData() == null ? "" : bean.getData().getScores() + "");
		}
	}

	/**
	 * Nothing happens on begin, because the progress dialog is already shown in onActivityCreated.
	 */
	@Override
	public void begin(@NonNull Who who) {

	}

	@Override
	public void code400(@NonNull Who who, @NonNull Response response) {
		// Each error handler follows the same pattern: it shows a message only for DETAIL_REFRESH
		// and ends the refresh with FAIL so the pull indicator does not stay stuck.
		if (who == Who.DETAIL_REFRESH) {
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} catch (NullPointerException ignored) {
			}
		}
	}

	@Override
	public void code402(@NonNull Who who, @NonNull Response response) {
		if (who == Who.DETAIL_REFRESH) {
			Toast.makeText(getActivity(), "输入数据错误或表单验证失败",
					Toast.LENGTH_SHORT).show();
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} catch (NullPointerException ignored) {
			}
		}
	}

	@Override
	public void code500(@NonNull Who who, @NonNull Response response) {
		if (who == Who.DETAIL_REFRESH) {
			Toast.makeText(getActivity(), "服务器内部错误", Toast.LENGTH_SHORT)
					.show();
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} catch (NullPointerException ignored) {
			}
		}
	}

	@Override
	public void codeUnknown(@NonNull Who who, @NonNull Response response) {
		if (who == Who.DETAIL_REFRESH) {
			Toast.makeText(getActivity(), "出现未知错误", Toast.LENGTH_SHORT).show();
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} catch (NullPointerException ignored) {
			}
		}
	}

	@Override
	public void canNotConnectToServer(@NonNull Who who,
			@NonNull RetrofitError retrofitError) {
		if (who == Who.DETAIL_REFRESH) {
			Toast.makeText(getActivity(), "无法连接到服务器", Toast.LENGTH_SHORT)
					.show();
			try {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			} catch (NullPointerException ignored) {
			}
		}
	}

	@Override
	public void finish(@NonNull Who who) {
		// The dialog is cancelled for any Who, not only DETAIL_REFRESH, so a request from another
		// registered requester that finishes first also closes it.
		ProgressDialog.cancelDialog();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Every refresh fetches the whole detail again by mId, and the adapter's reset replaces
		// the content rather than appending to it.
		Query.getInstance().info(Who.DETAIL_REFRESH, mId);
	}

	/**
	 * Load-more does nothing, because the detail arrives in a single info response.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
}
