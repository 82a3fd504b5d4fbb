/* Stand-in for OkGo (not served by a registry): request callbacks, all run on the main thread
 * except convertResponse, which runs on the request's background thread. */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.net.HttpURLConnection;

@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.e("OkGo", "request failed, code " + response.code(), response.getException());
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Turns the (2xx) answer into the body; background thread. */
    public abstract T convertResponse(HttpURLConnection connection) throws Throwable;
}
