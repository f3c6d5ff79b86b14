package net.veldanor.iknow;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;

import net.veldanor.iknow.query.Query;

/** What a user does and sees on the Q&A screens, for the iknow tests. */
public class Steps {
    /** Opens the Q&A screen as the launcher's grid does. */
    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Unregisters the screens of a finished test from the Query singleton, which outlives them. */
    static void forgetScreens() throws Exception {
        // getDeclaredField sees only fields declared by the named class itself, so this names the
        // class that declares mCallbackList. Reading it from Query.getInstance() works only
        // because that instance is of that class.
        Field callbacks = net.veldanor.common.query.Query.class.getDeclaredField("mCallbackList");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(Query.getInstance())).clear();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work has finished before the
        // next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        // Passing null as convertView builds a fresh row, so this works whether or not the list
        // has laid the row out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Scrolls the list to its top, then pulls it down. */
    static void pullDown(AbsListView list) {
        drag(list, 0, 400);
    }

    /** Scrolls the list to its end, then pulls it up. */
    static void pullUp(AbsListView list) {
        // On an empty list this selects -1.
        drag(list, list.getCount() - 1, -400);
    }

    private static void drag(AbsListView list, int scrollTo, int distance) {
        // Select and idle first, so the list is at the edge the pull layout checks before the
        // gesture starts.
        list.setSelection(scrollTo);
        idle();
        // The gesture goes to the list's parent, the layout that reacts to the pull, not to the
        // list.
        View layout = (View) list.getParent();
        long time = SystemClock.uptimeMillis();
        // All three events share one downTime, so they form one gesture. It starts at y=200 and
        // ends at 200+distance: y=600 for pullDown, y=-200 for pullUp.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 200 + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 200 + distance, 0));
    }
}
