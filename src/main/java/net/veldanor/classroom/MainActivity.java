/*
 * Shows the classroom list for one building, with a spinner to pick the building and six bottom
 * toggles (an "all" toggle and five sessions) that filter it. The boolean array mSelected holds
 * the toggle states and is passed to ListviewAdapter. After each toggle the bottom bar is
 * repainted and the adapter's reset is called. Picking a building sends a period query through
 * Query and saves the building in Cache. The search icon opens SearchFragment and passes the
 * current building's index through this activity's intent. onCreate creates the Cache before
 * anything reads from it.
 */
package net.veldanor.classroom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.classroom.adapter.ListviewAdapter;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;
import net.veldanor.classroom.query.Who;
import net.veldanor.common.BaseActivity;

public class MainActivity extends BaseActivity {

    private View mContentView;
    private ListviewAdapter mListViewAdapter;
    private Building mCurrentBuilding;
    /**
     * Index 0 is the "all" toggle and indices 1 to 5 are sessions a to e, in the same order as the
     * view ids in currentBottomDisplay. currentSelectedState keeps index 0 true exactly when
     * indices 1 to 5 are all true.
     */
    private boolean[] mSelected = new boolean[]{false, false, false, false, false, false};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView = View.inflate(this, R.layout.cl_classroom, null));

        // This must come before the getInstance calls further down in onCreate and in the spinner
        // listener, or they throw.
        Cache.createInstance(this);

        // The default selection follows the current period: AM turns on a and b, PM turns on c and
        // d, NIG turns on e. Any other period leaves everything off. Index 0 stays false because
        // no period selects all five sessions.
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

        // Paints the bottom bar from these defaults before any toggle has been tapped.
        currentBottomDisplay();

        findViewById(R.id.cl_classroom_top_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        findViewById(R.id.cl_classroom_top_search).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                // SearchFragment reads this extra from the activity's intent in onActivityCreated.
                // Each tap overwrites it with the building shown at that moment.
                getIntent().putExtra(SearchFragment.KEY_CURRENT_BUILDING, mCurrentBuilding.getIndex());
                // The fragment is added over the container and pushed on the back stack under its
                // analytics tag, so its back button can pop it off again.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_common_in, R.animator.fragment_common_out)
                        .add(R.id.cl_classroom_fragment_container, searchFragment, searchFragment.getMobclickAgentTag())
                        .addToBackStack(searchFragment.getMobclickAgentTag()).commit();
                MobclickAgent.onEvent(MainActivity.this, "classroom_search_icon");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_all_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The six bottom listeners differ only in the index they toggle: update mSelected,
                // repaint, then reset the adapter so it refilters with the new selection.
                currentSelectedState(0);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_a_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSelectedState(1);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_b_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSelectedState(2);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_c_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSelectedState(3);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_d_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSelectedState(4);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));
        findViewById(R.id.cl_classroom_bottom_e_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSelectedState(5);
                currentBottomDisplay();
                mListViewAdapter.reset();
                MobclickAgent.onEvent(MainActivity.this, "classroom_switch_session");
            }
        }));

        TextView listViewEmptyText = (TextView) findViewById(R.id.cl_classroom_listview_empty_description);

        // setSelection fires onItemSelected only after layout, so the adapter starts on the cached
        // building the spinner restores. The spinner changes the building later on, so the adapter
        // names the building of each reply instead of this one.
        mCurrentBuilding = Cache.getInstance().getLastQueryBuilding();
        initTopSpinner();

        // The adapter receives the empty-state text view, the selection array and the building
        // restored from Cache.
        mListViewAdapter = new ListviewAdapter(getLayoutInflater(), this, listViewEmptyText, mSelected, mCurrentBuilding);
        ListView listView = (ListView) findViewById(R.id.cl_classroom_listview);
        listView.setAdapter(mListViewAdapter);
        // The ListView shows this container in place of rows whenever the adapter reports no
        // items.
        listView.setEmptyView(findViewById(R.id.cl_classroom_listview_empty_container));
    }

    private void initTopSpinner() {
        // Spinner positions follow the order of Building.getDescriptionList. onItemSelected turns
        // a position straight back into a building with getBuildingByIndex, so that list must be
        // in index order.
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.cl_classroom_top_spinner_item, R.id.cl_classroom_top_spinner_item_text, Building.getDescriptionList());
        adapter.setDropDownViewResource(R.layout.cl_classroom_top_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.cl_classroom_top_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Starting at -1 means the first selection always sends a query. For example, a
            // restored position 2 compares -1 with 2 and queries, and picking 2 again later does
            // nothing.
            private int lastPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastPosition != position) {
                    mCurrentBuilding = Building.getBuildingByIndex(position);
                    // Asks for today's data for every period of the chosen building. The id
                    // Who.MAIN_QUERY_PERIOD lets callbacks tell this reply apart from
                    // SearchFragment's room queries.
                    Query.getInstance().queryPeriod(new BeanSend.Builder().setCurrentDate().setBuilding(mCurrentBuilding).setId(Who.MAIN_QUERY_PERIOD).setPeriod(Period.ALL).build());
                    lastPosition = position;
                    // Saving the building here means the next launch's setSelection restores it.
                    Cache.getInstance().putLastQueryBuilding(mCurrentBuilding);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the cached building. The onItemSelected call that follows sends the first
        // query.
        spinner.setSelection(Cache.getInstance().getLastQueryBuilding().getIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            // When the activity is finishing, the adapter is detached from Query here, before
            // onDestroy runs.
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
    @NonNull
    public String getMobclickAgentTag() {
        return "classroom activity";
    }


    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return findViewById(R.id.simulate_statusbar);
    }

    /**
     * Toggles one entry of mSelected while keeping index 0 equal to "all of 1 to 5 on". Tapping 0
     * turns every entry on, or turns every entry off if 0 was already on. Example from the AM
     * default {F,T,T,F,F,F}: tapping 3 gives {F,T,T,T,F,F}, and index 0 becomes T&&T&&T&&F&&F,
     * which is false.
     */
    private void currentSelectedState(int position) {
        if (position == 0) {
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
            // Turning off any one session clears "all".
            if (mSelected[position]) {
                mSelected[position] = false;
                mSelected[0] = false;
            } else {
                mSelected[position] = true;
                mSelected[0] = true;
                // Recomputes "all" as the AND of every session after switching one on. With a, b,
                // c and d already on, tapping e makes index 0 true.
                for (int i = 1; i < mSelected.length; i++) {
                    mSelected[0] = mSelected[0] && mSelected[i];
                }
            }
        }
    }

    /**
     * Repaints each of the six toggles. Entry i of img and text is paired with mSelected[i] and
     * gets the selected or the unselected image and text color.
     */
    private void currentBottomDisplay() {
        int[] img = new int[]{
                R.id.cl_classroom_bottom_all_image,
                R.id.cl_classroom_bottom_a_image,
                R.id.cl_classroom_bottom_b_image,
                R.id.cl_classroom_bottom_c_image,
                R.id.cl_classroom_bottom_d_image,
                R.id.cl_classroom_bottom_e_image
        };

        int[] text = new int[]{
                R.id.cl_classroom_bottom_all_text,
                R.id.cl_classroom_bottom_a_text,
                R.id.cl_classroom_bottom_b_text,
                R.id.cl_classroom_bottom_c_text,
                R.id.cl_classroom_bottom_d_text,
                R.id.cl_classroom_bottom_e_text
        };

        // Index 0 of this array and of textFontColor is the selected look and index 1 the
        // unselected look, as the loop below expects.
        Drawable[] bottomDrawable = new Drawable[]{
                getResources().getDrawable(R.mipmap.cl_classroom_bottom_selected),
                getResources().getDrawable(R.mipmap.cl_classroom_bottom_unselected)
        };

        int[] textFontColor = new int[]{
                getResources().getColor(R.color.cl_classroom_bottom_text_selected),
                getResources().getColor(R.color.cl_classroom_bottom_text_unselected)
        };

        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                ((ImageView) findViewById(img[i])).setImageDrawable(bottomDrawable[0]);
                ((TextView) findViewById(text[i])).setTextColor(textFontColor[0]);
            } else {
                ((ImageView) findViewById(img[i])).setImageDrawable(bottomDrawable[1]);
                ((TextView) findViewById(text[i])).setTextColor(textFontColor[1]);
            }
        }
    }
}
