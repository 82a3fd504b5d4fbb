package com.ev123.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own.
 */
public class AppUtils {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
