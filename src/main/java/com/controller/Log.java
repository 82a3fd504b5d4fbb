package com.controller;

/**
 * Writes the app's log lines under one tag; the values are joined with spaces and a Throwable is
 * written with its stack trace.
 */
public class Log {

    private static final String TAG = "melrodor";

    public static void e(Object... values) {
        android.util.Log.e(TAG, join(values));
    }

    public static void d(Object... values) {
        android.util.Log.d(TAG, join(values));
    }

    private static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(value instanceof Throwable
                        ? android.util.Log.getStackTraceString((Throwable) value) : String.valueOf(value));
            }
        }
        return builder.toString();
    }
}
