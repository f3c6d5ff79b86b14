/*
 * Makes the status bar translucent from KitKat on in onCreate, which lets the content draw under
 * the bar. onStart then sizes a placeholder view to the system's status bar height, so the real
 * content begins below it.
 */
package net.veldanor.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Translucent status bar, with a view of the layout standing in for its height.
 */
public class StatusBarUtil {

    public static void onCreate(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void onStart(@Nullable View simulate, Activity activity) {
        if (simulate == null) {
            return;
        }
        Resources resources = activity.getResources();
        // Looks up the platform dimension by name, and a missing one gives 0. With 0 the
        // placeholder height is set to 0 as well.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams params = simulate.getLayoutParams();
        params.height = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        simulate.setLayoutParams(params);
    }
}
