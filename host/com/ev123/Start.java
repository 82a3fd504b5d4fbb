package com.ev123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ev123.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.SiteServer;

/**
 * Starts the app as a device would, under Robolectric, against the stub site: the launcher first,
 * then each screen the app starts. It plays only the host's part (grants what the app asks, lets
 * time pass, taps what a user taps) and prints what each screen shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final List<Object> shown = new ArrayList<>();
    private int toasts;

    @Test
    public void run() {
        System.out.println("stub site: " + SiteServer.start(18080));
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int screen = 0; screen < 3 && activity != null; screen++) {
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                System.out.println("asks for permissions, granted: " + String.join(", ", asked));
                shadowOf(app).grantPermissions(asked);
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                        asked, new int[asked.length]);
            }
            Intent next = null;
            for (int second = 0; second < 5 && next == null; second++) {
                waitFor(1);
                print(activity);
                Dialog dialog = ShadowDialog.getLatestDialog();
                View agree = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(com.melrodor.R.id.btn_right);
                if (agree != null) {
                    System.out.println("taps: " + ((TextView) agree).getText());
                    agree.performClick();
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            activity = next == null || next.getComponent() == null ? null : launch(next);
        }
    }

    private Activity launch(Intent intent) {
        try {
            System.out.println("starts: " + intent.getComponent().getClassName() + " " + intent.getExtras());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void waitFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void print(Activity activity) {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
            shown.add(dialog);
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        WebView webView = find(activity.getWindow().getDecorView());
        if (webView != null && !shown.contains(webView.getUrl())) {
            shown.add(webView.getUrl());
            System.out.println("web page: " + webView.getUrl());
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
