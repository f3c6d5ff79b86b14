/*
 * Dialog bound to the given activity that shows a fixed loading layout in the app's dialog style.
 */
package net.veldanor.library2.dialog;

import android.app.Activity;
import android.app.Dialog;

import net.veldanor.library2.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.Material_App_Dialog);
        setContentView(R.layout.li_dialog_loading);
    }
}
