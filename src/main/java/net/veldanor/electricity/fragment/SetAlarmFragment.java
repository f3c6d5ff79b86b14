/*
 * Edits the alarm threshold for the current dormitory and opens the email dialog for binding or
 * unbinding. When the activity is created, the field is filled from the cached full record's
 * notify, which is also kept as notifyOrigin. When the fragment is being removed, the entered
 * number is compared with notifyOrigin and only a changed, non-negative value is sent through
 * Query.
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
import android.widget.EditText;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.common.BaseFragment;
import net.veldanor.electricity.R;
import net.veldanor.electricity.dialog.EmailDialog;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;

public class SetAlarmFragment extends BaseFragment {
    /**
     * Baseline for change detection; if no full record is cached it stays NOTIFY_DEFAULT, so
     * leaving with that same number sends no update.
     */
    private int notifyOrigin = BeanSend.NOTIFY_DEFAULT;
    private EditText editText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.electricity_activity_electricity_setalarm, null);
        view.findViewById(R.id.activity_electricity_setalarm_back).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        }));
        view.findViewById(R.id.activity_electricity_setalarm_alarm).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no dormitory is cached this can be null; the EmailDialog constructor then
                    // throws NullPointerException on send.getArea(), which lands in the catch
                    // below and shows the no-dormitory toast.
                    BeanSend send = Cache.getInstance().getLastAreaBuildRoom();
                    String text = editText.getText().toString().trim();
                    // Examples: "" and "abc" give NOTIFY_DEFAULT, as does "99999999999" because it
                    // overflows int; "15" gives 15.
                    int number = BeanSend.NOTIFY_DEFAULT;
                    try {
                        if (!text.isEmpty())
                            number = Integer.parseInt(text);
                    } catch (NumberFormatException ignored) {
                    }
                    new EmailDialog(getActivity(), send, number).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.electricity_set_no_dormitory, Toast.LENGTH_SHORT).show();
                }
                // Both events are logged on every tap, whether or not the dialog opened.
                MobclickAgent.onEvent(getActivity(), "electricity_bind_alarm_icon");
                MobclickAgent.onEvent(getActivity(), "electricity_unbind_alarm_icon");
            }
        }));
        editText = (EditText) view.findViewById(R.id.activity_electricity_setalarm_number);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no cached full record, the field stays empty and notifyOrigin keeps its default.
        BeanSend send = Cache.getInstance().getLastFull();
        if (send != null) {
            notifyOrigin = send.getNotify();
            editText.setText(String.valueOf(notifyOrigin));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // True only when the fragment is leaving, such as after popBackStack, so sending the app
        // to the background saves nothing.
        if (isRemoving()) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // An empty or non-numeric field throws NumberFormatException, which is caught
                // below, so clearing the field skips the save. With notifyOrigin 20: "30" sends an
                // update, "20" does nothing, and "-1" shows the below-zero toast.
                int notify = Integer.parseInt(editText.getText().toString().trim());
                if (notify < 0) {
                    Toast.makeText(getActivity(), R.string.electricity_alarm_below_0, Toast.LENGTH_SHORT).show();
                } else if (notify != notifyOrigin) {
                    Query.getInstance().update(Who.SET_ALARM_UPDATE, new BeanSend.Builder(Cache.getInstance().getLastFull()).setNotify(notify).build());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    @NonNull
    @Override
    public String getMobclickAgentTag() {
        return "set alarm fragment";
    }

    @Nullable
    @Override
    public View getStatusbarSimulate() {
        // Uses getView, so this only works after onCreateView has returned a view.
        return getView().findViewById(R.id.simulate_statusbar);
    }
}
