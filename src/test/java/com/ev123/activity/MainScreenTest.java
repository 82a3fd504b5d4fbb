/*
 * Robolectric tests of where EV123Activity starts and how it recovers from a failed page load. An
 * empty start URL loads the configured default, while a given URL is loaded as is and notification
 * 1 is cleared. A load error shows a mask that reloads on click and starts NetActivity for a
 * result. NetActivity's button toasts while offline and finishes with RESULT_OK once online.
 * Passing that result back triggers a second reload.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.ev123.AppTest;
import com.melrodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void loadsConfiguredUrlOrTheIntentsAndCancelsNotification() {
        EV123Activity activity = AppTest.startMain("");
        assertEquals("http://127.0.0.1:18080", shadowOf(AppTest.webView(activity)).getLastLoadedUrl());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the second start, so the test can see that starting the screen clears
        // notification id 1.
        manager.notify(1, new Notification());
        activity = AppTest.startMain(AppTest.SITE + "/use.html");
        assertEquals(AppTest.SITE + "/use.html", shadowOf(AppTest.webView(activity)).getLastLoadedUrl());
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void loadErrorShowsMaskAndOpensNetActivityWhoseRefreshReloads() {
        EV123Activity activity = AppTest.startMain("");
        WebView web = AppTest.webView(activity);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", AppTest.SITE);
        View mask = activity.findViewById(R.id.mask_container);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NetActivity.class.getName(), started.intent.getComponent().getClassName());
        // NetActivity is built from the exact intent the main screen started for a result, so it
        // receives the same extras.
        Activity net = Robolectric.buildActivity(NetActivity.class, started.intent).setup().get();
        ConnectivityManager cm = (ConnectivityManager) net.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        net.findViewById(R.id.net_btn).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setDefaultNetworkActive(true);
        net.findViewById(R.id.net_btn).performClick();
        assertTrue(net.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(net).getResultCode());
        // Robolectric does not carry results between activities, so NetActivity's result is handed
        // back by hand. The reload count rising to 2 shows that it was acted on.
        shadowOf(activity).receiveResult(started.intent, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }
}
