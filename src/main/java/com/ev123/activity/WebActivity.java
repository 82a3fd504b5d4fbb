/*
 * Hosts a web page in a WebView. onCreate reads the uri extra and closes with a toast when it is
 * empty or no network is connected; otherwise it optionally shows a title bar, and initWebSet
 * configures the WebView and loads the page through WebViewHandler. The page can call back into
 * the activity through the object registered as "android", using the JavaScript-annotated finish
 * and getStatusHeight. Page titles flow from the chrome client into tv_title. The loading dialog
 * is shown at the first page start only and dismissed at every page finish.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.controller.DeviceHelper;
import com.controller.Log;
import com.controller.StringHandler;
import com.controller.ToastHelper;
import com.controller.WebViewHandler;
import com.melrodor.R;
import com.ev123.util.NetworkHelper;
import com.google.gson.Gson;
import com.wrapper.SimpleWebChromeClient;
import com.wrapper.SimpleWebViewClient;

import java.util.Map;

public class WebActivity extends BlankActivity {

    private TextView tv_title;
    private WebView wv_container;
    private String mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped, so any failure is logged instead of crashing. A failure
        // partway through leaves the activity open with whatever was already set up.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            setContentView(R.layout.activity_web);
            mUri = intent.getStringExtra("uri");
            wv_container = findViewById(R.id.wv_container);
            tv_title = findViewById(R.id.tv_title);
            // Both early exits return before initWebSet, so in these cases the WebView is never
            // configured or loaded.
            if (StringHandler.isEmpty(mUri)) {
                ToastHelper.show("网页错误，请检查后重试！");
                finish();
                return;
            }
            if (!NetworkHelper.hasConnected()) {
                ToastHelper.show("网络错误，请检查后重试！");
                finish();
                return;
            }
            try {
                // The title bar appears only when the "visible" extra is exactly "1", and the
                // divider only when "divider" is exactly "1". Failures here have their own catch,
                // so the page still loads.
                String visible = intent.getStringExtra("visible");
                if (StringHandler.equals("1", visible)) {
                    String title = intent.getStringExtra("title");
                    String divider = intent.getStringExtra("divider");
                    View title_container = findViewById(R.id.title_container);
                    ImageView iv_image = findViewById(R.id.iv_image);
                    View root_container = findViewById(R.id.root_container);
                    View view_line = findViewById(R.id.view_line);
                    view_line.setVisibility(StringHandler.equals("1", divider) ? View.VISIBLE : View.GONE);
                    // The top padding is 85% of the status bar height, truncated to int; for
                    // example, an 80 px status bar gives 68 px.
                    root_container.setPadding(root_container.getPaddingLeft(), (int) (DeviceHelper.getStatusHeight() * 0.85f), root_container.getPaddingRight(), root_container.getPaddingBottom());
                    tv_title.setText(StringHandler.defVal(title));
                    title_container.setVisibility(View.VISIBLE);
                    // Tapping the title bar's image closes the activity.
                    iv_image.setOnClickListener(v -> {
                        try {
                            finish();
                        } catch (Throwable t) {
                            Log.e(t);
                        }
                    });
                }
            } catch (Throwable t) {
                Log.e(t);
            }
            setStatusColor("#00000000");
            initWebSet();
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    private void initWebSet() {
        try {
            WebSettings mSettings = wv_container.getSettings();
            /* 设置图片有数据时能自动加载 */
            mSettings.setBlockNetworkImage(false);
            // With JavaScript enabled, mContext is exposed to page scripts as "android". On API 17
            // and later, only methods marked @JavascriptInterface are callable from the page.
            mSettings.setJavaScriptEnabled(true);
            //向网页暴露 android 接口
            wv_container.addJavascriptInterface(mContext, "android");
            mSettings.setUseWideViewPort(true);
            mSettings.setSupportZoom(false);
            mSettings.setBuiltInZoomControls(false);
            mSettings.setUseWideViewPort(true);
            mSettings.setLoadWithOverviewMode(true);
            mSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, HTTP subresources are refused on HTTPS pages.
                mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            wv_container.setWebChromeClient(new SimpleWebChromeClient(mContext) {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    try {
                        ToastHelper.show(message);
                        result.confirm();
                    } catch (Throwable t) {
                        Log.e(t);
                    }
                    return true;
                }

                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    super.onProgressChanged(webView, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    try {
                        if (tv_title != null) {
                            tv_title.setText(title);
                        }
                    } catch (Throwable t) {
                        Log.e(t);
                    }
                    Log.e(title);
                }
            });
            wv_container.setWebViewClient(new SimpleWebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Any SSL error cancels the request rather than proceeding with it.
                    if (sslErrorHandler != null) {
                        try {
                            sslErrorHandler.cancel();
                        } catch (Throwable t) {
                            Log.e(t);
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    //仅首次加载时显示加载框
                    if (webView.getTag(R.id.wv_container) == null) {
                        webView.setTag(R.id.wv_container, 0);
                        showsDialog();
                    }
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    // Dismisses the dialog on every finished page, which is harmless when it is
                    // not showing.
                    dismissDialog();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload receives errors on API 23 and later; the one below receives
                    // them on older versions. Both only log.
                    super.onReceivedError(view, request, error);
                    Log.e(new Gson().toJson(error));
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.e(errorCode, description, failingUrl);
                }
            });
            // Repeats the emptiness check, since initWebSet itself does not rely on onCreate's
            // early exit.
            if (!StringHandler.isEmpty(mUri)) {
                WebViewHandler.loadUrlAndAddHeader(mUri, wv_container);
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    @JavascriptInterface
    public void finish(String data) {
        try {
            Log.e(data);
            finish();
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    @JavascriptInterface
    public void getStatusHeight(String data) {
        try {
            Log.e(data);
            Map map = WebViewHandler.fromJson(data);
            if (!(map == null || map.isEmpty())) {
                String callback = (String) map.get("callback");
                if (!StringHandler.isEmpty(callback) && wv_container != null) {
                    runOnUiThread(() -> {
                        try {
                            WebViewHandler.invoke(wv_container, callback, DeviceHelper.getStatusHeight());
                        } catch (Throwable t) {
                            Log.e(t);
                        }
                    });
                }
            }

        } catch (Throwable t) {
            Log.e(t);
        }
    }

    /**
     * Always turns on the title bar and divider but sets no title extra, so the title starts as
     * StringHandler.defVal(null). Returns true once startActivityForResult has been called without
     * throwing, and the result comes back to the caller under requestCode.
     */
    public static boolean startActivity(Activity activity, String uri, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("uri", uri).putExtra("visible", "1").putExtra("divider", "1");
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable t) {
            Log.e(t);
        }
        return false;
    }
}
