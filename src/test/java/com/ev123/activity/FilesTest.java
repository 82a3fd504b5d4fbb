/*
 * Robolectric tests for the main screen's file work through its page bridge and WebView clients
 * against the stub site. They cover downloads with progress and a saved-path dialog, media scanner
 * broadcasts, image sharing to moments, and failure toasts. Also covered are camera photos
 * compressed and uploaded, upload answers routed through the controller's handler, and the page's
 * file input. The site is reset after each test.
 */
package com.ev123.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.*;
import android.widget.TextView;

import com.ev123.AppTest;
import com.melrodor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import stubserver.SiteServer;
import xt.crm.mobi.c.base.Ctrler;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    final String S = AppTest.SITE;
    {
        // The site's version is this build's: no update dialog comes up over the ones under test.
        SiteServer.answer("/version.json", 200, "{\"versionCode\":18}");
    }
    final EV123Activity a = AppTest.startMain("");
    final EV123Activity.WebAppInterface b = AppTest.bridge(a);
    final WebView w = AppTest.webView(a);
    final File ext = Environment.getExternalStorageDirectory();

    @After
    public void resetSite() {
        SiteServer.reset();
    }

    /**
     * Starts a download and waits until its progress dialog closes, the point at which the
     * download has ended, successfully or not.
     */
    private ProgressDialog load(String path) {
        b.downLoadFile(S + path);
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        AppTest.await(() -> !p.isShowing());
        return p;
    }

    /**
     * A file counts as announced only when it is non-empty and a media scanner broadcast named its
     * exact file Uri.
     */
    private boolean scanned(File f) {
        return f.length() > 0 && shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(f).equals(i.getData()));
    }

    /**
     * Builds the bridge's JSON, e.g. desc d with /a and /b gives
     * {"desc":"d","imgurls":["S/a","S/b"]} with S the site root.
     */
    private void share(String desc, String... paths) {
        b.shareImgList("{\"desc\":\"" + desc + "\",\"imgurls\":[\"" + S + String.join("\",\"" + S, paths) + "\"]}");
    }

    /**
     * Peeks first so the wait doesn't consume the intent, then takes it.
     */
    private Intent started() {
        AppTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void downLoadFileShowsProgressThenWhereItIsSaved() {
        ProgressDialog p = load("/files/report.pdf");
        assertEquals("文件下载", shadowOf(p).getTitle());
        // The finished dialog sits at 1000, and the completion message colours the saved path red
        // from index 13.
        assertEquals(1000, p.getProgress());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(d).getTitle());
        Spanned m = (Spanned) shadowOf(d).getMessage();
        assertEquals("文件下载完成,文件保存在\n/melrodor/report.pdf", m.toString());
        ForegroundColorSpan red = m.getSpans(0, m.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals(13, m.getSpanStart(red));
        File f = new File(ext, "melrodor/report.pdf");
        // 44 bytes is the stub's report.pdf; a pdf is not announced until added as a media format.
        assertEquals(44, f.length());
        assertFalse(scanned(f));
    }

    @Test
    public void downloadPlacesImagesAndAnnouncesMediaTypes() {
        // Images land under DCIM/Camera and are announced; after addMediaFormat the next pdf
        // download is announced too.
        load("/img/pic.png");
        assertTrue(scanned(new File(ext, "DCIM/Camera/pic.png")));
        b.addMediaFormat("pdf");
        load("/files/report.pdf");
        assertTrue(scanned(new File(ext, "melrodor/report.pdf")));
    }

    @Test
    public void onImgDownSavesUnderDownimgAndAnnounces() {
        b.onImgDown(S + "/img/pic.png");
        AppTest.await(() -> "图片已保存在相册中".equals(ShadowToast.getTextOfLatestToast()));
        File[] f = new File(ext, "downimg").listFiles();
        assertEquals(1, f.length);
        assertTrue(scanned(f[0]));
    }

    @Test
    public void shareImgListCountsThenSendsAllToMoments() {
        share("d", "/img/pic.png", "/files/app.apk");
        share("x", "/none.png");
        // The first started activity is a chooser for share d, wrapping a multiple-send to the
        // moments screen with both downloaded files.
        Intent c = started(), s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", s.getComponent().getClassName());
        assertEquals("d", s.getStringExtra("Kdescription"));
        List<Uri> u = s.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(u.get(1).getPath()).isFile());
        Dialog l = ShadowDialog.getLatestDialog();
        // The counter dialog reads 2 of 2 and has closed once the chooser starts.
        assertEquals("处理中2/2", ((TextView) l.findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(l.isShowing());
    }

    @Test
    public void failedRequestsCloseDialogsAndToast() {
        // A missing file closes the progress dialog with an error toast; a missing image likewise
        // closes the share dialog with a toast.
        load("/files/none.pdf");
        assertEquals("下载出错,请重试!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share("d", "/none.png");
        AppTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After that failure a single-image share still ends in a chooser.
        share("d", "/img/pic.png");
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void cameraAsksPermissionsThenUploadsCompressedPhoto() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's MediaStore refuses the _data column the app sets
        ShadowContentResolver.registerProviderInternal("media", null);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "ev123:camera");
        String[] p = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Code 9 is the camera request; a denial toasts the permission text, while a full grant
        // starts image capture for result 2.
        a.onRequestPermissionsResult(9, p, new int[] {-1});
        assertEquals(a.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).grantPermissions(p);
        a.onRequestPermissionsResult(9, p, new int[p.length]);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        assertEquals(2, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
        // The data bitmap is compressed to ev123/temp/compress.jpg and uploaded, the site records
        // its name and size, and the page loads uploaded.html.
        AppTest.await(() -> (S + "/uploaded.html").equals(shadowOf(w).getLastLoadedUrl()));
        File f = new File(ext, "ev123/temp/compress.jpg");
        assertTrue(SiteServer.records().contains("upload compress.jpg " + f.length()));
        // a camera that wrote the photo to EXTRA_OUTPUT hands back no data
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        // Even without data a second upload reaches the site.
        AppTest.await(() -> SiteServer.records().size() == 2);
    }

    /**
     * Posts an answer straight to the controller's handler in the shape Ctrler.upFile uses, then
     * returns what the WebView last loaded.
     */
    private String up(String name, String result) throws Exception {
        Ctrler.getInstance(a).handler.obtainMessage(0, new JSONObject().put("name", name).put("result", result)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void uploadAnswerLoadsUrlOnlyWhenResIsOne() throws Exception {
        // Only name upfile with res 1 loads the answer's url; res 0, no res, non-JSON or another
        // name leave the site root loaded.
        for (String r : new String[] {"{\"res\":0,\"url\":\"u\"}", "{}", "<html>"}) {
            assertEquals(S, up("upfile", r));
        }
        assertEquals(S, up("other", "{\"res\":1,\"url\":\"u\"}"));
        assertEquals("u", up("upfile", "{\"res\":1,\"url\":\"u\"}"));
    }

    @Test
    public void fileInputGetsPickedUriOrNull() {
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient.FileChooserParams fp = new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri u = Uri.parse("content://x/1");
        // Each round installs a fresh callback; OK delivers the one Uri, while a cancel delivers
        // null though the intent carries one.
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, got::add, fp));
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
            shadowOf(a).receiveResult(r.intent, code, new Intent().setData(u));
        }
        assertArrayEquals(new Uri[] {u}, got.get(0));
        assertNull(got.get(1));
    }
}
