package xt.crm.mobi.o.util;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Keeps the stack trace of an uncaught exception in the crash log file, then hands the exception to
 * the handler that was there before.
 */
public class CrashApplication extends Application {

    public static final String CRASH_LOG = "crash.log";

    @Override
    public void onCreate() {
        super.onCreate();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(getFilesDir(), CRASH_LOG), true))) {
                throwable.printStackTrace(writer);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
