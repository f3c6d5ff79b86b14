/*
 * Looks up one room in the current building and shows, for each matching room, which of five
 * sessions a to e are free and which are taken. The building comes from the host activity's
 * intent, and an optional room id extra starts a search straight away. performSearch normalises
 * the input and sends a room query through Query. The fragment registers itself as a Callback and
 * acts only on replies whose BeanSend id is Who.FRAGMENT_SEARCH_QUERY_ROOM, filling the detail
 * panel on success or the error panel with a message otherwise. The progress dialog opens in
 * beforeQuery and closes in finish for every query it is told about.
 */
package net.veldanor.classroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.veldanor.classroom.query.BeanReceivePeriod;
import net.veldanor.classroom.query.BeanReceiveRoom;
import net.veldanor.classroom.query.BeanSend;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Callback;
import net.veldanor.classroom.query.Query;
import net.veldanor.classroom.query.Who;
import net.veldanor.common.BaseFragment;
import net.veldanor.common.widget.ProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFragment extends BaseFragment implements Callback {

    /**
     * Both keys are read from the host activity's intent. MainActivity's search button writes
     * KEY_CURRENT_BUILDING.
     */
    public static final String KEY_CURRENT_BUILDING = "building";
    public static final String KEY_ROOM_ID = "room_id";

    private Building mCurrentBuilding;
    private Bitmap mBlurBackground;
    private EditText mEdit;
    private ViewGroup mDetailContainer;
    private View mErrorContainer;
    private TextView mErrorDescription;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_classroom_fragment, null);
        view.findViewById(R.id.cl_classroom_fragment_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popping the back stack removes this fragment, so onPause then sees isRemoving as
                // true.
                getFragmentManager().popBackStack();
            }
        }));
        view.findViewById(R.id.cl_classroom_fragment_search).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
                MobclickAgent.onEvent(getActivity(), "classroom_search_operate");
            }
        }));
        if (mBlurBackground != null) {
            ((ImageView) view.findViewById(R.id.cl_classroom_fragment_blur)).setImageBitmap(mBlurBackground);
        }
        mDetailContainer = (ViewGroup) view.findViewById(R.id.cl_classroom_fragment_detail_container);
        mEdit = (EditText) view.findViewById(R.id.cl_classroom_fragment_edit);
        mErrorContainer = view.findViewById(R.id.cl_classroom_fragment_error_container);
        mErrorDescription = (TextView) mErrorContainer.findViewById(R.id.cl_classroom_fragment_error_description);
        // Both result panels stay hidden until the first reply arrives.
        disableAllCaseDisplay();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here, before the optional automatic search below, lets the reply to that
        // first query reach this fragment.
        Query.getInstance().addCallback(this);
        // Falls back to D9 when the intent carries no building.
        int buildingIndex = getActivity().getIntent().getIntExtra(KEY_CURRENT_BUILDING, Building.D9.getIndex());
        mCurrentBuilding = Building.getBuildingByIndex(buildingIndex);

        String roomId = getActivity().getIntent().getStringExtra(KEY_ROOM_ID);
        // A room id passed in the intent is searched at once. Otherwise the input gets focus and
        // the soft keyboard is forced open for typing.
        if (roomId != null) {
            mEdit.setText(roomId);
            performSearch();
        } else {
            mEdit.requestFocus();
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    private void performSearch() {
        // A blank or whitespace-only input shows a toast and sends no query.
        String roomId = mEdit.getText().toString().trim();
        if (roomId.isEmpty()) {
            Toast.makeText(getActivity(), R.string.cl_classroom_search_classroom_id_empty, Toast.LENGTH_SHORT).show();
        } else {
            // Uppercases the id and expands it for the building. For example, " 305 " in D9
            // becomes "305" and then "A305;B305;C305;D305".
            roomId = roomId.toUpperCase();
            roomId = wrapRoomId(roomId);
            Query.getInstance().queryRoom(new BeanSend.Builder().setCurrentDate().setBuilding(mCurrentBuilding).setId(Who.FRAGMENT_SEARCH_QUERY_ROOM).setRoomId(roomId).build());
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden once the query is on its way.
            m.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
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
        // Only a real removal, such as a back-stack pop, unregisters the fragment and hides the
        // keyboard. A plain pause keeps the callback registered.
        if (isRemoving()) {
            Query.getInstance().removeCallback(this);
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity may end or be recreated while this fragment is shown, which is no removal.
        Query.getInstance().removeCallback(this);
    }

    @Override
    @NonNull
    public String getMobclickAgentTag() {
        return "classroom search fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }

    private void disableAllCaseDisplay() {
        mErrorContainer.setVisibility(View.GONE);
        mDetailContainer.setVisibility(View.GONE);
    }

    @Override
    public void beforeQuery(@NonNull BeanSend beanSend) {
        // The dialog opens for any query this fragment hears about, whatever its id, and finish
        // closes it again.
        ProgressDialog.showDialog(getActivity());
    }

    @Override
    public void noError(@NonNull BeanSend beanSend, @Nullable BeanReceivePeriod beanReceivePeriod, @Nullable BeanReceiveRoom beanReceiveRoom, @NonNull Response response) {
        // Replies to other ids, such as MainActivity's period queries, are ignored here. A null
        // room body is ignored as well.
        if (beanSend.getId() == Who.FRAGMENT_SEARCH_QUERY_ROOM && beanReceiveRoom != null) {
            // Clears the previous search's rows before adding one row per room in this reply.
            mDetailContainer.removeAllViews();
            for (Map.Entry<String, BeanReceiveRoom.Detail> entry : beanReceiveRoom.getData().entrySet()) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.cl_classroom_fragment_item, null);
                ((TextView) view.findViewById(R.id.cl_classroom_fragment_item_roomId)).setText(entry.getKey().toUpperCase());
                ViewGroup idle = (ViewGroup) view.findViewById(R.id.cl_classroom_fragment_item_idle);
                ViewGroup occupy = (ViewGroup) view.findViewById(R.id.cl_classroom_fragment_item_occupy);
                // A lesson that is blank after trimming counts as free and adds only the session
                // label to the idle group. Otherwise the label and the lesson text go into the
                // occupied group. Sessions a to e each follow this same test.
                if (entry.getValue().getLessonA().trim().isEmpty()) {
                    idle.addView(createIdleWithResId(R.string.cl_classroom_a));
                } else {
                    occupy.addView(createOccupyWithResId(R.string.cl_classroom_a, entry.getValue().getLessonA()));
                }
                if (entry.getValue().getLessonB().trim().isEmpty()) {
                    idle.addView(createIdleWithResId(R.string.cl_classroom_b));
                } else {
                    occupy.addView(createOccupyWithResId(R.string.cl_classroom_b, entry.getValue().getLessonB()));
                }
                if (entry.getValue().getLessonC().trim().isEmpty()) {
                    idle.addView(createIdleWithResId(R.string.cl_classroom_c));
                } else {
                    occupy.addView(createOccupyWithResId(R.string.cl_classroom_c, entry.getValue().getLessonC()));
                }
                if (entry.getValue().getLessonD().trim().isEmpty()) {
                    idle.addView(createIdleWithResId(R.string.cl_classroom_d));
                } else {
                    occupy.addView(createOccupyWithResId(R.string.cl_classroom_d, entry.getValue().getLessonD()));
                }
                if (entry.getValue().getLessonE().trim().isEmpty()) {
                    idle.addView(createIdleWithResId(R.string.cl_classroom_e));
                } else {
                    occupy.addView(createOccupyWithResId(R.string.cl_classroom_e, entry.getValue().getLessonE()));
                }
                mDetailContainer.addView(view);
            }
            // The error panel is hidden before the detail panel is shown, so only one of the two
            // is ever visible.
            disableAllCaseDisplay();
            mDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one indicator view holding only a session label, for the idle group.
     */
    private View createIdle(@NonNull String indicatorString) {
        View object = getActivity().getLayoutInflater().inflate(R.layout.cl_classroom_fragment_classroom_indicator_item, null);
        ((TextView) object.findViewById(R.id.cl_classroom_fragment_classroom_indicator_item_text)).setText(indicatorString);
        return object;
    }

    private View createIdleWithResId(int resId) {
        return createIdle(getString(resId));
    }

    /**
     * Builds one occupied view pairing a session label with its lesson text.
     */
    private View createOccupy(@NonNull String indicatorString, @NonNull String lessonString) {
        View object = getActivity().getLayoutInflater().inflate(R.layout.cl_classroom_fragment_classroom_occupy_item, null);
        ((TextView) object.findViewById(R.id.cl_classroom_fragment_classroom_item_indicator)).setText(indicatorString);
        ((TextView) object.findViewById(R.id.cl_classroom_fragment_classroom_item_content)).setText(lessonString);
        return object;
    }

    private View createOccupyWithResId(int resId, @NonNull String lessonString) {
        return createOccupy(getString(resId), lessonString);
    }

    @Override
    public void failedToGetData(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getId() == Who.FRAGMENT_SEARCH_QUERY_ROOM) {
            // The message names the building and the room id exactly as it was sent, so a D9
            // search for "305" reports "A305;B305;C305;D305".
            mErrorDescription.setText(String.format(getResources().getString(R.string.cl_classroom_search_failed_to_get_data), beanSend.getBuilding().getDescription(),
                    beanSend.getRoomId()));
            disableAllCaseDisplay();
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void errorQueryArgs(@NonNull BeanSend beanSend, @NonNull Response response) {
        // Bad query arguments show the same message as a failed data fetch.
        failedToGetData(beanSend, response);
    }

    @Override
    public void incompletedData(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getId() == Who.FRAGMENT_SEARCH_QUERY_ROOM) {
            // Like the other error handlers, this one acts only on this fragment's room queries
            // and shows a fixed message in place of any earlier result.
            mErrorDescription.setText(R.string.cl_classroom_code_409_incompleted_data);
            disableAllCaseDisplay();
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void unknownError(@NonNull BeanSend beanSend, @NonNull Response response) {
        if (beanSend.getId() == Who.FRAGMENT_SEARCH_QUERY_ROOM) {
            mErrorDescription.setText(R.string.cl_classroom_code_unknown);
            disableAllCaseDisplay();
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void canNotConnectToServer(@NonNull BeanSend beanSend, @NonNull RetrofitError retrofitError) {
        if (beanSend.getId() == Who.FRAGMENT_SEARCH_QUERY_ROOM) {
            mErrorDescription.setText(R.string.cl_classroom_code_connect_failure);
            disableAllCaseDisplay();
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish(@NonNull BeanSend beanSend) {
        // Closes the dialog opened in beforeQuery, whatever the outcome of the query.
        ProgressDialog.cancelDialog();
    }

    public void setBlurBackground(@Nullable Bitmap blurBitmap) {
    }

    /**
     * Only three-character ids that parse as an integer are expanded; all other ids come back
     * unchanged. In D9, "305" becomes "A305;B305;C305;D305". In X12 it becomes "N305:S305". In D12
     * only 101, 102, 201, 202, 301 and 302 change, so "101" becomes "101;F101;". An id such as
     * "A30" fails to parse and is returned as typed, and any other building keeps the digits as
     * they are.
     */
    private String wrapRoomId(@NonNull String roomId) {
        if (roomId.length() == 3) {
            try {
                Integer.valueOf(roomId);
            } catch (NumberFormatException e) {
                return roomId;
            }
            if (mCurrentBuilding == Building.D9) {
                roomId = "A" + roomId + ";B" + roomId + ";C" + roomId + ";D" + roomId;
            } else if (mCurrentBuilding == Building.X12) {
                roomId = "N" + roomId + ":S" + roomId;
            } else if (mCurrentBuilding == Building.D12) {
                if (roomId.equals("101") || roomId.equals("102") || roomId.equals("201") || roomId.equals("202") || roomId.equals("301") || roomId.equals("302")) {
                    roomId = roomId + ";F" + roomId + ";";
                }
            }
        }
        return roomId;
    }
}
