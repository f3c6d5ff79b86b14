package net.veldanor.hustpass.old;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.electricity.ELActivity;
import net.veldanor.hustpass.main.MainActivity;
import net.veldanor.hustpass.widget.ProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the older screens' tests: a fresh process state, the old main, and what a screen shows. */
class OldScreens {

    /** Starts the stand-ins and forgets the singletons a previous test left, as a new process would. */
    static void fresh() throws Exception {
        // Started before the singletons are dropped, so the new singletons are created against
        // running servers.
        StandIns.startAll();
        for (Class<?> type : new Class<?>[]{net.veldanor.classroom.query.Query.class, net.veldanor.classroom.Cache.class,
                net.veldanor.electricity.query.Query.class, net.veldanor.electricity.query.Cache.class, ProgressDialog.class}) {
            // The JVM is reused across tests, so these statics would otherwise carry over. Each
            // class must keep a static field named sInstance for this to work.
            ReflectionHelpers.setStaticField(type, "sInstance", null);
        }
    }

    /** Opens the old main on a stored dormitory, past its first-launch introduction, and waits for both cards. */
    static MainActivity main(Area area, String build, String room) throws Exception {
        return cards(start(area, build, room).setup().get());
    }

    /** The old main, not yet created, on a stored dormitory and past its first-launch introduction. */
    static ActivityController<MainActivity> start(Area area, String build, String room) {
        // Stored before the activity is built, so its first query uses this dormitory.
        net.veldanor.electricity.query.Cache.createInstance(RuntimeEnvironment.getApplication()).putLastAreaBuildRoom(
                new BeanSend.Builder().setArea(area).setBuildId(build).setRoomId(room).build());
        // commit() writes synchronously, so the flag is on disk before the activity reads it. The
        // file and key names must match the app's.
        RuntimeEnvironment.getApplication().getSharedPreferences("main_cache", 0).edit().putBoolean("first_load", false).commit();
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Waits until both cards of the old main have shown their answers. */
    static MainActivity cards(MainActivity main) throws Exception {
        View screen = main.getWindow().getDecorView();
        View items = main.findViewById(R.id.activity_main_classroom_item_container);
        // Both conditions are needed; either card alone could answer first.
        Await.until(() -> text(screen, R.id.activity_main_electric_core_rest).length() > 0
                && text(items, R.id.activity_main_classroom_item_indicator).length() > 0);
        return main;
    }

    /** The detail screen as the old main's electricity card starts it, with the card's last result. */
    static ELActivity electricity(Area area, String build, String room) throws Exception {
        MainActivity main = main(area, build, room);
        main.findViewById(R.id.activity_main_electric_container).performClick();
        // Robolectric removes the intent from its queue, so a second call returns the next one or
        // null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ELActivity.class, intent).setup().get();
    }

    static String text(View parent, int id) {
        // The id must name a TextView under the given parent; otherwise this throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        // Resolved from the application's resources, the same ones the screens use.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
