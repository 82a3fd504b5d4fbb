/* Stand-in for OkGo (not served by a registry): GET request, params sent as the query. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected HttpURLConnection connect() throws IOException {
        String query = encodedParams();
        String full = url;
        if (!query.isEmpty()) {
            if (!url.contains("?")) {
                full = url + "?" + query;
            } else if (url.endsWith("?") || url.endsWith("&")) {
                full = url + query;
            } else {
                full = url + "&" + query;
            }
        }
        HttpURLConnection conn = open(full, "GET");
        conn.connect();
        return conn;
    }
}
