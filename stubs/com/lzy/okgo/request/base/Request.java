/* Stand-in for OkGo (not served by a registry): common request part; runs the call on a
 * background thread and hands every callback to the main thread. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "okgo-request");
        t.setDaemon(true);
        return t;
    });

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** Opens the connection, writes the request and returns it unread. */
    protected abstract HttpURLConnection connect() throws IOException;

    protected HttpURLConnection open(String fullUrl, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        return conn;
    }

    protected String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    public void execute(AbsCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(callback, main);
        } else {
            main.post(() -> start(callback, main));
        }
    }

    private void start(AbsCallback<T> callback, Handler main) {
        callback.onStart(this);
        POOL.execute(() -> call(callback, main));
    }

    private void call(AbsCallback<T> callback, Handler main) {
        HttpURLConnection conn = null;
        int code = -1;
        try {
            conn = connect();
            code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + conn.getURL());
            }
            Response<T> ok = new Response<>(callback.convertResponse(conn), code, null);
            main.post(() -> {
                try {
                    callback.onSuccess(ok);
                } finally {
                    callback.onFinish();
                }
            });
        } catch (Throwable t) {
            Response<T> bad = new Response<>(null, code, t);
            main.post(() -> {
                try {
                    callback.onError(bad);
                } finally {
                    callback.onFinish();
                }
            });
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
