package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.controller.DeviceHelper;
import com.ev123.AppTest;
import com.melrodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** WebActivity as the policy links start it. */
    private static WebActivity open(String uri) {
        Intent intent = new Intent().putExtra("uri", uri).putExtra("visible", "1").putExtra("divider", "1");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showsPageWithTitleBarAndBackArrowCloses() {
        WebActivity activity = open(AppTest.SITE + "/use.html");
        WebView web = activity.findViewById(R.id.wv_container);
        assertEquals(AppTest.SITE + "/use.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_line).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "服务协议");
        assertEquals("服务协议", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUriToastsAndCloses() {
        WebActivity activity = open("");
        assertEquals("网页错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallsStatusHeightAndFinish() {
        WebActivity activity = open(AppTest.SITE + "/use.html");
        WebView web = activity.findViewById(R.id.wv_container);
        WebActivity page = (WebActivity) shadowOf(web).getJavascriptInterface("android");
        page.getStatusHeight("{\"callback\":\"onHeight\"}");
        AppTest.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:onHeight(" + DeviceHelper.getStatusHeight() + ");", shadowOf(web).getLastLoadedUrl());
        page.finish("{}");
        assertTrue(activity.isFinishing());
    }
}
