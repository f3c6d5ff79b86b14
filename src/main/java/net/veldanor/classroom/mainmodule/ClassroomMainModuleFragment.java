/*
 * Shows a summary card for one building with up to four rows of five randomly chosen free
 * classrooms for the current part of the day. On creation it reads the last queried building from
 * Cache, registers with Query, and asks for that building's rooms over the whole day. A tap opens
 * MainActivity. A successful whole-day answer picks the current period's rooms. It then fills the
 * rows by a per-building rule. Error answers blank every row and put a message in the description.
 */
package net.veldanor.classroom.mainmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import net.veldanor.classroom.Cache;
import net.veldanor.classroom.MainActivity;
import net.veldanor.classroom.R;
import net.veldanor.classroom.query.BeanReceivePeriod;
import net.veldanor.classroom.query.BeanReceiveRoom;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Callback;
import net.veldanor.classroom.query.Period;
import net.veldanor.classroom.query.Query;
import net.veldanor.common.mainmodule.DisplayFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassroomMainModuleFragment extends DisplayFragment implements Callback {

    /**
     * Five room slots per row; their order is the order in which randomly drawn rooms are written.
     */
    private static final int [] ITEM_IDS = {
            R.id.cl_classroom_main_module_item_room_a,
            R.id.cl_classroom_main_module_item_room_b,
            R.id.cl_classroom_main_module_item_room_c,
            R.id.cl_classroom_main_module_item_room_d,
            R.id.cl_classroom_main_module_item_room_e,
    };

    private TextView mCLDescription;
    private ViewGroup mCLItemContainer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cl_classroom_main_module, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCLDescription = (TextView) view.findViewById(R.id.cl_classroom_main_module_build);
        mCLItemContainer = (ViewGroup) view.findViewById(R.id.cl_classroom_main_module_item_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before getInstance() is used below, since the fragment may be the first user of
        // the cache.
        Cache.createInstance(getActivity());

        mNeedShield = false;

        // The click is wrapped by ClickGuard and logs the "card_classroom" event after starting
        // the activity.
        getView().setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                MobclickAgent.onEvent(getActivity(), "card_classroom");
            }
        }));

        // Registered before the query so the answer can reach noError; it is removed again in
        // onDestroy.
        Query.getInstance().addCallback(this);

        Building building = Cache.getInstance().getLastQueryBuilding();
        mCLDescription.setText(building.getDescription());

        // Asks for all periods so noError can choose the current one when the answer arrives; only
        // whole-day requests are handled below.
        Query.getInstance().queryPeriod(new BeanSend.Builder()
                .setCurrentDate()
                .setBuilding(building)
                .setId(0)
                .setPeriod(Period.ALL)
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the registration made in onActivityCreated so later answers no longer reach this
        // fragment.
        Query.getInstance().removeCallback(this);
    }

    @Override
    public int getHeight() {
        // The card is as wide as its parent and as tall as its content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    @Nullable
    public View getWhiteBackground() {
        return getView().findViewById(R.id.white_background);
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        return "classroom mainmodule fragment";
    }

    @Override
    public void beforeQuery(@NonNull BeanSend beanSend) {
        // nothing to do
    }

    @Override
    public void noError(@NonNull BeanSend beanSend, @Nullable BeanReceivePeriod receivePeriod, @Nullable BeanReceiveRoom receiveRoom, @NonNull Response response) {
        // Reacts to any whole-day period answer, not only the one sent from onActivityCreated,
        // since the request id is not checked.
        if (receivePeriod != null && beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            Period currentPeriod = Period.getCurrentPeriod();
            String [] classrooms;

            // Morning and afternoon use their own lists; any other current period falls through to
            // the night list.
            if (currentPeriod == Period.AM) {
                classrooms = receivePeriod.getData().getAm().getWhole().split(" ");
            } else if (currentPeriod == Period.PM) {
                classrooms = receivePeriod.getData().getPm().getWhole().split(" ");
            } else {
                classrooms = receivePeriod.getData().getNight().getWhole().split(" ");
            }

            for (int i = 0; i < classrooms.length; i++) {
                // Upper-casing lets the prefix tests below match rooms that the server sends in
                // lower case.
                classrooms[i] = classrooms[i].toUpperCase();
            }

            Random random = new Random();

            // an empty list still splits into one empty entry
            if (classrooms.length > 0 && !classrooms[0].isEmpty()) {
                mCLDescription.setText(beanSend.getBuilding().getDescription());
            } else {
                // When nothing is free, one of the "full" messages from the string array is picked
                // at random in place of the building name.
                String [] fullDescriptions = getResources().getStringArray(R.array.cl_classroom_full);
                mCLDescription.setText(fullDescriptions[random.nextInt(fullDescriptions.length)]);
            }

            // 对所有显示内容清空
            for (int i = 0; i < 4; i++) {
                // The container must hold at least four rows, each with an indicator and the five
                // slot views.
                for (int j = 0; j < ITEM_IDS.length; j++) {
                    ((TextView) mCLItemContainer.getChildAt(i).findViewById(ITEM_IDS[j])).setText("");
                }
            }

            ArrayList<String> availClassrooms = new ArrayList<>();
            Building building = beanSend.getBuilding();
            // 根据building的不同 generate不同的"前缀字符串"
            if (building == Building.D9) {
                // Row i lists rooms starting with the letter at indicator[i], so the four rows
                // show A, B, C and D.
                String [] indicator = {"A", "B", "C", "D"};
                for (int i = 0; i < 4; i++) {
                    availClassrooms.clear();
                    for (int j = 0; j < classrooms.length; j++) {
                        if (classrooms[j].startsWith(indicator[i])) {
                            availClassrooms.add(classrooms[j]);
                        }
                    }
                    View item = mCLItemContainer.getChildAt(i);
                    TextView textView = (TextView) item.findViewById(R.id.cl_classroom_main_module_item_indicator);
                    textView.setText(indicator[i]);
                    // Each draw removes the room it picked, so a row never repeats a room; with
                    // three matches, two slots stay empty.
                    for (int j = 0; j < ITEM_IDS.length && availClassrooms.size() != 0; j++) {
                        int number = random.nextInt(availClassrooms.size());
                        ((TextView) item.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(number));
                        availClassrooms.remove(number);
                    }
                }
            }

            if (building == Building.X12) {
                String [] indicator = {"N", "N", "S", "S"};
                for (int i = 0; i < 4; i++) {
                    // The pool is rebuilt only on even rows. Row 1 takes the "N" rooms row 0 left
                    // over, and row 3 those left after row 2, up to ten rooms per prefix.
                    if (i % 2 == 0) {
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            if (classrooms[j].startsWith(indicator[i])) {
                                availClassrooms.add(classrooms[j]);
                            }
                        }
                    }
                    View item = mCLItemContainer.getChildAt(i);
                    TextView textView = (TextView) item.findViewById(R.id.cl_classroom_main_module_item_indicator);
                    textView.setText(indicator[i]);
                    for (int j = 0; j < ITEM_IDS.length && availClassrooms.size() != 0; j++) {
                        int number = random.nextInt(availClassrooms.size());
                        ((TextView) item.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(number));
                        availClassrooms.remove(number);
                    }
                }
            }


            if (building == Building.D12) {
                // Row 0 draws from every room not starting with "F", and rows 1 and 2 keep drawing
                // from that same pool under a blank indicator. Row 3 draws only "F" rooms.
                String [] indicator = {"主", "", "", "F"};
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            if (!classrooms[j].startsWith(indicator[indicator.length - 1])) {
                                availClassrooms.add(classrooms[j]);
                            }
                        }
                    } else if (i == 3) {
                        // Refills the pool with the "F" rooms for the last row, after rows 0 to 2
                        // have used the others.
                        availClassrooms.clear();
                        for (int j = 0; j < classrooms.length; j++) {
                            if (classrooms[j].startsWith(indicator[indicator.length - 1])) {
                                availClassrooms.add(classrooms[j]);
                            }
                        }
                    }
                    View item = mCLItemContainer.getChildAt(i);
                    TextView textView = (TextView) item.findViewById(R.id.cl_classroom_main_module_item_indicator);
                    textView.setText(indicator[i]);
                    for (int j = 0; j < ITEM_IDS.length && availClassrooms.size() != 0; j++) {
                        int number = random.nextInt(availClassrooms.size());
                        ((TextView) item.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(number));
                        availClassrooms.remove(number);
                    }
                }
            }

            // These buildings use one shared pool with no indicator, so up to twenty rooms spread
            // across the rows in order. Other buildings keep the cleared slots.
            if (building == Building.D5 || building == Building.X5) {
                availClassrooms.clear();
                for (int j = 0; j < classrooms.length; j++) {
                    availClassrooms.add(classrooms[j]);
                }
                for (int i = 0; i < 4; i++) {
                    View item = mCLItemContainer.getChildAt(i);
                    TextView textView = (TextView) item.findViewById(R.id.cl_classroom_main_module_item_indicator);
                    textView.setText("");
                    for (int j = 0; j < ITEM_IDS.length && availClassrooms.size() != 0; j++) {
                        int number = random.nextInt(availClassrooms.size());
                        ((TextView) item.findViewById(ITEM_IDS[j])).setText(availClassrooms.get(number));
                        availClassrooms.remove(number);
                    }
                }
            }
        }
    }

    @Override
    public void failedToGetData(@NonNull BeanSend beanSend, @NonNull Response response) {
        // Only whole-day requests touch the card, as in noError.
        if (beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            emptyItem();
            // The message names the building of the failed request.
            mCLDescription.setText("无法获得" + beanSend.getBuilding().getDescription() + "的教室数据");
        }
    }

    /**
     * Clears the indicator and all five slots of each of the four rows; every error handler calls
     * it before setting its message.
     */
    private void emptyItem() {
        for (int i = 0; i < 4; i++) {
            View item = mCLItemContainer.getChildAt(i);
            TextView textView = (TextView) item.findViewById(R.id.cl_classroom_main_module_item_indicator);
            textView.setText("");
            for (int j = 0; j < ITEM_IDS.length; j++) {
                ((TextView) item.findViewById(ITEM_IDS[j])).setText("");
            }
        }
    }

    @Override
    public void errorQueryArgs(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            emptyItem();
            mCLDescription.setText(R.string.cl_classroom_code_error_query_args);
        }
    }

    @Override
    public void incompletedData(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            emptyItem();
            mCLDescription.setText(R.string.cl_classroom_code_409_incompleted_data);
        }
    }

    @Override
    public void unknownError(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            emptyItem();
            mCLDescription.setText(R.string.cl_classroom_code_unknown);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull BeanSend beanSend, @NonNull RetrofitError error) {
        if (beanSend.getPeriod() != null && beanSend.getPeriod() == Period.ALL) {
            emptyItem();
            mCLDescription.setText(R.string.cl_classroom_code_connect_failure);
        }
    }

    @Override
    public void finish(@NonNull BeanSend beanSend) {
        // nothing to do
    }
}
