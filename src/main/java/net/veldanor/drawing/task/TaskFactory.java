/*
 * Maps a type name to a registered prototype Task and asks that prototype to build a new task from
 * JSON; only "circle" is registered.
 */
package net.veldanor.drawing.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TaskFactory {
    private static final Map<String, Task> sTaskNameMap = new HashMap<>();

    static {
        Task task;
        task = new Circle();
        sTaskNameMap.put(task.getSerializedName(), task);
    }

    @Nullable
    public static Task create(@NonNull Context context, @NonNull String name, @NonNull JSONObject json) {
        // Lowercasing with Locale.ROOT lets "Circle" or "CIRCLE" match "circle" whatever the
        // device locale is; an unknown name returns null.
        Task task = sTaskNameMap.get(name.toLowerCase(Locale.ROOT));
        return task == null ? null : task.onCreate(context, json);
    }
}
