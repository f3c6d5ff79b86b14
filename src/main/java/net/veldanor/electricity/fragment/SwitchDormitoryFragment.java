/*
 * Lets the user choose an area from a spinner and type building and room numbers, then starts a
 * query for that dormitory and pops itself off the back stack. The spinner listener keeps
 * selectedArea in step with the chosen position. onActivityCreated builds the adapter and prefills
 * all three inputs from the last cached area, building and room. Confirm checks, in order, that
 * the building is non-empty, the room is non-empty and the area has that building. Only the next
 * step builds the BeanSend and calls Query. The keyboard is hidden from both fields when the
 * fragment is removed.
 */
package net.veldanor.electricity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseFragment;
import net.veldanor.electricity.R;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;

public class SwitchDormitoryFragment extends BaseFragment {
    private Spinner spinner;
    /**
     * Assigned only in the spinner's onItemSelected from the chosen position; confirm reads it for
     * the building check and the request.
     */
    private Area selectedArea;
    private EditText build, room;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.electricity_activity_electricity_switchdormitory, null);
        build = (EditText) view.findViewById(R.id.activity_electricity_switchdormitory_edit_build);
        room = (EditText) view.findViewById(R.id.activity_electricity_switchdormitory_edit_room);
        spinner = (Spinner) view.findViewById(R.id.activity_electricity_switchdormitory_spinner_area);
        view.findViewById(R.id.activity_electricity_switchdormitory_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFinish();
            }
        });
        view.findViewById(R.id.activity_electricity_switchdormitory_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so a field holding only spaces counts as filled.
                String buildString = build.getText().toString();
                String roomString = room.getText().toString();
                if (buildString.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.electricity_build_id_empty, Toast.LENGTH_SHORT).show();
                } else if (roomString.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.electricity_room_id_empty, Toast.LENGTH_SHORT).show();
                } else if (!BeanSend.check(selectedArea, buildString)) {
                    Toast.makeText(getActivity(), selectedArea.getText() + "没有" + buildString + "栋 ╥﹏╥", Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(getActivity(), "electricity_switch_confirm");
                    // Only area, building and room are set; no email or notify goes into this
                    // request.
                    BeanSend send = new BeanSend.Builder().setArea(selectedArea).setBuildId(buildString).setRoomId(roomString).build();
                    // The query is only started here; the fragment pops right away without waiting
                    // for its result.
                    Query.getInstance().query(Who.SWITCH_DORMITORY, send);
                    requestFinish();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list order must match Area.getAreaByIndex and Area.getIndex, since the listener maps
        // a position to an area and the prefill maps an area back to a position.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.electricity_activity_electricity_switchdormitory_spinner_item,
                R.id.activity_electricity_switchdormitory_spinner_item_text,
                Area.getAreaTextList()
        );
        spinnerAdapter.setDropDownViewResource(R.layout.electricity_activity_electricity_switchdormitory_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Area area = Area.getAreaByIndex(position);
                // Repeated selection of the same area leaves the field unchanged.
                if (selectedArea != area) {
                    selectedArea = area;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When nothing is cached, the inputs stay blank and the spinner starts at its first entry.
        BeanSend send = Cache.getInstance().getLastAreaBuildRoom();
        if (send != null) {
            // Setting the selection goes through the listener above, which updates selectedArea
            // from this index.
            spinner.setSelection(send.getArea().getIndex());
            build.setText(send.getBuildId());
            room.setText(send.getRoomId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard only when the fragment is leaving; each call targets one field's
        // window, so both fields are covered.
        if (isRemoving()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(build.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(room.getWindowToken(), 0);
        }
    }

    /**
     * Shared by the back button and a successful confirm; it pops this fragment off the back
     * stack.
     */
    private void requestFinish() {
        getFragmentManager().popBackStack();
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "electricity switch dormitory";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        return getView().findViewById(R.id.simulate_statusbar);
    }
}
