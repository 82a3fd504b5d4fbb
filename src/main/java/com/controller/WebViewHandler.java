package com.controller;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

public class WebViewHandler {

    public static void loadUrlAndAddHeader(String url, WebView webView) {
        webView.loadUrl(url, HeaderHandler.buildHeader());
    }

    public static boolean invoke(WebView webView, String function, Object... params) {
        boolean result = false;
        if (null != webView && !StringHandler.isEmpty(function)) {
            try {
                StringBuilder param = new StringBuilder();
                if (null != params && params.length > 0) {
                    for (Object item : params) {
                        param.append(String.format(
                                item instanceof CharSequence
                                        || item instanceof Character ? "'%s'," : "%s,",
                                item));
                    }
                    int len = param.length();
                    if (len > 0) {
                        param.setLength(len - 1);
                    }
                }
                webView.loadUrl(String.format("javascript:%s(%s);", function, param));
                result = true;
            } catch (Throwable e) {
                Log.e(e);
            }
        }
        return result;
    }

    public static Map<String, Object> fromJson(final String data) {
        Map<String, Object> result = Collections.emptyMap();
        try {
            if (!StringHandler.isEmpty(data)) {
                result = new Gson().fromJson(data, new TypeToken<Map<String, Object>>() {
                }.getType());
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        return result;
    }
}
