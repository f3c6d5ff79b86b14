package net.veldanor.classroom;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.classroom.query.Building;
import net.veldanor.classroom.query.Query;
import net.veldanor.common.widget.ProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Shared steps of the classroom tests: a fresh process state, the screen, and what it shows. */
class ClassroomScreens {

    /** Starts the stand-in and forgets the singletons a previous test left, as a new process would. */
    static void fresh() throws Exception {
        StandIns.startAll();
        // Query, Cache and ProgressDialog each keep a static sInstance. Clearing them keeps
        // callbacks, stored buildings and dialogs from one test out of the next.
        ReflectionHelpers.setStaticField(Query.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Cache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ProgressDialog.class, "sInstance", null);
    }

    /** Opens the screen as the card does, on the building last queried. */
    static MainActivity open(Building building) throws Exception {
        // Stored before the screen is built, so the screen opens on this building.
        Cache.createInstance(RuntimeEnvironment.getApplication()).putLastQueryBuilding(building);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        return activity;
    }

    /** Lets the layout run (and with it the spinner's query), then waits for the progress dialog to close. */
    static void settle() throws Exception {
        // Idling 100 ms lets the layout run, and with it the spinner's first query.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Await.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No dialog at all also counts as settled.
            return dialog == null || !dialog.isShowing();
        });
    }

    /** Clicks a view, then lets ClickGuard's one-second guard pass. */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's rows as "floor:room,room", space-separated. */
    static String shown(MainActivity activity) {
        ListAdapter list = ((android.widget.ListView) activity.findViewById(R.id.cl_classroom_listview)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter, so rows off screen are read too.
            View row = list.getView(i, null, null);
            text.append(i == 0 ? "" : " ").append(text(row, R.id.cl_classroom_listview_item_indicator)).append(':');
            GridView grid = (GridView) row.findViewById(R.id.cl_classroom_listview_item_grid);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                text.append(j == 0 ? "" : ",").append(((TextView) grid.getAdapter().getView(j, null, grid)).getText());
            }
        }
        return text.toString();
    }

    /** The search results as "room[free sessions|busy session lesson;...]", space-separated. */
    static String results(ViewGroup detail) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < detail.getChildCount(); i++) {
            View room = detail.getChildAt(i);
            text.append(i == 0 ? "" : " ").append(text(room, R.id.cl_classroom_fragment_item_roomId)).append('[');
            ViewGroup idle = (ViewGroup) room.findViewById(R.id.cl_classroom_fragment_item_idle);
            for (int j = 0; j < idle.getChildCount(); j++) {
                text.append(j == 0 ? "" : ",").append(((TextView) idle.getChildAt(j)).getText());
            }
            // "|" separates free sessions from busy ones; either side may be empty.
            text.append('|');
            ViewGroup occupy = (ViewGroup) room.findViewById(R.id.cl_classroom_fragment_item_occupy);
            for (int j = 0; j < occupy.getChildCount(); j++) {
                // Each busy entry is its indicator, a space, then its content.
                text.append(text(occupy.getChildAt(j), R.id.cl_classroom_fragment_classroom_item_indicator)).append(' ')
                        .append(text(occupy.getChildAt(j), R.id.cl_classroom_fragment_classroom_item_content)).append(';');
            }
            text.append(']');
        }
        return text.toString();
    }
}
