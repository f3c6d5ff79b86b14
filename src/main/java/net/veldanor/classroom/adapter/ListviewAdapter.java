/*
 * Displays the free classrooms of one building as a list of rows, each row holding one room-number
 * prefix and a grid of the rooms that share it. The adapter registers as a Query callback. A
 * successful period query fills mAllClassrooms with five room lists, in the order morning part A,
 * morning part B, afternoon part A, afternoon part B, night. Any failure fills it with empty lists
 * instead. Either path then calls reset(), which keeps only the rooms free in every period ticked
 * in the shared mSelected array, sorts and groups them, and notifies the list.
 */
package net.veldanor.classroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.veldanor.classroom.R;
import net.veldanor.classroom.query.BeanReceivePeriod;
import net.veldanor.classroom.query.BeanReceiveRoom;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Callback;
import net.veldanor.classroom.query.Query;
import net.veldanor.classroom.query.Who;
import net.veldanor.common.widget.ProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves both as the list adapter and as the receiver of query results, so the rows change
 * whenever a main-period query answers.
 */
public class ListviewAdapter extends BaseAdapter implements Callback {

    private static final boolean DEBUG = false;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Row count reported to the list; it stays 0 until the first reset(), so getView is not asked
     * for rows before mItemDatas exists.
     */
    private int mCount = 0;
    /**
     * Replaced as a whole by each reset(); one entry per list row.
     */
    private ArrayList<ItemData> mItemDatas;
    private TextView mListViewEmptyText;
    /**
     * Kept by reference and read again at each reset(). Index 0 is skipped, and index i selects
     * mAllClassrooms entry i - 1.
     */
    private boolean [] mSelected;
    private Building mCurrentBuilding;
    /**
     * Holds one array of room names per period, in the order that noError adds them; its size must
     * be at least mSelected.length - 1 before reset() runs.
     */
    private ArrayList<String[]> mAllClassrooms;

    public ListviewAdapter(@NonNull LayoutInflater layoutInflater,
                           @NonNull Context context,
                           @NonNull TextView listViewEmptyText,
                           @NonNull boolean [] selected,
                           @NonNull Building currentBuilding) {
        mLayoutInflater = layoutInflater;
        mContext = context;
        mListViewEmptyText = listViewEmptyText;
        mSelected = selected;
        mCurrentBuilding = currentBuilding;
        // From here on, results of every query reach this adapter, and each handler filters on the
        // request id.
        Query.getInstance().addCallback(this);
        mAllClassrooms = new ArrayList<>();
    }

    /**
     * Intersects the selected periods' room lists by counting. A room is kept only when its count
     * equals the number of selected periods. With no period selected, available stays null and the
     * list empties.
     */
    public void reset() {
        Map<String, Integer> available = null;
        int request_available_count = 0; // 判断到底哪些教室满足条件 这个值是所有条件的合
        for (int i = 1; i < mSelected.length; i++) {
            if (mSelected[i]) {
                request_available_count++;
                // The first selected period seeds the map, so only its rooms can ever be kept.
                if (available == null) {
                    available = new HashMap<>();
                    String[] tmp = mAllClassrooms.get(i - 1);
                    for (int j = 0; j < tmp.length; j++) {
                        available.put(tmp[j], 1);
                    }
                } else {
                    // Later periods only raise the counts of rooms already in the map; rooms
                    // absent from the first selected list are ignored.
                    String[] tmp = mAllClassrooms.get(i - 1);
                    for (int j = 0; j < tmp.length; j++) {
                        Integer integer = available.get(tmp[j]);
                        if (integer != null) {
                            available.put(tmp[j], integer + 1);
                        }
                    }
                }
            }
        }
        ArrayList<String> availableClassroom = new ArrayList<>();
        if (available != null) {
            for (Map.Entry<String, Integer> entry : available.entrySet()) {
                // Example: with periods 1 and 3 selected, request_available_count is 2; a room in
                // both lists reaches 2 and is kept, while a room only in period 1 stays at 1 and
                // is dropped.
                if (entry.getValue() == request_available_count) {
                    availableClassroom.add(entry.getKey());
                }
            }
        }
        // Exchange sort, case-insensitive and in place, so rooms with the same leading characters
        // end up next to each other before grouping.
        for (int i = 0; i < availableClassroom.size(); i++) {
            for (int j = i + 1; j < availableClassroom.size(); j++) {
                String x = availableClassroom.get(i);
                String y = availableClassroom.get(j);
                if (x.compareToIgnoreCase(y) > 0) {
                    availableClassroom.set(i, y);
                    availableClassroom.set(j, x);
                }
            }
        }

        // 拼装数据
        mItemDatas = new ArrayList<>();
        ItemData itemData = null;
        String pre = "";
        for (int i = 0; i < availableClassroom.size(); i++) {
            String tmp = availableClassroom.get(i);
            // The group key drops the last two characters, so "A101" and "A102" both fall under
            // "A1"; each name needs at least two characters or substring throws.
            String tmp_pre = tmp.substring(0 , tmp.length() - 2);
            // A new row starts whenever the key differs from the previous room's key. Consecutive
            // rooms sharing a key therefore land in the same row.
            if (!pre.equals(tmp_pre)) {
                itemData = new ItemData();
                itemData.indicatorString = tmp_pre;
                itemData.classrooms = new ArrayList<String>();
                mItemDatas.add(itemData);
                pre = tmp_pre;
            }
            itemData.classrooms.add(tmp);
        }

        // 为每个对象的indicator添加"楼"
        for (ItemData data : mItemDatas) {
            data.indicatorString = data.indicatorString + ItemData.INDICATOR_SUFFIX;
        }

        // Set after mItemDatas is rebuilt so that the notify below reports the new size.
        mCount = mItemDatas.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows come only from mCount, not from getItem, which returns null.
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
        // A fresh holder inflates its own row; a recycled row carries its holder in the tag set by
        // the ViewHolder constructor.
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemData itemData = mItemDatas.get(position);
        holder.indicator.setText(itemData.indicatorString);

        // Rows alternate blue and green by position, and the indicator and the right edge share
        // the colour.
        if (position % 2 == 0) {
            holder.indicator.setBackgroundResource(R.color.cl_classroom_listview_item_indicator_blue);
            holder.rightSide.setBackgroundResource(R.color.cl_classroom_listview_item_indicator_blue);
        } else {
            holder.indicator.setBackgroundResource(R.color.cl_classroom_listview_item_indicator_green);
            holder.rightSide.setBackgroundResource(R.color.cl_classroom_listview_item_indicator_green);
        }
        // Each row's grid adapter is refilled with that row's rooms on every bind, so recycled
        // rows show no stale rooms.
        holder.gridviewAdapter.reset(itemData.classrooms);
        return holder.container;
    }

    @Override
    public void beforeQuery(@NonNull BeanSend send) {
        // The dialog opened here is closed in finish().
        ProgressDialog.showDialog(mContext);
    }

    @Override
    public void noError(@NonNull BeanSend send,
                        @Nullable BeanReceivePeriod receivePeriod,
                        @Nullable BeanReceiveRoom receiveRoom,
                        @NonNull Response response) {
        // Only the main period query is handled, and only when it carries a period result.
        if (send.getId() == Who.MAIN_QUERY_PERIOD && receivePeriod != null) {
            mAllClassrooms.clear();
            // A blank string is turned into an empty array because splitting "" yields one empty
            // name, which would then count as a room. The five adds must keep this order to match
            // mSelected indices 1 to 5.
            mAllClassrooms.add(receivePeriod.getData().getAm().getPartA().trim().isEmpty() ? new String[0] :
                    receivePeriod.getData().getAm().getPartA().split(" "));
            mAllClassrooms.add(receivePeriod.getData().getAm().getPartB().trim().isEmpty() ? new String[0] :
                    receivePeriod.getData().getAm().getPartB().split(" "));
            mAllClassrooms.add(receivePeriod.getData().getPm().getPartA().trim().isEmpty() ? new String[0] :
                    receivePeriod.getData().getPm().getPartA().split(" "));
            mAllClassrooms.add(receivePeriod.getData().getPm().getPartB().trim().isEmpty() ? new String[0] :
                    receivePeriod.getData().getPm().getPartB().split(" "));
            mAllClassrooms.add(receivePeriod.getData().getNight().getWhole().trim().isEmpty() ? new String[0] :
                    receivePeriod.getData().getNight().getWhole().split(" "));

            // Recomputed at once with the current selection; the empty text below then shows only
            // if no room matches.
            reset();
            mListViewEmptyText.setText(R.string.cl_classroom_listview_normal_empty);
        }
    }

    @Override
    public void failedToGetData(@NonNull BeanSend send, @NonNull Response response) {
        if (send.getId() == Who.MAIN_QUERY_PERIOD) {
            mAllClassrooms.clear();
            // Fills one empty list per selectable period so reset() can index every ticked entry
            // and produces zero rows.
            for (int i = 1; i < mSelected.length; i++) {
                mAllClassrooms.add(new String[0]);
            }
            reset();
            mListViewEmptyText.setText(String.format(
                    mContext.getString(R.string.cl_classroom_failed_to_get_data), send.getBuilding().getDescription()));
        }
    }

    @Override
    public void errorQueryArgs(@NonNull BeanSend send, @NonNull Response response) {
        if (send.getId() == Who.MAIN_QUERY_PERIOD) {
            mAllClassrooms.clear();
            for (int i = 1; i < mSelected.length; i++) {
                mAllClassrooms.add(new String[0]);
            }
            reset();
            mListViewEmptyText.setText(R.string.cl_classroom_code_error_query_args);
        }
    }

    @Override
    public void incompletedData(@NonNull BeanSend send, @NonNull Response response) {
        if (send.getId() == Who.MAIN_QUERY_PERIOD) {
            mAllClassrooms.clear();
            for (int i = 1; i < mSelected.length; i++) {
                mAllClassrooms.add(new String[0]);
            }
            reset();
            mListViewEmptyText.setText(R.string.cl_classroom_code_409_incompleted_data);
        }
    }

    @Override
    public void unknownError(@NonNull BeanSend send, @NonNull Response response) {
        if (send.getId() == Who.MAIN_QUERY_PERIOD) {
            mAllClassrooms.clear();
            for (int i = 1; i < mSelected.length; i++) {
                mAllClassrooms.add(new String[0]);
            }
            reset();
            mListViewEmptyText.setText(R.string.cl_classroom_code_unknown);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull BeanSend send, @NonNull RetrofitError error) {
        if (send.getId() == Who.MAIN_QUERY_PERIOD) {
            mAllClassrooms.clear();
            for (int i = 1; i < mSelected.length; i++) {
                mAllClassrooms.add(new String[0]);
            }
            reset();
            mListViewEmptyText.setText(R.string.cl_classroom_code_connect_failure);
        }
    }

    @Override
    public void finish(@NonNull BeanSend send) {
        // Pairs with the dialog shown in beforeQuery.
        ProgressDialog.cancelDialog();
    }

    /**
     * One list row: the prefix shown beside the grid, with "楼" appended by reset(), and the full
     * room names in sorted order.
     */
    public class ItemData {

        public final static String INDICATOR_SUFFIX = "楼";

        public String indicatorString;
        public ArrayList<String> classrooms;
    }

    /**
     * Caches the views of one inflated row so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private View container;
        private TextView indicator;
        private GridView gridView;
        private GridviewAdapter gridviewAdapter;
        private View rightSide;

        public ViewHolder() {
            // Inflated without a parent; the returned container is what getView hands to the list.
            container = mLayoutInflater.inflate(R.layout.cl_classroom_listview_item, null);
            indicator = (TextView) container.findViewById(R.id.cl_classroom_listview_item_indicator);
            gridView = (GridView) container.findViewById(R.id.cl_classroom_listview_item_grid);
            rightSide = container.findViewById(R.id.cl_classroom_listview_item_right);
            // This tag is how getView finds the holder again when the list passes back a recycled
            // row.
            container.setTag(this);
            // Each row owns its own grid adapter, which getView refills on every bind.
            gridviewAdapter = new GridviewAdapter(mLayoutInflater);
            gridView.setAdapter(gridviewAdapter);
        }
    }
}
