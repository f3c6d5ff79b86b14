/*
 * Backs the holdings list on the book detail screen. reset takes the collection entries from a
 * detail result, stores them with their count and asks the list to redraw. getView then fills one
 * recycled row per entry with place, index and status.
 */
package net.veldanor.library.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.veldanor.library.R;
import net.veldanor.library.query.BeanDetail;

public class DetailListViewAdapter extends BaseAdapter {

    private ArrayList<BeanDetail.Data.Collection> mCollection;
    /**
     * Cached size of mCollection, set only in reset, so the list shows no rows until the first
     * reset.
     */
    private int mCount;
    private Activity mActivity;

    public DetailListViewAdapter(@NonNull Activity activity) {
        mActivity = activity;
    }

    public void reset(@NonNull BeanDetail bean) {

        mCollection = bean.getData().getCollections();
        mCount = mCollection.size();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new holder inflates one;
        // otherwise the holder comes from the recycled row's tag, which works because every row
        // returned here is a holder's container.
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            //noinspection ConstantConditions
            holder = (ViewHolder) convertView.getTag();
        }

        BeanDetail.Data.Collection item = mCollection.get(position);

        holder.address.setText(item.getPlace());
        holder.isbn.setText(item.getIndex());
        holder.status.setText(item.getStatus());

        // Exact string equality: only a status matching this fixed text gets the highlighted
        // background, and any other text gets the plain one.
        if (item.getStatus().equals("在架上")) {
            holder.container.setBackgroundColor(mActivity.getResources().getColor(R.color.li_blue_e4fbf4));
        } else {
            holder.container.setBackgroundColor(mActivity.getResources().getColor(R.color.li_gray_ffffff));
        }

        return holder.container;
    }

    /**
     * Inflates one row, keeps its three text views and tags the row with itself so getView can
     * recover it on reuse.
     */
    private class ViewHolder {
        private View container;
        private TextView address;
        private TextView status;
        private TextView isbn;

        private ViewHolder() {
            container = mActivity.getLayoutInflater().inflate(R.layout.li_detail_item, null);
            address = (TextView) container.findViewById(R.id.li_detail_item_address);
            isbn = (TextView) container.findViewById(R.id.li_detail_item_isbn);
            status = (TextView) container.findViewById(R.id.li_detail_item_status);

            container.setTag(this);
        }
    }
}
