// Stand-in for appcompat-v7's AppCompatActivity (not served here): a plain Activity whose support
// action bar is the platform's, set from a Toolbar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * This gives the platform ActionBar; appcompat returns its own support ActionBar class.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
