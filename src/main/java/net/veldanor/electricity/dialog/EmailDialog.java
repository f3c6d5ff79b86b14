/*
 * Shows a modal dialog that takes an email address and submits a bind or unbind request for the
 * dormitory described by a BeanSend. The constructor fills the area, building and room labels and
 * wires two selector containers that set the shared type field. It prefills the email from Cache
 * and finally selects bind. On confirm, blank input is rejected; otherwise a BeanSend built from
 * send plus the email goes to the Query singleton, an analytics event is logged and the dialog
 * closes.
 */
package net.veldanor.electricity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import clickguard.ClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.veldanor.electricity.R;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;
import net.veldanor.electricity.query.Who;

public class EmailDialog extends Dialog {
    /**
     * Base record for the request; its area, building and room are shown in the labels and reused
     * when the request is built.
     */
    private BeanSend send;
    /**
     * Alarm threshold passed in by the caller; only the bind request carries it.
     */
    private int notify;
    private EditText edit;
    /**
     * Current mode, set only by selectBind and selectUnbind; the constructor ends with selectBind,
     * so it is never null once the dialog is shown.
     */
    private Type type;

    /**
     * Resolved once here so the two select methods can restyle both tabs without looking them up
     * again.
     */
    private int selectedColor, unselectedColor;
    private TextView bindText, unbindText;
    private View bindIndicator, unbindIndicator;
    private Context mContext;

    public EmailDialog(Context context, BeanSend send, int notify) {
        super(context, R.style.EmailDialog);
        setContentView(R.layout.electricity_activity_electricity_setalarm_email);
        // Touching outside does not dismiss the dialog, so an entry is only dropped through cancel
        // or back.
        setCanceledOnTouchOutside(false);
        mContext = context;
        this.send = send;
        this.notify = notify;

        selectedColor = context.getResources().getColor(R.color.activity_electricity_setalarm_email_title_selected);
        unselectedColor = context.getResources().getColor(R.color.activity_electricity_setalarm_email_title_unselected);

        ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_area)).setText(send.getArea().getText());
        ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_build)).setText(send.getBuildId());
        ((TextView) findViewById(R.id.activity_electricity_setalarm_email_text_room)).setText(send.getRoomId());

        bindText = (TextView) findViewById(R.id.activity_electricity_setalarm_email_select_bind_text);
        bindIndicator = findViewById(R.id.activity_electricity_setalarm_email_select_bind_indicator);
        unbindText = (TextView) findViewById(R.id.activity_electricity_setalarm_email_select_unbind_text);
        unbindIndicator = findViewById(R.id.activity_electricity_setalarm_email_select_unbind_indicator);

        findViewById(R.id.activity_electricity_setalarm_email_select_bind_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBind();
            }
        }));
        findViewById(R.id.activity_electricity_setalarm_email_select_unbind_container).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnbind();
            }
        }));
        findViewById(R.id.activity_electricity_setalarm_email_cancel).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }));
        findViewById(R.id.activity_electricity_setalarm_email_confirm).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit is assigned further down in the constructor, but clicks only arrive after
                // the constructor returns, so it is set by then.
                String emailString = edit.getText().toString();

                if (emailString.trim().isEmpty()) {
                    Toast.makeText(mContext, R.string.electricity_email_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (type == Type.BIND) {
                        Query.getInstance().bind(Who.EMAIL_DIALOG_BIND, new BeanSend.Builder(EmailDialog.this.send).setEmail(emailString).setNotify(EmailDialog.this.notify).build());
                        MobclickAgent.onEvent(mContext, "electricity_bind_confirm");
                    } else if (type == Type.UNBIND) {
                        // No setNotify here, so the unbind request keeps whatever notify value
                        // send already has.
                        Query.getInstance().unbind(Who.EMAIL_DIALOG_UNBIND, new BeanSend.Builder(EmailDialog.this.send).setEmail(emailString).build());
                        MobclickAgent.onEvent(mContext, "electricity_unbind_confirm");
                    }
                    // Closes as soon as the request is handed to Query; no result is awaited in
                    // this dialog.
                    EmailDialog.this.cancel();
                }
            }
        }));

        edit = (EditText) findViewById(R.id.activity_electricity_setalarm_email_edit);
        // If the lookup throws NullPointerException, for example with no cached email for this
        // dormitory, the field just stays empty.
        try {
            edit.setText(Cache.getInstance().getEmail(send));
        } catch (NullPointerException e) {
        }

        // Must come after the four tab views are found, because selectBind restyles them; it also
        // makes bind the default mode.
        selectBind();
    }

    /**
     * Marks bind as chosen: highlights its text and indicator, greys the unbind text and clears
     * its indicator, so exactly one tab looks selected.
     */
    private void selectBind() {
        type = Type.BIND;
        bindText.setTextColor(selectedColor);
        bindIndicator.setBackgroundColor(selectedColor);
        unbindText.setTextColor(unselectedColor);
        unbindIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Mirror of selectBind with the roles swapped.
     */
    private void selectUnbind() {
        type = Type.UNBIND;
        unbindText.setTextColor(selectedColor);
        unbindIndicator.setBackgroundColor(selectedColor);
        bindText.setTextColor(unselectedColor);
        bindIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    public enum Type {
        BIND, UNBIND
    }
}
