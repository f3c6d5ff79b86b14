/*
 * Keeps one lazily built instance, created on the first getInstance call with a second check
 * inside a lock on the class; the constructor stores nothing, so later calls' context arguments
 * are ignored.
 */
package net.veldanor.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Single {

    private static Single sInstance;

    private Single(@NonNull Context context) {

    }

    public static Single getInstance(@Nullable Context context) {
        if (sInstance == null)
            synchronized (Single.class) {
                if (sInstance == null) {
                    sInstance = new Single(context);
                }
            }
        return sInstance;
    }
}
