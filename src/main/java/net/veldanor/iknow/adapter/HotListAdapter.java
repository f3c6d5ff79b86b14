/*
 * Lists hot search keywords followed by hot questions in one flat list, with each row numbered by
 * its position. Either list may be null and then counts as empty. The two lists are set
 * separately, and each reset refreshes the list.
 */
package net.veldanor.iknow.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.veldanor.iknow.R;
import net.veldanor.iknow.query.HotQuestionBean;

public class HotListAdapter extends BaseAdapter {
    private ArrayList<String> mHotKeywords;
    private ArrayList<HotQuestionBean.Data> mHotQuestions;
    private Context mContext;

    public HotListAdapter(Context context) {
        mContext = context;
    }

    public void resetHotKeywords(@Nullable ArrayList<String> hotKeywords) {
        mHotKeywords = hotKeywords;
        notifyDataSetChanged();
    }

    public void resetHotQuestions(@Nullable ArrayList<HotQuestionBean.Data> hotQuestions) {
        mHotQuestions = hotQuestions;
        notifyDataSetChanged();
    }

    /**
     * True for positions inside the keyword block, so a caller can tell which kind a row is.
     */
    public boolean isKeyword(int position) {
        return mHotKeywords != null && position < mHotKeywords.size();
    }

    @Override
    public int getCount() {
        int result = 0;
        if (mHotKeywords != null) {
            result += mHotKeywords.size();
        }
        if (mHotQuestions != null) {
            result += mHotQuestions.size();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        int count = mHotKeywords == null ? 0 : mHotKeywords.size();
        // With 5 keywords, position 6 returns hot question 1. If the keywords are null, positions
        // map straight into the questions.
        return position < count ? mHotKeywords.get(position) : mHotQuestions.get(position - count);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Numbering runs across both blocks, so with 5 keywords the first question is shown as 6.
        holder.index.setText("" + (position + 1));

        // The row type is decided by the item's class, since keywords are plain strings.
        if (getItem(position) instanceof String) {
            // 关键词
            holder.content.setText((String) getItem(position));
        } else {
            // 问题
            HotQuestionBean.Data data = (HotQuestionBean.Data) getItem(position);
            holder.content.setText(data.getDetail().getTitle());
        }

        return holder.item;
    }

    private class ViewHolder {
        private View item;
        private TextView index;
        private TextView content;

        private ViewHolder() {
            item = View.inflate(mContext, R.layout.iknow_item_search_hot, null);
            index = (TextView) item.findViewById(R.id.item_search_hot_index);
            content = (TextView) item.findViewById(R.id.item_search_hot_content);
            item.setTag(this);
        }
    }
}
