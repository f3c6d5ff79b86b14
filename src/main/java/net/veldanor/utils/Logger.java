/*
 * Thin wrapper over Log.d that sends every message, with or without a throwable, under one fixed
 * tag.
 */
package net.veldanor.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class Logger {
    private static final String TAG = "veldanor";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }
}
