// Stand-in for Umeng's update check (a discontinued outside service): does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
