/*
 * Robolectric tests of EV123Activity's share, login and payment bridge calls through the WeChat,
 * Weibo, QQ and Alipay SDKs. wechat installs a fake WeChat package carrying the signature the SDK
 * checks, so the SDK sends its requests as an intent that sent can read back. answer plays a
 * WeChat response into one of the app's entry activities and returns the last broadcast, through
 * which the entry activity reports to the main screen. panel finds the share panel among the
 * window roots.
 */
package com.ev123.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.view.*;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ev123.AppTest;
import com.melrodor.R;
import com.melrodor.wxapi.*;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    EV123Activity a = AppTest.startMain("");
    WebView w = AppTest.webView(a);
    EV123Activity.WebAppInterface js = AppTest.bridge(a);
    Application app = a.getApplication();

    private void wechat() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        // The signature comes from the SDK's own constant by reflection, so the SDK's check of the
        // installed package passes.
        p.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        p.applicationInfo = new ApplicationInfo();
        (p.applicationInfo.metaData = new Bundle()).putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "P");
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private Bundle sent() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return i.getExtras();
    }

    /**
     * Builds a message aimed at the given entry class, carrying the response bundle and the token
     * key. The test then creates that activity from the started intent and runs the looper, so its
     * broadcast is recorded before the last one is returned.
     */
    private Intent answer(Class<? extends Activity> c, BaseResp r) {
        MMessageActV2.Args m = new MMessageActV2.Args();
        m.targetPkgName = "com.melrodor";
        m.targetClassName = c.getName();
        r.toBundle(m.bundle = new Bundle());
        m.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, m);
        Robolectric.buildActivity(c, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> l = shadowOf(app).getBroadcastIntents();
        return l.get(l.size() - 1);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private View panel() {
        // The share panel is a separate window, so every root view is searched for its cancel
        // button. The result is null once the panel is dismissed.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String n : g.getViewRootNames()) {
            if (g.getRootView(n).findViewById(R.id.share_cancel) != null) return g.getRootView(n);
        }
        return null;
    }

    @Test
    public void shareOpensPanelAndSends() throws Exception {
        wechat();
        int[] ids = {R.id.share_cancel, R.id.share_weibo, R.id.share_wechat, R.id.share_moments};
        // Cancel and Weibo (i < 2) send nothing to WeChat. The chat and moments buttons send a
        // SendMessageToWX request with scene i - 2, that is 0 and 1.
        for (int i = 0; i < 4; i++) {
            js.share("T", "D", "http://u/", AppTest.SITE + "/img/pic.png");
            assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) panel().getLayoutParams()).gravity);
            panel().findViewById(ids[i]).performClick();
            assertNull(panel());
            if (i < 2) continue;
            AppTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            SendMessageToWX.Req q = new SendMessageToWX.Req(sent());
            WXMediaMessage m = q.message;
            assertEquals(i - 2 + " T D http://u/", q.scene + " " + m.title + " " + m.description + " "
                    + ((WXWebpageObject) m.mediaObject).webpageUrl);
            // The thumbnail is built from the site image, so its bytes must be non-empty.
            assertTrue(m.thumbData.length > 0);
        }
        for (int c = 0; c < 3; c++) {
            // Weibo's result codes 0, 1 and 2 arrive through onNewIntent and map in that order to
            // the success, cancel and failure toasts.
            a.onNewIntent(new Intent().putExtra("_weibo_resp_errcode", c));
            assertEquals("分享成功 取消分享 分享失败".split(" ")[c], toast());
        }
    }

    @Test
    public void wxLoginAsksWeChatThenItsToken() throws Exception {
        js.wxLogin("http://p/");
        assertEquals("请先安装微信!", toast());
        wechat();
        js.wxLogin("http://p/");
        SendAuth.Req q = new SendAuth.Req(sent());
        assertEquals("snsapi_userinfo login_state", q.scope + " " + q.state);
        List<String> seen = new Vector<>();
        // WeChat's server is not here: see the token request leave, then fail it
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI u) {
                seen.add(u.toString());
                throw new IllegalStateException("offline");
            }

            public void connectFailed(URI u, SocketAddress s, IOException e) {
            }
        });
        try {
            SendAuth.Resp r = new SendAuth.Resp();
            r.code = "C1";
            Intent b = answer(WXEntryActivity.class, r);
            assertEquals("com.ev123.wxLogin C1", b.getAction() + " " + b.getStringExtra("code"));
            AppTest.await(() -> seen.contains("https://api.weixin.qq.com/sns/oauth2/access_token?appid=wx_app_id"
                    + "&secret=wx_app_secret&code=C1&grant_type=authorization_code"));
            AppTest.await(() -> !ShadowLog.getLogsForTag("OkGo").isEmpty());
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void wxPayPaysAndLoadsNotifyUrl() throws Exception {
        // The order is lenient JSON, URL-encoded. wxPay decodes it into the PayReq fields checked
        // below.
        String order = URLEncoder.encode("{appid:'wx_app_id',partnerid:'P',prepayid:'PP',package:'Sign=WXPay',"
                + "noncestr:'N',timestamp:9,sign:'S',notify_url:'http://n/'}", "UTF-8");
        js.wxPay(order);
        assertEquals("请先安装微信", toast());
        wechat();
        js.wxPay(order);
        PayReq q = new PayReq();
        q.fromBundle(sent());
        assertEquals("wx_app_id P PP Sign=WXPay N 9 S",
                String.join(" ", q.appId, q.partnerId, q.prepayId, q.packageValue, q.nonceStr, q.timeStamp, q.sign));
        // Mounted external storage allows the payment log to be written; the test later reads
        // error.log for errCode=0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A default PayResp (errCode 0) must produce the wx_pay_success broadcast, a success toast
        // and a load of notify_url.
        assertEquals("wx_pay_success", answer(WXPayEntryActivity.class, new PayResp()).getAction());
        assertEquals("微信支付成功", toast());
        assertEquals("http://n/", shadowOf(w).getLastLoadedUrl());
        File log = new File(Environment.getExternalStoragePublicDirectory("Android"), "com/melrodor/error.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("errCode=0"));
    }

    @Test
    public void alipayToastsStatusOrLoadsReturnUrl() {
        // Each row is a result status to queue and the toast it should produce. The first row
        // queues nothing and expects the cancel toast. 9000 expects no toast; instead the view
        // loads return_url with is_success=true.
        String[][] t = {{null, "取消"}, {"4000", "支付失败"}, {"6002", "网络错误"}, {"8000", "处理中..."}, {"9000", null}};
        for (String[] s : t) {
            if (s[0] != null) PayTask.answerNext(s[0], "success=true&return_url=http://r/&total_fee=1.00&trade_no=T");
            // Loading an Alipay gateway URL in the view is what starts the payment.
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://mapi.alipay.com/gateway.do?out_trade_no=1");
            AppTest.await(() -> s[1] == null ? shadowOf(w).getLastLoadedUrl().startsWith("http://r/?is_success=true&")
                    : s[1].equals(toast()));
        }
        String url = shadowOf(w).getLastLoadedUrl();
        // The final URL must carry the payment's fields and end with fixed query parameters.
        assertTrue(url, url.contains("&total_fee=1.00&trade_no=T&")
                && url.endsWith("&come_main=app&come_code=ada334738c6601484f7d655f10cac814"));
    }

    @Test
    public void qqLoginAnswers() {
        // Without QQ the SDK's own error is shown as a toast. Registering an activity with the
        // login filter makes QQ look installed, so login is started for a result.
        js.qqLogin("");
        assertEquals("Code:-1 Message:QQ is not installed Detail:null", toast());
        ComponentName qq = new ComponentName(Tencent.QQ_PACKAGE, "L");
        IntentFilter f = new IntentFilter(Tencent.ACTION_LOGIN);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(qq);
        pm.addIntentFilterForActivity(qq, f);
        js.qqLogin("");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // A successful result hands key_response to the page's loginQQ callback.
        shadowOf(a).receiveResult(r.intent, -1, new Intent().putExtra("key_response", "{\"o\":1}"));
        assertEquals("javascript:loginQQ('{\"o\":1}')", shadowOf(w).getLastLoadedUrl());
        // Direct results with request code 11101: resultCode 0 gives the cancel toast, and -1 with
        // error extras gives a formatted code, message and detail toast.
        a.onActivityResult(11101, 0, null);
        assertEquals("用户取消", toast());
        a.onActivityResult(11101, -1, new Intent().putExtra("key_error_code", 3)
                .putExtra("key_error_msg", "m").putExtra("key_error_detail", "d"));
        assertEquals("Code:3 Message:m Detail:d", toast());
    }
}
