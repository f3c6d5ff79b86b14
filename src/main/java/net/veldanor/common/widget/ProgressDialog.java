/*
 * Shares one modal progress dialog across callers. showDialog builds and shows it only when no
 * instance is held, so repeated calls do nothing until cancelDialog cancels it and clears the
 * reference. The next showDialog then builds a fresh dialog on the context it is given.
 */
package net.veldanor.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import net.veldanor.common.R;

public class ProgressDialog extends Dialog {

    private static final String TAG = ProgressDialog.class.getSimpleName();

    private static ProgressDialog sInstance = null;

    private ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static void showDialog(@NonNull Context context, @Nullable View background) {
        if (sInstance == null) {
            sInstance = new ProgressDialog(context, R.style.ProcessDialog);
            sInstance.setContentView(R.layout.co_dialog_process);

            WindowManager.LayoutParams parms = sInstance.getWindow().getAttributes();
            // Changes the window's attribute object in place so the dialog sits centred.
            parms.gravity = Gravity.CENTER;

            // Touches outside the dialog do not dismiss it.
            sInstance.setCanceledOnTouchOutside(false);
            sInstance.show();
        }
    }

    public static void showDialog(@NonNull Context context) {
        showDialog(context, null);
    }

    public static void cancelDialog() {
        if (sInstance != null) {
            sInstance.cancel();
            // Clearing the reference lets the next showDialog create a new dialog instead of
            // returning silently.
            sInstance = null;
        }
    }

}
