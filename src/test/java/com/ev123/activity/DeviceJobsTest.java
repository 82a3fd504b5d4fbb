/*
 * Robolectric tests of the main screen's device work, each with a fresh screen and WebView from
 * the field initialisers. They cover GPS fixes for the page and the QR scan path: the ev123:qrcode
 * link, permissions, CaptureActivity, then loading or rejecting the decoded URL. A last test
 * covers full-screen video from the chrome client.
 */
package com.ev123.activity;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.hardware.Camera;
import android.location.*;
import android.view.View;
import android.webkit.*;
import android.widget.RelativeLayout;
import com.ev123.AppTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrodor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    EV123Activity a = AppTest.startMain("");
    WebView wv = AppTest.webView(a);

    @Test
    public void mapPositionSendsFixAndStops() {
        ShadowLocationManager lm = shadowOf(a.getSystemService(LocationManager.class));
        EV123Activity.WebAppInterface js = AppTest.bridge(a);
        js.getMapPosition("a");
        // A second request while one is pending adds no second listener; the fix goes to the
        // latest callback name, b.
        js.getMapPosition("b");
        assertEquals(1, lm.getLocationRequests(GPS_PROVIDER).size());
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        lm.simulateLocation(fix);
        AppTest.await(() -> lm.getLocationRequests(GPS_PROVIDER).isEmpty());
        // The fix reaches the page as a qddk call with the callback name and lat,lng, and updates
        // then stop.
        assertEquals("javascript:qddk('b','30.5,114.25')", shadowOf(wv).getLastLoadedUrl());
        js.getMapPosition("c");
        // stopLocation removes a pending request before any fix arrives.
        js.stopLocation();
        assertEquals(0, lm.getLocationRequests(GPS_PROVIDER).size());
    }

    @Test
    public void qrCodeScanLoadsListedHost() throws Exception {
        ShadowActivity sa = shadowOf(a);
        scan();
        ShadowActivity.PermissionsRequest r = sa.getLastRequestedPermission();
        assertEquals(EV123Activity.PERMISSIONS_FOR_SCAN, r.requestCode);
        // Answering code 8 with nine zeros, all granted, starts the capture screen for result 104.
        a.onRequestPermissionsResult(8, r.requestedPermissions, new int[9]);
        ShadowActivity.IntentForResult f = sa.getNextStartedActivityForResult();
        assertEquals(104, f.requestCode);
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, f.intent).setup().get();
        Camera.Size s = Camera.open().getParameters().getPreviewSize();
        int w = s.width, h = s.height;
        // A blank frame sized as width times height luminance bytes plus half as many chroma bytes
        // holds no code, so capture keeps running.
        byte[] frame = new byte[w * h * 3 / 2];
        c.onPreviewFrame(frame, null);
        assertFalse(c.isFinishing());
        String url = "http://oa.3cjz.cn/s?id=1";
        BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, h, h);
        // Writes the QR matrix into the luminance plane as 0 on 255 within the left h columns;
        // pixel i sits at column i % w, row i / w.
        for (int i = 0; i < w * h; i++) {
            frame[i] = (byte) (i % w < h && m.get(i % w, i / w) ? 0 : 255);
        }
        c.onPreviewFrame(frame, null);
        assertTrue(c.isFinishing());
        // Handing the capture result back shows a loading toast and loads the scanned URL.
        sa.receiveResult(f.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("正在加载信息", ShadowToast.getTextOfLatestToast());
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void scanResultHostsAndDenial() {
        for (String ok : new String[]{"http://app.oaabc.cn/a", "http://admin.fengbaokou.com"}) {
            a.onActivityResult(104, -1, new Intent().putExtra("SCAN_RESULT", ok));
            assertEquals(ok, shadowOf(wv).getLastLoadedUrl());
        }
        // Neither is loaded: an https address and one naming an accepted host only in its query
        // both toast the invalid-code text.
        for (String bad : new String[]{"https://oa.3cjz.cn/a", "http://x/?http://oa.3cjz.cn"}) {
            ShadowToast.reset();
            a.onActivityResult(104, -1, new Intent().putExtra("SCAN_RESULT", bad));
            assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        }
        // A cancelled scan changes nothing, so the last accepted address stays loaded.
        a.onActivityResult(104, 0, null);
        assertEquals("http://admin.fengbaokou.com", shadowOf(wv).getLastLoadedUrl());
        scan();
        a.onRequestPermissionsResult(8, new String[]{"p"}, new int[]{-1});
        assertEquals(a.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        assertEquals(8, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void fullScreenVideoCoversPage() {
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        RelativeLayout root = a.findViewById(R.id.rl_root);
        View video = new View(a);
        // The video is added on top of the root, the WebView hidden and orientation set to
        // landscape (0); hiding restores portrait (1).
        chrome.onShowCustomView(video, () -> { });
        assertSame(video, root.getChildAt(root.getChildCount() - 1));
        assertEquals(View.GONE, wv.getVisibility());
        assertEquals(0, a.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(-1, root.indexOfChild(video));
        assertEquals(View.VISIBLE, wv.getVisibility());
        assertEquals(1, a.getRequestedOrientation());
    }

    private void scan() {
        // Triggers the scan through the WebViewClient, as a page link to ev123:qrcode would.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "ev123:qrcode");
    }
}
