package com.ev123;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ev123.activity.EV123Activity;
import com.melrodor.R;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.SiteServer;

/**
 * Test support: the stub site on this machine, and waiting for answers that arrive on the main thread.
 */
public final class AppTest {

    public static final String SITE = SiteServer.start(18080);

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The main screen as WelcomeActivity starts it, with the given "url" extra ("" for none). */
    public static EV123Activity startMain(String url) {
        return Robolectric.buildActivity(EV123Activity.class, new Intent().putExtra("url", url)).setup().get();
    }

    public static WebView webView(EV123Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The object the main screen registers as "android" for its pages. */
    public static EV123Activity.WebAppInterface bridge(EV123Activity activity) {
        return (EV123Activity.WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("android");
    }
}
