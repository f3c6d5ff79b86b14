/*
 * Base for subclasses that keep listeners of type T in a list. addCallback ignores null and any
 * entry already present by equals, removeCallback drops the first equal entry, and containCallback
 * reports false for null.
 */
package net.veldanor.common.query;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public class Query<T> {
    protected ArrayList<T> mCallbackList = new ArrayList<>();

    protected Query() {
    }

    public void addCallback(@Nullable T callback) {
        if (callback != null && !mCallbackList.contains(callback))
            mCallbackList.add(callback);
    }

    public void removeCallback(@Nullable T callback) {
        if (callback != null)
            mCallbackList.remove(callback);
    }

    public boolean containCallback(@Nullable T callback) {
        return callback != null && mCallbackList.contains(callback);
    }
}
