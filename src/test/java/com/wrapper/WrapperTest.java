package com.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.webkit.*;
import android.widget.TextView;
import com.ev123.util.DialogUtil;
import com.melrodor.R;
import com.melrodor.wxapi.WXPayEntryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {

    public static class Host extends Activity {
        Intent started;
        @Override
        public boolean startActivityIfNeeded(Intent i, int code) {
            started = i;
            return true;
        }
    }

    Host a = Robolectric.setupActivity(Host.class);
    String url = "http://127.0.0.1:18080/";

    @Test
    public void callsForOtherCode() throws Exception {
        AlertDialog d = DialogUtil.showDialog(a);
        assertTrue(d.isShowing());
        Field c = com.ev123.customview.CircleProgressBar.class.getDeclaredField("mColors");
        c.setAccessible(true);
        assertEquals(0xffff4444, ((int[]) c.get(d.findViewById(R.id.progressWithoutBg)))[0]);
        LoadingDialog l = LoadingDialog.showDialog(a, "abc");
        assertEquals("abc", tips(l));
        assertFalse(LoadingDialog.dismissDialog(l).isShowing());
        WebView wv = new WebView(a);
        WebViewClient w = new SimpleWebViewClient();
        String link = "intent://scan/#Intent;scheme=zxing;end";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(link, 1), new ResolveInfo());
        assertFalse(w.shouldOverrideUrlLoading(wv, url));
        assertFalse(w.shouldOverrideUrlLoading(wv, "intent://x/#Intent;scheme=no;end"));
        assertNull(a.started);
        assertTrue(w.shouldOverrideUrlLoading(wv, link));
        assertEquals("zxing://scan/", a.started.getDataString());
        assertTrue(w.shouldOverrideUrlLoading(wv, "android-app://com.melrodor#Intent;component=com.melrodor/com.ev123.activity.NetActivity;end"));
        assertNull(a.started.getComponent());
        Map<String, String> in = Map.of("sid", "42");
        SimpleWebViewClient.saveCookie(in, url, wv, "127.0.0.1", "/");
        assertEquals(in, SimpleWebViewClient.updateCookie(new HashMap<>(), url));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WXPayEntryActivity.save("t.log", "hi");
        File f = new File(Environment.getExternalStoragePublicDirectory("Android"), "com/melrodor/t.log");
        assertEquals("hi", Files.readString(f.toPath()));
    }

    @Test
    public void loadingMessageRules() {
        assertEquals("加载中…", tips(LoadingDialog.showDialog(a)));
        assertEquals("加载中…", tips(LoadingDialog.showDialog(a, 0)));
        assertEquals("加载中…", tips(LoadingDialog.showDialog(a, 5L)));
        assertEquals(a.getString(R.string.permission), tips(LoadingDialog.showDialog(a, R.string.permission)));
        assertEquals("x", tips(LoadingDialog.showDialog(a, new StringBuilder("x"), "y")));
    }

    @Test
    public void cookiePairParsing() {
        for (String s : List.of("a=x=y", "flag", "e=")) {
            CookieManager.getInstance().setCookie(url, s);
        }
        Map<String, String> got = new HashMap<>(Map.of("a", "old", "keep", "1"));
        assertEquals(Map.of("a", "x=y", "keep", "1", "e", ""), SimpleWebViewClient.updateCookie(got, url));
    }

    private static String tips(LoadingDialog l) {
        return ((TextView) l.findViewById(R.id.tv_tips)).getText().toString();
    }
}
