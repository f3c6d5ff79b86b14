/*
 * Backs the search result list with SearchBean results: reset replaces the results, possibly with
 * null, and add appends a further page. Each row shows the title, time and answer count.
 */
package net.veldanor.iknow.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.veldanor.iknow.R;
import net.veldanor.iknow.query.SearchBean;

public class SearchListAdapter extends BaseAdapter {
    /**
     * Null until the first reset or add, and again after reset(null); getCount reports 0 then.
     */
    private ArrayList<SearchBean.Data.Result> mResults;
    private Context mContext;

    public SearchListAdapter(@NonNull Context context) {
        mContext = context;
        mResults = null;
    }

    public void reset(@Nullable ArrayList<SearchBean.Data.Result> results) {
        // The list passed in is kept by reference, so later add calls append to the caller's list.
        mResults = results;
        notifyDataSetChanged();
    }

    public void add(@Nullable ArrayList<SearchBean.Data.Result> results) {
        if (results != null) {
            if (mResults == null) {
                // Created on demand so appending works even before any reset.
                mResults = new ArrayList<>();
            }
            mResults.addAll(results);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Only valid while getCount is above zero, since mResults may be null.
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchBean.Data.Result result = (SearchBean.Data.Result) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(result.getTitle());
        holder.time.setText(result.getTime());
        holder.answerNumber.setText(result.getAnswerNumber() + "个回答");

        return holder.item;
    }

    private class ViewHolder {
        private View item;
        private TextView title;
        private TextView time;
        private TextView answerNumber;

        private ViewHolder() {
            item = View.inflate(mContext, R.layout.iknow_item_search_list, null);
            title = (TextView) item.findViewById(R.id.item_search_list_title);
            time = (TextView) item.findViewById(R.id.item_search_list_time);
            answerNumber = (TextView) item.findViewById(R.id.item_search_list_count);
            item.setTag(this);
        }
    }
}
