package net.veldanor.hustpass.electricity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user how setting or cancelling the alarm went.
 */
public class AlarmNotifier extends AlertDialog {
    public AlarmNotifier(Context context) {
        super(context);
        // With a null listener, the button only dismisses the dialog.
        setButton(BUTTON_POSITIVE, "好的", (DialogInterface.OnClickListener) null);
    }
}
