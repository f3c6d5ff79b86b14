/*
 * A library card on a main display screen. Tapping it opens the library's main activity, logs an
 * analytics event and stores a clicked flag in shared preferences. Until that flag is set, the
 * card shows only a first-click image and sends no query. Once it is set, each creation registers
 * with the shared Query and asks for 8 hot books. The callbacks then switch between the loading,
 * grid and failure views, adding one grid item per hot book title.
 */
package net.veldanor.library.mainmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.mainmodule.DisplayFragment;
import net.veldanor.library.R;
import net.veldanor.library.query.BeanDetail;
import net.veldanor.library.query.BeanHot;
import net.veldanor.library.query.BeanSearch;
import net.veldanor.library.query.Callback;
import net.veldanor.library.query.Query;
import net.veldanor.library.query.Who;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LibraryMainModuleFragment extends DisplayFragment implements Callback {

    private GridLayout mGridLayout;
    private View mLoading;
    private View mFailure;
    private TextView mFailureText;
    /**
     * Image shown in place of the grid only while the first-click flag is unset.
     */
    private View mFirstClick;
    /**
     * Opens the preferences file holding the first-click flag; the click listener writes the same
     * file and key.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    @SuppressLint("InflateParams")
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.li_fragment_mainmodule, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGridLayout = (GridLayout) view.findViewById(R.id.li_fragment_mainmodule_gridlayout);
        mLoading = view.findViewById(R.id.li_fragment_mainmodule_loading);
        mFailure = view.findViewById(R.id.li_fragment_mainmodule_failure);
        mFailureText = (TextView) view.findViewById(R.id.li_fragment_mainmodule_failure_text);
        mFirstClick = view.findViewById(R.id.li_fragment_mainmodule_firstclick);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNeedShield = false;

        // The whole card is the click target, wrapped by ClickGuard.
        getView().setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("net.veldanor.library2.MainActivity");
                // setClassName with the activity makes this an explicit intent for the named class
                // in the app's own package, so that class starts whatever the action string is.
                intent.setClassName(getActivity(), "net.veldanor.library.MainActivity");
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "card_library");

                //将首次点击的状态保存
                getActivity().getSharedPreferences("li_fragment_main_module", Context.MODE_PRIVATE).edit().putBoolean("key_first_clicked", true).apply();
            }
        }));

        //获取首次点击的状态值，默认为否
        mSharedPreferences = getActivity().getSharedPreferences("li_fragment_main_module", Context.MODE_PRIVATE);
        // Defaults to false, so fresh or cleared app data gets the first-click image.
        boolean isFirstClicked = mSharedPreferences.getBoolean("key_first_clicked", false);

        //如果不是首次点击则访问服务器
        if (isFirstClicked) {
            //query callback
            Query.getInstance().addCallback(this);
            //query hot books
            Query.getInstance().hot(Who.QUERY_DISPLAY_HOT, 8);

            //首次点击的图隐藏
            mFirstClick.setVisibility(View.GONE);
        } else {    //如果为首次点击则显示首次点击图
            // The flag is read only here, so after the first tap the card keeps this image until
            // the fragment is created again.
            mLoading.setVisibility(View.GONE);
            mGridLayout.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
            mFirstClick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Query.getInstance().removeCallback(this);
    }

    @Override
    public @Nullable View getWhiteBackground() {
        return getView().findViewById(R.id.white_background);
    }

    @Override
    public void begin(@NonNull Who who) {
        if (who == Who.QUERY_DISPLAY_HOT) {
            // While the hot query runs, only the loading view is visible.
            mLoading.setVisibility(View.VISIBLE);
            mGridLayout.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void hotNoError(@NonNull Who who, @NonNull BeanHot bean, @NonNull Response response) {
        if (who == Who.QUERY_DISPLAY_HOT) {

            // Old items are removed first, so a repeated hot query replaces the grid rather than
            // appending; two results of 8 titles leave 8 items, not 16.
            mGridLayout.removeAllViews();
            for (BeanHot.Data piece : bean.getData()) {

                // Each hot book gets its own inflated item with only the title text set.
                View container = getActivity().getLayoutInflater().inflate(R.layout.li_item_fragment_mainmodule, null);
                TextView textView = (TextView) container.findViewById(R.id.li_item_fragment_mainmodule_text);
                textView.setText(piece.getTitle());

                mGridLayout.addView(container);
            }

            mGridLayout.setVisibility(View.VISIBLE);

            mLoading.setVisibility(View.GONE);
            mFailure.setVisibility(View.GONE);
        }
    }

    @Override
    public void searchNoError(@NonNull Who who, @NonNull BeanSearch bean, @NonNull Response response) {

    }

    @Override
    public void detailNoError(@NonNull Who who, @NonNull BeanDetail bean, @NonNull Response response) {

    }

    @Override
    public void unknownError(@NonNull Who who, @Nullable Response response) {
        if (who == Who.QUERY_DISPLAY_HOT) {
            // Both failure callbacks hide the grid and loading views and show the failure view
            // with a message; this one sets the unknown-error text.
            mGridLayout.setVisibility(View.GONE);

            mLoading.setVisibility(View.GONE);
            mFailure.setVisibility(View.VISIBLE);
            mFailureText.setText("出现未知错误=_=!");
        }
    }

    @Override
    public void searchPieceNoError(@NonNull Who who, @NonNull BeanSearch.Data bean) {

    }

    @Override
    public void canNotConnectToServer(@NonNull Who who, @Nullable RetrofitError error) {
        if (who == Who.QUERY_DISPLAY_HOT) {
            // Same view switch as unknownError, with the cannot-connect text.
            mGridLayout.setVisibility(View.GONE);

            mLoading.setVisibility(View.GONE);
            mFailure.setVisibility(View.VISIBLE);
            mFailureText.setText("无法连接到服务器君=_=!");
        }
    }

    @Override
    public void finish(@NonNull Who who) {
        // Unlike the other callbacks, finish does not check Who, so the white background is
        // adjusted after any query reported to this fragment, including detail or search queries.
        adjustWhiteBackground();
    }

    @Override
    public @NonNull String getMobclickAgentTag() {
        return "library main module fragment";
    }
}
