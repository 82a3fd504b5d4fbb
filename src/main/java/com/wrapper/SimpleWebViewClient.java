/*
 * Routes WebView navigation so links not starting with "http" are parsed into Intents and handed
 * to an app that can handle them, while http(s) links and links no activity resolves stay in the
 * WebView; page start and finish are only logged. Two static helpers move cookies between a
 * caller's map and the shared CookieManager: saveCookie replaces every stored cookie with the
 * map's entries under one domain and path, and updateCookie reads a URL's cookies back into the
 * map. Both return the map they were given and log failures instead of throwing.
 */
package com.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.controller.Log;
import com.controller.StringHandler;

import java.util.Iterator;
import java.util.Map;

public class SimpleWebViewClient extends WebViewClient {

    /**
     * Only the prefix is compared, so both http and https links match.
     */
    protected final String PREFIX_HTTP = "http";
    protected final String PREFIX_INTENT = "intent://";
    protected final String PREFIX_ANDROID_APP = "android-app://";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e(StringHandler.format("URL -> %s", url));
        String safeUrl = StringHandler.defVal(url);
        if (!safeUrl.startsWith(PREFIX_HTTP)) {
            try {
                // The cast needs the WebView to have an Activity context; otherwise the
                // ClassCastException is logged and the WebView loads the URL itself.
                Activity context = (Activity) view.getContext();
                // With URI_INTENT_SCHEME, a string not starting with "intent:" (such as mailto:)
                // becomes a plain ACTION_VIEW intent on that URI.
                Intent intent = Intent.parseUri(safeUrl, buildFlags(safeUrl));

                // Launches only when some activity can handle the intent; otherwise control falls
                // through to the default handling.
                if (context.getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

                    // 浏览器
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // && binds tighter than ||, so the component is kept only for an android-app
                    // link naming another package; intent: links and android-app links into this
                    // app lose any explicit target.
                    if (!safeUrl.startsWith(PREFIX_ANDROID_APP) || intent.getComponent() != null
                            && context.getPackageName().equals(intent.getComponent().getPackageName())) {
                        // 清除指定的组件（android-app 链接只保留其他应用的组件）
                        intent.setComponent(null);
                    }

                    // With the selector removed, the launch resolves on the intent's own action,
                    // data and categories.
                    intent.setSelector(null);
                    // Request code -1 asks for no result; true is returned whether or not an
                    // activity started, so the WebView never loads this URL.
                    context.startActivityIfNeeded(intent, -1);
                    return true;
                }
            } catch (Throwable throwable) {
                Log.e(throwable.toString());
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e(StringHandler.format("URL -> %s", url));
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.e(StringHandler.format("URL -> %s", url));
    }

    private int buildFlags(String url) {
        String safeUrl = StringHandler.trim(url);
        int flags;
        if (!StringHandler.isEmpty(safeUrl)) {
            if (safeUrl.startsWith(PREFIX_ANDROID_APP) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                flags = Intent.URI_ANDROID_APP_SCHEME;
            } else {
                flags = Intent.URI_INTENT_SCHEME;
            }
        } else {
            flags = -1;
        }
        return flags;
    }

    /**
     * Does nothing unless the map and WebView are non-null and url, domain and path are non-empty;
     * an empty map leaves stored cookies untouched.
     */
    public static Map<String, String> saveCookie(Map<String, String> cookies, String url, WebView webView, String domain, String path) {
        try {
            if (cookies != null && webView != null &&
                    !StringHandler.isEmpty(url) &&
                    !StringHandler.isEmpty(domain) &&
                    !StringHandler.isEmpty(path)) {
                // Creating the sync manager here lets the pre-Lollipop branch below call
                // CookieSyncManager.getInstance().
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                try {
                    cookieManager.setAcceptCookie(true);
                    CookieManager.setAcceptFileSchemeCookies(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.setAcceptThirdPartyCookies(webView, true);
                    }
                } catch (Throwable throwable) {
                    Log.e(throwable.toString());
                }

                if (!cookies.isEmpty()) {
                    try {
                        // 清除会话cookie
                        cookieManager.removeSessionCookie();
                        // 清除所有cookie
                        cookieManager.removeAllCookie();
                    } catch (Throwable throwable) {
                        Log.e(throwable.toString());
                    }

                    Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            Map.Entry<String, String> entry = iterator.next();
                            // For example token=abc with domain ".site.test" and path "/" gives
                            // "token=abc;Domain=.site.test;Path=/"; a failing entry is logged and
                            // only that entry is skipped.
                            String cookie = StringHandler.format("%s=%s;Domain=%s;Path=%s", entry.getKey(), entry.getValue(), domain, path);
                            cookieManager.setCookie(url, cookie);
                        } catch (Throwable throwable) {
                            Log.e(throwable.toString());
                        }
                    }

                    // Writes the new cookies to storage, using flush on Lollipop and later and the
                    // sync manager before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.e(throwable.toString());
        }
        return cookies;
    }

    /**
     * Merges the URL's stored cookies into the map, overwriting equal keys and keeping keys the
     * store lacks.
     */
    public static Map<String, String> updateCookie(Map<String, String> cookies, String url) {
        try {
            if (cookies != null && !StringHandler.isEmpty(url)) {
                String cookie = CookieManager.getInstance().getCookie(url);
                if (!StringHandler.isEmpty(cookie)) {
                    // For "a=1; b=x=y" this yields a→1 and b→"x=y", since only the first '='
                    // splits; a pair without '=' gives index -1, so substring throws, and that
                    // pair is logged and skipped.
                    for (String pair : cookie.split("; ")) {
                        try {
                            pair = StringHandler.trim(pair);
                            if (!StringHandler.isEmpty(pair)) {
                                int keyIndex = pair.indexOf("=");
                                String key = pair.substring(0, keyIndex);
                                String value = pair.substring(keyIndex + 1);
                                cookies.put(key, value);
                            }
                        } catch (Throwable throwable) {
                            Log.e(throwable.toString());
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.e(throwable.toString());
        }
        return cookies;
    }
}
