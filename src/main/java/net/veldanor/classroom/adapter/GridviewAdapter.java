/*
 * Feeds a grid one text cell per classroom name, taken from the list that reset hands in. reset
 * replaces the list and stores its size, and getCount reports that stored size. getView builds a
 * cell through ViewHolder when no recycled view is given, otherwise it takes the holder stored in
 * the view's tag, then writes the name at the requested position.
 */
package net.veldanor.classroom.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.veldanor.classroom.R;

/**
 * The classrooms of one ListviewAdapter row, one cell each.
 */
public class GridviewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mClassrooms;
    /**
     * Starts at 0, so the grid asks for no cells and getView never reads the null list before the
     * first reset.
     */
    private int mCount = 0;

    public GridviewAdapter(@NonNull LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    /**
     * The new list is applied only when it is a different list instance; each
     * ListviewAdapter.reset builds new lists, so fresh data always refreshes.
     */
    public void reset(ArrayList<String> classrooms) {
        if (mClassrooms != classrooms) {
            mClassrooms = classrooms;
            // The size is read once here, so items added to or removed from the same list later
            // leave getCount unchanged until another list instance arrives.
            mCount = classrooms.size();
            notifyDataSetChanged();
        }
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
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            // Every view this adapter returns was created by ViewHolder, which tags it with its
            // holder, so the cast finds the holder again.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textview.setText(mClassrooms.get(position));
        return holder.container;
    }

    private class ViewHolder {
        private View container;
        private TextView textview;

        public ViewHolder() {
            // Inflating with a null parent skips the parent-based layout params of the item's
            // root, and the grid applies its own.
            container = mLayoutInflater.inflate(R.layout.cl_classroom_listview_gridview_item, null);
            textview = (TextView) container.findViewById(R.id.cl_classroom_listview_gridview_item_text);
            // The tag is what getView reads back from a recycled view.
            container.setTag(this);
        }
    }
}
