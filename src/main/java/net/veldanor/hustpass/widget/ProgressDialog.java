/*
 * Keeps at most one centred progress dialog, which a touch outside does not dismiss, in a static
 * field: showDialog builds and shows it only when none is stored, and cancelDialog cancels it and
 * clears the field, so the next showDialog builds a fresh one with its new context.
 */
package net.veldanor.hustpass.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import net.veldanor.hustpass.R;

public class ProgressDialog extends Dialog {

    private static final String TAG = ProgressDialog.class.getSimpleName();

    private static ProgressDialog sInstance = null;

    private ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static void showDialog(Context context) {
        if (sInstance == null) {
            sInstance = new ProgressDialog(context, R.style.ProcessDialog);
            sInstance.setContentView(R.layout.dialog_process);
            sInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
            sInstance.setCanceledOnTouchOutside(false);
            sInstance.show();
        }
    }

    public static void cancelDialog() {
        if (sInstance != null) {
            sInstance.cancel();
            sInstance = null;
        }
    }
}
