/*
 * Shows which classrooms in a chosen building are free today, by time slot, and lets the user look
 * up one room's schedule. Picking a building in the top spinner sends a period query tagged with
 * the list view id. ListViewAdapter receives the result through the shared Query callbacks and
 * keeps five per-slot room lists. The bottom buttons toggle the slots in mSelected and rebuild the
 * list from those cached lists without querying again. SearchFragment sends a room query tagged
 * with a different view id, and each callback ignores results whose id is not its own.
 */
package net.veldanor.hustpass.classroom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.veldanor.classroom.Cache;
import net.veldanor.common.BaseActivity;
import net.veldanor.common.BaseFragment;
import net.veldanor.hustpass.R;
import net.veldanor.classroom.query.BeanReceivePeriod;
import net.veldanor.classroom.query.BeanReceiveRoom;
import net.veldanor.classroom.query.BeanReceiveRoom.Detail;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Callback;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;
import net.veldanor.hustpass.widget.ProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the free-room list and its slot filter. The search fragment reads the building chosen here
 * through getCurrentBuilding.
 */
public class CLActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CLActivity.class.getSimpleName();
    /**
     * Index 0 is the "all" button. Indexes 1 to 5 are the five time slots, in the same order as
     * allClassrooms, so slot i reads allClassrooms.get(i - 1).
     */
    private boolean[] mSelected = {false, false, false, false, false, false};
    private ListViewAdapter mListViewAdapter;
    /**
     * Set only in the spinner's onItemSelected, so it stays null until the first selection
     * arrives.
     */
    private Building mCurrentBuilding;

    /**
     * Text inside the list's empty view. The Query callbacks change it to say why the list is
     * empty: no free rooms, or which error occurred.
     */
    private TextView mListViewEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initTopSpinner, which reads the last queried building through
        // Cache.getInstance().
        Cache.createInstance(this);
        setContentView(R.layout.activity_classroom);
        // Preselects the slots of the current part of the day. AM turns on slots 1 and 2, PM turns
        // on 3 and 4, and NIG turns on 5. The "all" flag stays false here.
        Period period = Period.getCurrentPeriod();
        if (period == Period.AM) {
            mSelected[2] = mSelected[1] = true;
        }
        if (period == Period.PM) {
            mSelected[4] = mSelected[3] = true;
        }
        if (period == Period.NIG) {
            mSelected[5] = true;
        }
        // Paints the bottom buttons to match the preselected flags before any data has arrived.
        currentBottomDisplay();
        findViewById(R.id.activity_classroom_top_back).setOnClickListener(this);
        findViewById(R.id.activity_classroom_top_search).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_all_container).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_a_container).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_b_container).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_c_container).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_d_container).setOnClickListener(this);
        findViewById(R.id.activity_classroom_bottom_e_container).setOnClickListener(this);
        mListViewEmptyText = (TextView) findViewById(R.id.activity_classroom_listview_empty_description);
        initTopSpinner();
        // Building the adapter registers it with Query, so the adapter must exist before the
        // spinner's first selection can send a query.
        mListViewAdapter = new ListViewAdapter();
        ListView listView = (ListView) findViewById(R.id.activity_classroom_listview);
        listView.setAdapter(mListViewAdapter);
        // The empty container appears whenever getCount returns 0. That covers the time before the
        // first result as well as a filter that matches no room.
        listView.setEmptyView(findViewById(R.id.activity_classroom_listview_empty_container));
    }

    private void initTopSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.activity_classroom_top_spinner_item,
                R.id.activity_classroom_top_spinner_item_text, Building.getDescriptionList());
        adapter.setDropDownViewResource(R.layout.activity_classroom_top_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.activity_classroom_top_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at -1 so the first selection always sends a query, whatever position it is.
            private int lastPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the same position again does not send a repeat query.
                if (lastPosition != position) {
                    mCurrentBuilding = Building.getBuildingByIndex(position);
                    // The request carries the list view's id, so only ListViewAdapter acts on the
                    // result. Period.ALL asks for every slot at once, which lets the bottom filter
                    // work offline afterwards.
                    Query.getInstance().queryPeriod(new BeanSend.Builder().setCurrentDate().setBuilding(mCurrentBuilding).
                            setId(R.id.activity_classroom_listview).setPeriod(Period.ALL).build());
                    lastPosition = position;
                    // Remembers the building so the next onCreate restores it through setSelection
                    // below.
                    Cache.getInstance().putLastQueryBuilding(mCurrentBuilding);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner reports this selection to onItemSelected above, which sends the first query
        // for the restored building.
        spinner.setSelection(Cache.getInstance().getLastQueryBuilding().getIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter stays registered with the Query singleton until the activity actually
        // finishes or is destroyed, so results that arrive while the activity is only paused still
        // update the list.
        if (isFinishing()) {
            Query.getInstance().removeCallback(mListViewAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation destroys the activity without finishing it, so onPause kept the adapter.
        Query.getInstance().removeCallback(mListViewAdapter);
    }

    @Override
    public String getMobclickAgentTag() {
        return "classroom activity";
    }

    @Override
    public View getStatusbarSimulate() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the search button adds a fragment. The bottom buttons refilter data that has
        // already been loaded.
        switch (view.getId()) {
            case R.id.activity_classroom_top_back:
                finish();
                break;
            case R.id.activity_classroom_top_search:
                // Adds the fragment on the back stack so that Back, or popBackStack in the
                // fragment, removes it again.
                getFragmentManager().beginTransaction().
                        setCustomAnimations(R.anim.right_to_middle, R.anim.middle_to_left).
                        add(R.id.activity_classroom_fragment_container, new SearchFragment()).
                        addToBackStack("search").commit();
                break;
            case R.id.activity_classroom_bottom_all_container:
                // Each bottom button follows the same three steps: update the flags, repaint the
                // buttons, then recompute the list from allClassrooms.
                currentSelectedState(0);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            case R.id.activity_classroom_bottom_a_container:
                currentSelectedState(1);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            case R.id.activity_classroom_bottom_b_container:
                currentSelectedState(2);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            case R.id.activity_classroom_bottom_c_container:
                currentSelectedState(3);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            case R.id.activity_classroom_bottom_d_container:
                currentSelectedState(4);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            case R.id.activity_classroom_bottom_e_container:
                currentSelectedState(5);
                currentBottomDisplay();
                mListViewAdapter.reset();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps flag 0 equal to "every slot is on". Pressing "all" switches every flag to the opposite
     * of flag 0. Pressing a slot toggles that slot and then fixes flag 0.
     */
    private void currentSelectedState(int index) {
        if (index == 0) {
            // If "all" was on, pressing it clears every slot. If it was off, pressing it turns
            // every slot on, even when some slots were already on.
            if (mSelected[0]) {
                for (int i = 0; i < mSelected.length; i++) {
                    mSelected[i] = false;
                }
            } else {
                for (int i = 0; i < mSelected.length; i++) {
                    mSelected[i] = true;
                }
            }
        } else {
            if (mSelected[index]) {
                // Any slot turning off means not all slots are on, so flag 0 is cleared as well.
                mSelected[index] = false;
                mSelected[0] = false;
            } else {
                mSelected[index] = true;
                // Recomputes flag 0 as the AND of slots 1 to 5. Example: slots 1 to 4 are on and
                // slot 5 is pressed, so flag 0 becomes true. With only slot 2 on, pressing slot 3
                // leaves flag 0 false.
                mSelected[0] = true;
                for (int i = 1; i < mSelected.length; i++) {
                    mSelected[0] = mSelected[0] && mSelected[i];
                }
            }
        }
    }

    /**
     * The two id arrays are index-aligned with mSelected. Entry i paints button i as selected or
     * unselected.
     */
    private void currentBottomDisplay() {
        int[] imageIds = new int[]
                {R.id.activity_classroom_bottom_all_image, R.id.activity_classroom_bottom_a_image,
                        R.id.activity_classroom_bottom_b_image, R.id.activity_classroom_bottom_c_image,
                        R.id.activity_classroom_bottom_d_image, R.id.activity_classroom_bottom_e_image};
        int[] textIds = new int[]
                {R.id.activity_classroom_bottom_all_text, R.id.activity_classroom_bottom_a_text,
                        R.id.activity_classroom_bottom_b_text, R.id.activity_classroom_bottom_c_text,
                        R.id.activity_classroom_bottom_d_text, R.id.activity_classroom_bottom_e_text};
        Drawable selectedImage = getResources().getDrawable(R.mipmap.activity_classroom_bottom_selected);
        Drawable unselectedImage = getResources().getDrawable(R.mipmap.activity_classroom_bottom_unselected);
        int selectedColor = getResources().getColor(R.color.activity_classroom_bottom_text_selected);
        int unselectedColor = getResources().getColor(R.color.activity_classroom_bottom_text_unselected);
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                ((ImageView) findViewById(imageIds[i])).setImageDrawable(selectedImage);
                ((TextView) findViewById(textIds[i])).setTextColor(selectedColor);
            } else {
                ((ImageView) findViewById(imageIds[i])).setImageDrawable(unselectedImage);
                ((TextView) findViewById(textIds[i])).setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Used by SearchFragment to send its room query for the same building.
     */
    public Building getCurrentBuilding() {
        return mCurrentBuilding;
    }

    /**
     * Shows free rooms grouped by name prefix. It receives Query results for requests tagged
     * with the list view id, and ignores results tagged with other ids.
     */
    private class ListViewAdapter extends BaseAdapter implements Callback {
        /**
         * One entry per list row, one row per room-name prefix. Replaced, not changed in place, on
         * every reset.
         */
        private ArrayList<ItemData> itemDatas;
        /**
         * Starts at 0, so the list shows no rows and never reads itemDatas before the first reset
         * builds it.
         */
        private int count = 0;
        /**
         * Five arrays of room names, one per slot, in mSelected order 1 to 5. The Query callbacks
         * fill it before calling reset.
         */
        private ArrayList<String[]> allClassrooms;

        public ListViewAdapter() {
            // The adapter registers itself at construction. onPause removes it when the activity
            // finishes, and onDestroy when it is destroyed without finishing.
            Query.getInstance().addCallback(this);
            allClassrooms = new ArrayList<>();
        }

        /**
         * Lists the rooms that are free in every selected slot. It does this by counting how many
         * selected slots each room appears in, then sorting the result, grouping it into rows and
         * refreshing the list.
         */
        public void reset() {
            Map<String, Integer> available = null;
            int requestAvailableCount = 0;
            int i, j;
            // Starts at 1 because flag 0 only says that every slot is on. It does not add a slot
            // of its own.
            for (i = 1; i < mSelected.length; i++) {
                if (mSelected[i]) {
                    requestAvailableCount++;
                    // The first selected slot seeds the map with count 1 per room. Later slots
                    // only raise counts of rooms already in the map, so rooms absent from the
                    // first slot can never qualify.
                    if (available == null) {
                        available = new HashMap<>();
                        String[] tmp = allClassrooms.get(i - 1);
                        for (j = 0; j < tmp.length; j++) {
                            available.put(tmp[j], 1);
                        }
                    } else {
                        String[] tmp = allClassrooms.get(i - 1);
                        for (j = 0; j < tmp.length; j++) {
                            Integer integer = available.get(tmp[j]);
                            if (integer != null) {
                                available.put(tmp[j], integer + 1);
                            }
                        }
                    }
                }
            }
            ArrayList<String> availableClassroom = new ArrayList<>();
            // A room is kept only if its count equals the number of selected slots. Example: slots
            // 1 and 3 are selected, "A301" appears in both and "A302" only in slot 1. Counts are 2
            // and 1, so only "A301" is kept. With no slot selected, the map stays null and the
            // list is empty.
            if (available != null) {
                for (Entry<String, Integer> entry : available.entrySet()) {
                    if (entry.getValue() == requestAvailableCount) {
                        availableClassroom.add(entry.getKey());
                    }
                }
            }

            // Exchange sort that compares names ignoring case, so rooms with the same prefix
            // usually end up next to each other.
            for (i = 0; i < availableClassroom.size(); i++) {
                for (j = i + 1; j < availableClassroom.size(); j++) {
                    String x = availableClassroom.get(i);
                    String y = availableClassroom.get(j);
                    if (x.compareToIgnoreCase(y) > 0) {
                        availableClassroom.set(i, y);
                        availableClassroom.set(j, x);
                    }
                }
            }
            // Groups the sorted names into rows by their name minus the last two characters. A new
            // row starts whenever that prefix differs from the previous one. Example: "A301",
            // "A302", "B105" give rows "A3" with two rooms and "B1" with one.
            itemDatas = new ArrayList<>();
            ItemData itemData = null;
            String pre = "";
            for (i = 0; i < availableClassroom.size(); i++) {
                String tmp = availableClassroom.get(i);
                String tmp_pre = tmp.substring(0, tmp.length() - 2);
                if (!pre.equals(tmp_pre)) {
                    itemData = new ItemData();
                    itemData.indicatorString = tmp_pre;
                    itemData.classrooms = new ArrayList<>();
                    itemDatas.add(itemData);
                    pre = tmp_pre;
                }
                itemData.classrooms.add(tmp);
            }
            // The suffix is added only after grouping, so the comparison with pre inside the loop
            // uses the bare prefix.
            for (ItemData data : itemDatas) {
                data.indicatorString += ItemData.INDICATOR_SUFFIX;
            }
            // getCount must change together with itemDatas, or getView could index past the new
            // list.
            count = itemDatas.size();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are rendered straight from itemDatas by position, so getItem and getItemId
            // carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row builds its own holder. A recycled row gets its holder back from the view
            // tag set in the ViewHolder constructor.
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemData itemData = itemDatas.get(position);
            holder.indicator.setText(itemData.indicatorString);
            // Rows alternate between blue and green by even and odd position.
            if (position % 2 == 0) {
                holder.indicator.setBackgroundResource(R.color.activity_classroom_listview_item_indicator_blue);
                holder.rightSide.setBackgroundResource(R.color.activity_classroom_listview_item_indicator_blue);
            } else {
                holder.indicator.setBackgroundResource(R.color.activity_classroom_listview_item_indicator_green);
                holder.rightSide.setBackgroundResource(R.color.activity_classroom_listview_item_indicator_green);
            }
            // Hands the row's room list to the nested grid, which skips the refresh if it already
            // shows that exact list.
            holder.gridViewAdapter.reset(itemData.classrooms);
            return holder.container;
        }

        /**
         * One list row: a label made of the prefix plus the suffix, and the rooms that share that
         * prefix.
         */
        public class ItemData {
            public static final String INDICATOR_SUFFIX = "楼";
            public String indicatorString;
            public ArrayList<String> classrooms;
        }

        @Override
        public void beforeQuery(BeanSend send) {
            // Does not check the request id, so the dialog also appears for the search fragment's
            // queries.
            ProgressDialog.showDialog(CLActivity.this);
        }

        @Override
        public void noError(BeanSend send, BeanReceivePeriod period, BeanReceiveRoom room, Response response) {
            // A result tagged with another id belongs to the search fragment, which shares the
            // same Query callbacks.
            if (send.getId() == R.id.activity_classroom_listview) {
                // The five adds must keep this order (AM part A, AM part B, PM part A, PM part B,
                // night), because reset maps slot i to index i - 1.
                allClassrooms.clear();
                // A blank slot string becomes an empty array. Splitting it would give one empty
                // name, which reset would treat as a free room.
                allClassrooms.add(period.getData().getAm().getPartA().trim().isEmpty() ? new String[0] : period.getData().getAm().getPartA().split(" "));
                allClassrooms.add(period.getData().getAm().getPartB().trim().isEmpty() ? new String[0] : period.getData().getAm().getPartB().split(" "));
                allClassrooms.add(period.getData().getPm().getPartA().trim().isEmpty() ? new String[0] : period.getData().getPm().getPartA().split(" "));
                allClassrooms.add(period.getData().getPm().getPartB().trim().isEmpty() ? new String[0] : period.getData().getPm().getPartB().split(" "));
                allClassrooms.add(period.getData().getNight().getWhole().trim().isEmpty() ? new String[0] : period.getData().getNight().getWhole().split(" "));
                // Recomputes the list with the current slot flags, then sets the empty text to the
                // normal "no free rooms" message.
                reset();
                mListViewEmptyText.setText(R.string.classroom_listview_normal_empty);
            }
        }

        @Override
        public void failedToGetData(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_listview) {
                allClassrooms.clear();
                // On any error, fills the five slots (mSelected.length - 1) with empty arrays.
                // That way reset still finds an entry for each selected slot and produces an empty
                // list, so the empty view shows the message set below.
                for (int i = 1; i < mSelected.length; i++) {
                    allClassrooms.add(new String[0]);
                }
                reset();
                // Names the building that failed. mCurrentBuilding is set before the query is
                // sent, in onItemSelected.
                mListViewEmptyText.setText("校园通表示无法获得" + mCurrentBuilding.getDescription() + "的教室数据\n╥﹏╥");
            }
        }

        @Override
        public void errorQueryArgs(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_listview) {
                allClassrooms.clear();
                for (int i = 1; i < mSelected.length; i++) {
                    allClassrooms.add(new String[0]);
                }
                reset();
                mListViewEmptyText.setText(R.string.classroom_code_error_query_args);
            }
        }

        @Override
        public void incompletedData(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_listview) {
                allClassrooms.clear();
                for (int i = 1; i < mSelected.length; i++) {
                    allClassrooms.add(new String[0]);
                }
                reset();
                mListViewEmptyText.setText(R.string.classroom_code_409_incompleted_data);
            }
        }

        @Override
        public void unknownError(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_listview) {
                allClassrooms.clear();
                for (int i = 1; i < mSelected.length; i++) {
                    allClassrooms.add(new String[0]);
                }
                reset();
                mListViewEmptyText.setText(R.string.classroom_code_unknown);
            }
        }

        @Override
        public void canNotConnectToServer(BeanSend send, RetrofitError error) {
            if (send.getId() == R.id.activity_classroom_listview) {
                allClassrooms.clear();
                for (int i = 1; i < mSelected.length; i++) {
                    allClassrooms.add(new String[0]);
                }
                reset();
                mListViewEmptyText.setText(R.string.classroom_code_connect_failure);
            }
        }

        @Override
        public void finish(BeanSend send) {
            // Does not check the id either. It closes whatever dialog beforeQuery opened.
            ProgressDialog.cancelDialog();
        }

        /**
         * Inflates one row and keeps its child views, so recycled rows skip the lookups. Each row
         * owns its own grid adapter.
         */
        private class ViewHolder {
            private View container;
            private TextView indicator;
            private GridView gridView;
            private View rightSide;
            private GridViewAdapter gridViewAdapter;

            public ViewHolder() {
                container = getLayoutInflater().inflate(R.layout.activity_classroom_listview_item, null);
                indicator = (TextView) container.findViewById(R.id.activity_classroom_listview_item_indicator);
                gridView = (GridView) container.findViewById(R.id.activity_classroom_listview_item_grid);
                rightSide = container.findViewById(R.id.activity_classroom_listview_item_right);
                // The tag is what lets getView recover this holder from a recycled convertView.
                container.setTag(this);
                gridViewAdapter = new GridViewAdapter();
                gridView.setAdapter(gridViewAdapter);
            }
        }
    }

    /**
     * Shows one row's room names as grid cells. The list it is given is not copied.
     */
    private class GridViewAdapter extends BaseAdapter {
        private ArrayList<String> classrooms;
        private int count = 0;

        public void reset(ArrayList<String> classrooms) {
            // Compares by identity. ListViewAdapter.reset builds new lists every time, so fresh
            // data always triggers a refresh, while rebinding the same row's list does not.
            if (this.classrooms != classrooms) {
                this.classrooms = classrooms;
                count = classrooms.size();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return count;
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
         * Reuses cells through the tagged holder, as the list does, and shows the room name at
         * that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textview.setText(classrooms.get(position));
            return holder.container;
        }

        private class ViewHolder {
            private View container;
            private TextView textview;

            public ViewHolder() {
                container = getLayoutInflater().inflate(R.layout.activity_classroom_listview_gridview_item, null);
                textview = (TextView) container.findViewById(R.id.activity_classroom_listview_gridview_item_text);
                container.setTag(this);
            }
        }
    }

    /**
     * Looks up one room's schedule for the current building. It registers with the same Query
     * callbacks as the list and acts only on results tagged with its detail container id.
     */
    public static class SearchFragment extends BaseFragment implements View.OnClickListener, Callback {
        /**
         * Extra in the activity's intent. When present, the fragment fills it in and searches
         * right away.
         */
        public static final String KEY_ROOM_ID = "room_id";
        private EditText edit;
        private View detailContainer;
        private GridLayout idleGrid;
        private LinearLayout occupyLinear;
        private View errorContainer;
        private TextView errorDescription;
        private TextView textRoom;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View group = inflater.inflate(R.layout.activity_classroom_fragment, null);
            // A click listener on the root makes the overlay clickable, so taps on it do not fall
            // through to the list underneath. onClick ignores them through its default case.
            group.setOnClickListener(this);
            group.findViewById(R.id.activity_classroom_fragment_back).setOnClickListener(this);
            group.findViewById(R.id.activity_classroom_fragment_search).setOnClickListener(this);
            textRoom = (TextView) group.findViewById(R.id.activity_classroom_fragment_roomId);
            detailContainer = group.findViewById(R.id.activity_classroom_fragment_detail_container);
            edit = (EditText) group.findViewById(R.id.activity_classroom_fragment_edit);
            idleGrid = (GridLayout) group.findViewById(R.id.activity_classroom_fragment_classroom_idle);
            occupyLinear = (LinearLayout) group.findViewById(R.id.activity_classroom_fragment_classroom_occupy);
            errorContainer = group.findViewById(R.id.activity_classroom_fragment_error_container);
            errorDescription = (TextView) errorContainer.findViewById(R.id.activity_classroom_fragment_error_description);
            // Neither the result nor the error panel shows until a query answers.
            disableAllCaseDisplay();
            return group;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The fragment registers itself both here and in onResume. It unregisters while it is
            // being removed, or at the latest when it is destroyed.
            Query.getInstance().addCallback(this);
            // Reads the extra from the host activity's intent, not from fragment arguments.
            String roomId = getActivity().getIntent().getStringExtra(KEY_ROOM_ID);
            if (roomId != null) {
                edit.setText(roomId);
                performSearch();
            } else {
                // Without a preset room, the field gets focus and the keyboard is forced open so
                // the user can type at once.
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.activity_classroom_fragment_back:
                    getActivity().getFragmentManager().popBackStack();
                    break;
                case R.id.activity_classroom_fragment_search:
                    performSearch();
                    break;
                default:
                    break;
            }
        }

        /**
         * A blank entry only shows a toast. Otherwise the id is trimmed and upper-cased, and the
         * query goes out for the activity's current building.
         */
        private void performSearch() {
            String roomId = edit.getText().toString().trim();
            if (roomId.isEmpty()) {
                Toast.makeText(getActivity(), R.string.classroom_search_classroom_id_empty, Toast.LENGTH_SHORT).show();
            } else {
                roomId = roomId.toUpperCase();
                Query.getInstance().queryRoom(new BeanSend.Builder().setCurrentDate().
                        setBuilding(((CLActivity) getActivity()).getCurrentBuilding()).
                        setId(R.id.activity_classroom_fragment_detail_container).setRoomId(roomId).build());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the result panel is visible while the query runs.
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Query.getInstance().addCallback(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // When the fragment is only paused and not removed, it stays registered and the
            // keyboard is left as it is.
            if (isRemoving()) {
                Query.getInstance().removeCallback(this);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Query.getInstance().removeCallback(this);
        }

        @Override
        public String getMobclickAgentTag() {
            return "classroom search fragment";
        }

        @Override
        public View getStatusbarSimulate() {
            return null;
        }

        /**
         * Hides both the result panel and the error panel. Each callback calls this before showing
         * the one panel that applies.
         */
        private void disableAllCaseDisplay() {
            errorContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.GONE);
        }

        @Override
        public void beforeQuery(BeanSend send) {
            ProgressDialog.showDialog(getActivity());
        }

        @Override
        public void noError(BeanSend send, BeanReceivePeriod period, BeanReceiveRoom room, Response response) {
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                idleGrid.removeAllViews();
                occupyLinear.removeAllViews();
                // Uses only the first entry of the response map. If the map is empty, both
                // containers stay cleared and the room label keeps its earlier text.
                Iterator<Map.Entry<String, Detail>> iterator = room.getData().entrySet().iterator();
                if (iterator.hasNext()) {
                    Entry<String, Detail> entry = iterator.next();
                    textRoom.setText(entry.getKey().toUpperCase());
                    // Each of the five lesson periods goes either to the idle grid, when its text
                    // is blank, or to the occupied list together with its lesson text.
                    if (entry.getValue().getLessonA().trim().isEmpty()) {
                        idleGrid.addView(createIdle("1-2节"));
                    } else {
                        occupyLinear.addView(createOccupy("1-2节", entry.getValue().getLessonA()));
                    }
                    if (entry.getValue().getLessonB().trim().isEmpty()) {
                        idleGrid.addView(createIdle("3-4节"));
                    } else {
                        occupyLinear.addView(createOccupy("3-4节", entry.getValue().getLessonB()));
                    }
                    if (entry.getValue().getLessonC().trim().isEmpty()) {
                        idleGrid.addView(createIdle("5-6节"));
                    } else {
                        occupyLinear.addView(createOccupy("5-6节", entry.getValue().getLessonC()));
                    }
                    if (entry.getValue().getLessonD().trim().isEmpty()) {
                        idleGrid.addView(createIdle("7-8节"));
                    } else {
                        occupyLinear.addView(createOccupy("7-8节", entry.getValue().getLessonD()));
                    }
                    if (entry.getValue().getLessonE().trim().isEmpty()) {
                        idleGrid.addView(createIdle("9-11节"));
                    } else {
                        occupyLinear.addView(createOccupy("9-11节", entry.getValue().getLessonE()));
                    }
                }
                // Clears any error panel left by an earlier search before showing the details.
                disableAllCaseDisplay();
                detailContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both view builders inflate without a parent. The container they are added to gives them
         * their layout parameters.
         */
        private View createIdle(String indicatorString) {
            View group = getActivity().getLayoutInflater().inflate(R.layout.activity_classroom_fragment_classroom_indicator_item, null);
            TextView text = (TextView) group.findViewById(R.id.activity_classroom_fragment_classroom_indicator_item_text);
            text.setText(indicatorString);
            return group;
        }

        private View createOccupy(String indicatorString, String lessonString) {
            View group = getActivity().getLayoutInflater().inflate(R.layout.activity_classroom_fragment_classroom_occupy_item, null);
            ((TextView) group.findViewById(R.id.activity_classroom_fragment_classroom_item_indicator)).setText(indicatorString);
            ((TextView) group.findViewById(R.id.activity_classroom_fragment_classroom_item_content)).setText(lessonString);
            return group;
        }

        @Override
        public void failedToGetData(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                // The message names the building and the room id the request was sent with, not
                // the id the server returned.
                errorDescription.setText("校园通表示没有办法获取到\n" + ((CLActivity) getActivity()).getCurrentBuilding().getDescription() + "的\"" + send.getRoomId() + "\"\n的排课信息\n\n╥﹏╥");
                disableAllCaseDisplay();
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void errorQueryArgs(BeanSend send, Response response) {
            // Each error callback swaps in its message and shows only the error panel, hiding any
            // earlier details.
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                errorDescription.setText(R.string.classroom_code_error_query_args);
                disableAllCaseDisplay();
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void incompletedData(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                errorDescription.setText(R.string.classroom_code_409_incompleted_data);
                disableAllCaseDisplay();
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void unknownError(BeanSend send, Response response) {
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                errorDescription.setText(R.string.classroom_code_unknown);
                disableAllCaseDisplay();
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void canNotConnectToServer(BeanSend send, RetrofitError error) {
            if (send.getId() == R.id.activity_classroom_fragment_detail_container) {
                errorDescription.setText(R.string.classroom_code_connect_failure);
                disableAllCaseDisplay();
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void finish(BeanSend send) {
            // Closes the progress dialog whichever request finished, because it does not check the
            // id.
            ProgressDialog.cancelDialog();
        }
    }
}
