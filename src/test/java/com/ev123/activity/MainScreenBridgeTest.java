/*
 * Robolectric tests of EV123Activity's JavaScript bridge and WebView handling. They call
 * WebAppInterface methods directly and check toasts, the top bar, screen orientation, history,
 * loaded URLs, started intents and refresh flags. Each test instance builds a fresh activity in
 * its field initializers. go pushes same-site history entries, back dispatches a back key, idle
 * advances the main looper, and refresh reads two private flags of the WebView's parent. Back
 * handling is tested with simulated time between key presses.
 */
package com.ev123.activity;

import static android.content.Intent.ACTION_VIEW;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.webkit.*;

import com.ev123.AppTest;
import com.melrodor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenBridgeTest {
    static final String S = AppTest.SITE;
    {
        // The site's version is this build's: no update dialog comes up over the ones under test.
        SiteServer.answer("/version.json", 200, "{\"versionCode\":18}");
    }
    /**
     * Instance initializers run in textual order, so the /version.json answer in the block above
     * is in place before this activity starts.
     */
    EV123Activity a = at();
    EV123Activity.WebAppInterface b = AppTest.bridge(a);
    WebView v = AppTest.webView(a);
    ShadowWebView w = shadowOf(v);
    /**
     * The top bar the bridge shows. The tests expect going back or loading another page of the
     * site to hide it again.
     */
    View bar = a.findViewById(R.id.web_top);

    @After
    public void resetSite() {
        SiteServer.reset();
    }

    /**
     * Starts a separate activity with the default URL and prefixes each page with the site, so
     * every history entry counts as same-site.
     */
    static EV123Activity at(String... pages) {
        EV123Activity x = AppTest.startMain("");
        for (String p : pages) shadowOf(AppTest.webView(x)).pushEntryToHistory(S + p);
        return x;
    }

    void go(String... pages) {
        for (String p : pages) w.pushEntryToHistory(S + p);
    }

    static void back(EV123Activity x) {
        // Only ACTION_DOWN is sent; the tests rely on the activity reacting to the key-down alone.
        x.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String last() {
        return w.getLastLoadedUrl();
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bridgeBasics() {
        // show reads "content" from a JSON argument. The empty and malformed calls must show
        // nothing, which leaves exactly one toast, "hi".
        b.show("{\"content\":\"hi\"}");
        b.show("");
        b.show("{bad");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        b.loginTips("tip");
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        b.showTitle(true);
        assertEquals(VISIBLE, bar.getVisibility());
        // From /2, goBack lands on /1 and hides the bar that showTitle(true) made visible.
        go("/1", "/2");
        b.goBack();
        assertEquals(S + "/1", v.getUrl());
        assertEquals(GONE, bar.getVisibility());
        // setSceenLand toggles the orientation: the first call gives landscape, the second
        // portrait.
        b.setSceenLand();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        b.setSceenLand();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // getLocalInfo joins the stored user and password with a comma. After exit both are empty,
        // which leaves ",".
        b.setLocalInfo("user", "pass");
        assertEquals("user,pass", b.getLocalInfo());
        b.exit();
        assertEquals(",", b.getLocalInfo());
        b.openDoc(S + "/files/report.pdf");
        Intent i = next();
        // Joining the action and the data string checks both in one assertion; the same pattern is
        // used in routesUrls.
        assertEquals(ACTION_VIEW + S + "/files/report.pdf", i.getAction() + i.getDataString());
        // close("") is expected to destroy the WebView and finish the screen.
        b.close("");
        assertTrue(w.wasDestroyCalled() && a.isFinishing());
    }

    @Test
    public void loginCarriesHeadersAndQueriesPush() {
        NotificationManager n = a.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(n).size());
        // login leads to a push query that posts a notification, so the test waits until one
        // exists. getHeader then answers the named callback with the user, token and version as a
        // JSON string; after logout the user and token are empty.
        b.login("u1", "t1");
        AppTest.await(() -> shadowOf(n).size() > 0);
        b.getHeader("{\"callback\":\"fn\"}");
        assertEquals("javascript:fn('{\"user_id\":\"u1\",\"token\":\"t1\","
                + "\"version_name\":\"v1.0.2\",\"version_code\":\"18\"}');", last());
        b.logout();
        b.getHeader("{\"callback\":\"fn\"}");
        assertTrue(last().startsWith("javascript:fn('{\"user_id\":\"\",\"token\":\"\","));
    }

    /**
     * Returns two digits, enableRefresh then enableLoadMore of the WebView's parent container,
     * read by reflection. For example, "10" means pull-to-refresh is on and load-more is off.
     */
    String refresh() throws Exception {
        String r = "";
        for (String f : new String[]{"enableRefresh", "enableLoadMore"}) {
            Field x = v.getParent().getClass().getDeclaredField(f);
            x.setAccessible(true);
            r += x.getBoolean(v.getParent()) ? 1 : 0;
        }
        return r;
    }

    @Test
    public void refreshTable() throws Exception {
        assertEquals("10", refresh());
        // Expected mapping: 0 turns both on, 2 turns on load-more only, -1 turns both off, 1 turns
        // on refresh only, and 7 turns both off. The screen starts at "10".
        int[] type = {0, 2, -1, 1, 7};
        String[] want = {"11", "01", "00", "10", "00"};
        for (int i = 0; i < type.length; i++) {
            b.updateRefreshType(type[i]);
            assertEquals(want[i], refresh());
        }
        // setRefreshType(2, true) is expected to give the same flags as updateRefreshType(2).
        b.setRefreshType(2, true);
        assertEquals("01", refresh());
    }

    @Test
    public void addedMediaFormatIsAnnounced() {
        // The broadcast count is cumulative. In round 0 a pdf is not yet a registered format, so
        // no scan broadcast is sent. After addMediaFormat("pdf, doc") registers pdf, round 1
        // expects exactly one.
        for (int k = 0; k < 2; k++) {
            b.downLoadFile(S + "/files/report.pdf");
            Dialog p = ShadowDialog.getLatestDialog();
            // The download shows a progress dialog that closes when the file is done, so the test
            // waits for it to close before counting.
            AppTest.await(() -> !p.isShowing());
            assertEquals(k, shadowOf(a.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
            b.addMediaFormat("pdf, doc");
        }
    }

    @Test
    public void routesUrls() {
        WebViewClient c = w.getWebViewClient();
        Intent i = null;
        // Each of these schemes must be taken away from the WebView (the call returns true) and
        // opened as ACTION_VIEW with the URL as its data.
        for (String u : new String[]{"tel:1", "mailto:x@y", "sms:1", "geo:0,0", "mqqwpa://im/chat?u=1",
                "tbopen://t", "openapp.jdmobile://j", "tmast://m", "weixin://p"}) {
            assertTrue(c.shouldOverrideUrlLoading(v, u));
            i = next();
            assertEquals(ACTION_VIEW + u, i.getAction() + i.getDataString());
        }
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // This https payment page stays in the WebView (the call returns false).
        assertFalse(c.shouldOverrideUrlLoading(v, "https://wx.tenpay.com/p"));
        c.shouldOverrideUrlLoading(v, "baidumap://m");
        assertEquals("请安装百度地图APP", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = r.activityInfo.name = "m";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse("baidumap://m")), r);
        c.shouldOverrideUrlLoading(v, "baidumap://m");
        assertEquals("baidumap://m", next().getDataString());
        a.loadurl(v, "tbopen://" + S + "/t");
        assertEquals(S + "/t", last());
        // A host other than the site's goes to ACTION_VIEW even when the site URL appears in the
        // query, and the WebView keeps S + "/t".
        for (String u : new String[]{"http://other.test/?" + S, "http://other.test/"}) {
            c.shouldOverrideUrlLoading(v, u); // another site leaves the bridged view for the browser
            assertEquals(ACTION_VIEW + u, (i = next()).getAction() + i.getDataString());
        }
        assertEquals(S + "/t", last());
        // The bar is still visible at this point. A same-site URL is then loaded in the view and
        // hides it.
        assertEquals(VISIBLE, bar.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, v.getSettings().getMixedContentMode());
        c.shouldOverrideUrlLoading(v, S + "/b");
        assertEquals(GONE, bar.getVisibility());
        assertEquals(S + "/b", last());
    }

    @Test
    public void noNetworkOffersRetry() {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // The network is switched off before the second activity starts. It must load nothing and
        // show an AlertDialog with the no-network message. Its negative button retries: after the
        // network is back and 1 ms has passed, the site root is loaded.
        shadowOf(cm).setDefaultNetworkActive(false);
        ShadowWebView y = shadowOf(AppTest.webView(at()));
        AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(o -> "提示".equals("" + shadowOf(o).getTitle())).findFirst().get();
        assertEquals("没有检测到网络连接!", shadowOf(d).getMessage());
        assertNull(y.getLastLoadedUrl());
        shadowOf(cm).setDefaultNetworkActive(true);
        assertEquals("重试", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertEquals(S, y.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackAndDoublePressFinishes() {
        // Presses are spaced in simulated time. The first press goes back from /4 and hides the
        // bar. After updateDelayed("2000") the third press still does not finish the screen, and
        // the fourth, 1.5 s later, does. The view ends on /1.
        go("/1", "/2", "/3", "/4");
        b.showTitle(true);
        back(a);
        assertEquals(GONE, bar.getVisibility());
        idle(1300);
        back(a);
        b.updateDelayed("2000");
        idle(1300);
        back(a);
        assertFalse(a.isFinishing());
        idle(1500);
        back(a);
        assertTrue(a.isFinishing());
        assertEquals(S + "/1", v.getUrl());
    }

    @Test
    public void backKeyOrderAndPages() throws Exception {
        go("/1", "/2");
        // With type true, a back press loads javascript:onBack() instead of going back. Two
        // presses neither call goBack nor finish the screen; type false switches this off again.
        b.updateBackupType("{\"callback\":\"onBack()\",\"type\":true}");
        back(a);
        back(a);
        assertEquals("javascript:onBack()", last());
        assertEquals(0, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        b.updateBackupType("{\"callback\":\"onBack()\",\"type\":false}");
        b.showTitle(true);
        // The header back button goes back one page and hides the bar, like the bridge's goBack.
        a.findViewById(R.id.head_back_rl).performClick();
        assertEquals(S + "/1", v.getUrl());
        assertEquals(GONE, bar.getVisibility());
        back(a);
        idle(1300);
        assertFalse(a.isFinishing());
        // At /1 a back press followed by a 1.3 s wait does not finish the screen, but after exit a
        // single press does.
        b.exit();
        back(a);
        assertTrue(a.isFinishing());
        // A page whose path contains /mx/ finishes on the first back. The user-center page first
        // shows an exit toast and finishes on the second press.
        EV123Activity h = at("/1", "/mx/");
        back(h);
        assertTrue(h.isFinishing());
        EV123Activity u = at("/1", "/sc_user_center.php?x=1");
        back(u);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(u.isFinishing());
        back(u);
        assertTrue(u.isFinishing());
        Thread.sleep(1100); // the exit prompt's flag clears after a second
    }
}
