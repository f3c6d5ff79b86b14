/*
 * Builds the tab strip from mFragments, inflating one TextView per fragment, and swaps the chosen
 * fragment into the container. A tap on a tab whose fragment is already attached calls its refresh
 * instead of replacing it. Query is set up first so the fragments' requests can read the reader.
 */
package net.veldanor.library2.borrow;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veldanor.common.BaseActivity;
import net.veldanor.library2.R;
import net.veldanor.library2.dialog.LoadingDialog;
import net.veldanor.library2.retrofit.Query;

/**
 * The reader's borrow screen, one tab per fragment; tapping the shown tab refreshes it. The reader
 * is the one kept in library2's Cache.
 */
public class BorrowActivity extends BaseActivity {

    /**
     * These fragments are created with the activity and reused on every tap, so isAdded tells
     * whether a tab is the one shown.
     */
    private final BaseFragment[] mFragments = {new BookHistoryFragment()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_borrow);
        // Must run before any fragment asks for the borrow history, which reads the reader from
        // the cache set here.
        Query.getInstance().init(this);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.li_borrow_tabs);
        for (final BaseFragment fragment : mFragments) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.li_item_borrow_tab, tabs, false);
            tab.setText(fragment.getTabIndicator());
            tab.setOnClickListener(v -> {
                if (fragment.isAdded()) {
                    fragment.refresh();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.li_borrow_container, fragment).commit();
                }
            });
            tabs.addView(tab);
        }
        // On a first start the first tab is clicked in code to show it; after a restore the
        // fragment manager brings back the shown fragment itself.
        if (savedInstanceState == null) {
            tabs.getChildAt(0).performClick();
        }
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        return "library2 borrow activity";
    }

    @Override
    @Nullable
    public View getStatusbarSimulate() {
        return null;
    }

    /**
     * A tab of the borrow screen, with the loading dialog its requests show.
     */
    public abstract static class BaseFragment extends Fragment {
        private LoadingDialog mLoadingDialog;

        public abstract String getTabIndicator();

        public abstract void refresh();

        protected void showLoadingDialog() {
            // Created on first show and reused afterwards, so a cancel before any show does
            // nothing.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.show();
        }

        protected void cancelLoadingDialog() {
            if (mLoadingDialog != null) {
                mLoadingDialog.cancel();
            }
        }
    }
}
