/*
 * Re-arms the electricity alarm on any broadcast it receives, but only while AlarmScheduler
 * reports the alarm as on.
 */
package net.veldanor.hustpass.electricity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EverydayQueryTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmScheduler.isAlarmOn(context)) {
            AlarmScheduler.startAlarm(context);
        }
    }
}
