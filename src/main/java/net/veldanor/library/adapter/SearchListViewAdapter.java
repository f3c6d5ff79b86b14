/*
 * Backs the search result list, filling each row with a book's title, author and a cover image
 * loaded through BitmapUtils. The data can be replaced whole by reset, emptied by clear, or grown
 * one entry at a time by addPiece. Each of these keeps mCount equal to the list size and notifies
 * the list view. getBookID maps a row position back to that book's id.
 */
package net.veldanor.library.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import net.veldanor.library.R;
import net.veldanor.library.query.BeanSearch;

public class SearchListViewAdapter extends BaseAdapter {

    private ArrayList<BeanSearch.Data> mDatas = null;
    private final BitmapUtils mBitmapUtils;
    private final LayoutInflater mInflater;
    /**
     * Mirrors mDatas.size() after every change, so getCount is 0 before any data arrives.
     */
    private int mCount;

    public SearchListViewAdapter(@NonNull LayoutInflater inflater, @NonNull BitmapUtils bitmapUtils) {
        mInflater = inflater;
        mBitmapUtils = bitmapUtils;
    }

    public void reset(@NonNull BeanSearch bean) {
        mDatas = bean.getDatas();
        mCount = mDatas.size();
        notifyDataSetChanged();
    }

    /**
     * With no list yet there is nothing to empty, so the call does nothing and requests no redraw.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
            mCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * The list is created on first use, so pieces can arrive with or without a prior reset; e.g.
     * after a reset with 3 results, one addPiece makes mCount 4.
     */
    public void addPiece(@NonNull BeanSearch.Data bean) {
        if (mDatas == null) {
            mDatas = new ArrayList<BeanSearch.Data>();
        }
        mDatas.add(bean);
        mCount = mDatas.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Indexes mDatas directly, so position must lie in 0..getCount()-1.
     */
    public String getBookID(int position) {
        return mDatas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            //noinspection ConstantConditions
            holder = (ViewHolder) convertView.getTag();
        }

        BeanSearch.Data item = mDatas.get(position);

        holder.author.setText(item.getAuthor());
        holder.title.setText(item.getTitle());

        // The cover goes through BitmapUtils on every bind, so a recycled row's ImageView is given
        // the new item's picture.
        mBitmapUtils.display(holder.picture, item.getPicture());

        return holder.container;
    }

    private class ViewHolder {
        private View container;
        private ImageView picture;
        private TextView title;
        private TextView author;

        private ViewHolder() {
            container = mInflater.inflate(R.layout.li_search_item, null);
            picture = (ImageView) container.findViewById(R.id.li_search_item_picture);
            title = (TextView) container.findViewById(R.id.li_search_item_title);
            author = (TextView) container.findViewById(R.id.li_search_item_author);

            container.setTag(this);
        }
    }
}
