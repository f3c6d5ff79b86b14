/*
 * Backs the main question list with a growing list of ListBean rows: reset replaces the rows after
 * a refresh, and add appends a further page. Each row shows the title, answer count and time, plus
 * the first best answer and its author when one exists.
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
import net.veldanor.iknow.query.ListBean;

public class MainListAdapter extends BaseAdapter {
    /**
     * Never null: it is created empty in the constructor, and reset either clears it or swaps in a
     * non-null list from the bean.
     */
    private ArrayList<ListBean.Data> mDatas;
    private Context mContext;

    public MainListAdapter(@NonNull Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
    }

    public void reset(@Nullable ListBean listBean) {
        // A null bean, or a bean without data, empties the list, so no stale rows remain.
        if (listBean == null || listBean.getDatas() == null) {
            mDatas.clear();
        } else {
            // The bean's own list is used directly rather than copied, so later add calls append
            // to that list.
            mDatas = listBean.getDatas();
        }
        notifyDataSetChanged();
    }

    public void add(@Nullable ListBean listBean) {
        // A null bean or null data does nothing, and no change is signalled.
        if (listBean != null && listBean.getDatas() != null) {
            mDatas.addAll(listBean.getDatas());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // MainActivity's load-more uses this count to pick the next start position.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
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

        ListBean.Data data = (ListBean.Data) getItem(position);

        holder.question.setText(data.getTitle());
        holder.answerCount.setText(data.getAnswerNumber() + "个回答");
        holder.time.setText(data.getTime());

        // getBestAnswer must return a list, possibly empty. Only its first entry is shown, so
        // further best answers are not displayed.
        if (!data.getBestAnswer().isEmpty()) {
            ListBean.Data.BestAnswer bestAnswer = data.getBestAnswer().get(0);
            holder.bestAnswerContainer.setVisibility(View.VISIBLE);
            holder.bestAnswer.setText(bestAnswer.getContent());
            holder.user.setText(bestAnswer.getUser());
        } else {
            // Hidden explicitly because a recycled row may still have the container visible from
            // an earlier item.
            holder.bestAnswerContainer.setVisibility(View.GONE);
        }

        return holder.item;
    }

    private class ViewHolder {
        private TextView question;
        private TextView user;
        private TextView bestAnswer;
        private TextView answerCount;
        private TextView time;
        private View bestAnswerContainer;
        private View item;

        private ViewHolder() {
            item = View.inflate(mContext, R.layout.iknow_item_activity_main_list, null);
            question = (TextView) item.findViewById(R.id.item_activity_main_list_question);
            user = (TextView) item.findViewById(R.id.item_activity_main_list_best_answer_user);
            bestAnswer = (TextView) item.findViewById(R.id.item_activity_main_list_best_answer_content);
            answerCount = (TextView) item.findViewById(R.id.item_activity_main_list_count);
            time = (TextView) item.findViewById(R.id.item_activity_main_list_time);
            bestAnswerContainer = item.findViewById(R.id.item_activity_main_list_best_answer_container);
            item.setTag(this);
        }
    }
}
