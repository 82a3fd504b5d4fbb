/*
 * Robolectric tests for background work against the stub site, which is reset before and after
 * each test. Covered are push notifications and opening them, the service tick with location
 * reports, the version-update dialog, and silence on unusable answers. The last test checks that
 * CrashApplication logs an uncaught exception and then passes it on.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ev123.AppTest;
import com.ev123.service.MainService;
import com.ev123.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.SiteServer;
import xt.crm.mobi.o.util.CrashApplication;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * The suffix each location record ends with: the logged-in user and token plus this build's
     * version name and code.
     */
    private static final String HEAD = " user_id=7 token=tk version_name=v1.0.2 version_code=18";

    @Before
    @After
    public void reset() {
        SiteServer.reset();
    }

    /**
     * Logs in as user 7 with token tk, the values HEAD expects.
     */
    private EV123Activity start() {
        EV123Activity a = AppTest.startMain("");
        AppTest.bridge(a).login("7", "tk");
        return a;
    }

    /**
     * Waits for notification id 1, the one id every notification in these tests uses.
     */
    private Notification note() {
        AppTest.await(() -> shadowOf(nm).getNotification(1) != null);
        return shadowOf(nm).getNotification(1);
    }

    private String record() {
        AppTest.await(() -> !SiteServer.records().isEmpty());
        return SiteServer.records().get(0);
    }

    @Test
    public void pushNotifiesAndTapOpensItsUrl() {
        EV123Activity a = start();
        Notification n = note();
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新的通知", n.extras.getString(Notification.EXTRA_TEXT));
        // Cancelling clears id 1 so the next note() waits for a fresh notification; a push of an
        // empty object still notifies.
        nm.cancelAll();
        AppTest.bridge(a).push("{}");
        n = note();
        // A push carrying a uri makes the app request it, and the stub records it with HEAD but no
        // coordinates.
        AppTest.bridge(a).push("{\"uri\":\"" + AppTest.SITE + "/location\"}");
        assertEquals("location " + HEAD, record());

        SharePreferenceUtils.putString("reader", "true");
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Granting the requested permissions and replaying the result with zeros,
        // PERMISSION_GRANTED, lets the welcome screen go on.
        String[] p = shadowOf(w).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(p);
        w.onRequestPermissionsResult(WelcomeActivity.REQUEST_CODE, p, new int[p.length]);
        // Three seconds of main-looper time let the welcome screen's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainService.class.getName(), shadowOf(w).getNextStartedService().getComponent().getClassName());
        EV123Activity m = Robolectric.buildActivity(EV123Activity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        // Opening from the notification loads the site index with from=push and removes
        // notification 1.
        assertEquals(AppTest.SITE + "/index.html?from=push", shadowOf(AppTest.webView(m)).getLastLoadedUrl());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void serviceTicksReceiversAndVersionCheck() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // Logging in brings up an update dialog; its positive button, -1, starts a view of the apk
        // URL.
        AppTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppTest.SITE + "/files/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
        note();
        nm.cancelAll();

        // One INTERVAL of looper time after starting MainService yields a notification, and with
        // location granted a simulated GPS fix is recorded as lat and lng.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.INTERVAL));
        note();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(1.5);
        l.setLongitude(2.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        assertEquals("location lat=1.5&lng=2.5" + HEAD, record());
    }

    @Test
    public void oldVersionAndEmptyOrBadPushAnswersShowNothing() {
        // versionCode 18 matches this build, so no update dialog appears, and none of the three
        // pushes, made without logging in, may post a notification.
        SiteServer.answer("/version.json", 200, "{\"versionCode\":18,\"url\":\"x\"}");
        SiteServer.answer("/push.json", 200, "");
        EV123Activity a = AppTest.startMain("");
        for (String p : new String[]{"/location", "/none", "/push.json"}) {
            AppTest.bridge(a).push("{\"uri\":\"" + AppTest.SITE + p + "\"}");
        }
        // A fixed two-second wait gives late answers time to arrive before checking that nothing
        // appeared.
        long end = System.currentTimeMillis() + 2000;
        AppTest.await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void crashIsLoggedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        // Running onCreate again installs the crash handler over the test's one, which becomes its
        // previous handler.
        app.onCreate();
        Error boom = new Error("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertSame(boom, seen[0]);
        // The log holds the printed stack trace, which begins with the exception's toString.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), CrashApplication.CRASH_LOG).toPath()))
                .startsWith("java.lang.Error: boom"));
    }
}
