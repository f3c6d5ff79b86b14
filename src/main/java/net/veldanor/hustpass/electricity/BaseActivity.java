package net.veldanor.hustpass.electricity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the electricity screens with a toolbar: shows a loading dialog while a query runs.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;

    protected void showLoading(String message) {
        // One dialog is reused, so repeated calls update its message rather than stacking dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Calling this before any showLoading does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
