/*
 * Base type for drawable items: each subclass gives its JSON type name, paints itself onto a
 * DrawingView's canvas, and builds new instances from JSON.
 */
package net.veldanor.drawing.task;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import net.veldanor.drawing.DrawingView;

import org.json.JSONObject;

public abstract class Task {
    protected static final Gson sGson = new Gson();
    @SerializedName("order")
    public int order;

    @NonNull
    public abstract String getSerializedName();

    public abstract void onDraw(@NonNull DrawingView host, @NonNull Canvas canvas);

    /**
     * Package-private, so only code in this package, such as TaskFactory, can build tasks from
     * JSON.
     */
    abstract Task onCreate(@NonNull Context context, @NonNull JSONObject json);
}
