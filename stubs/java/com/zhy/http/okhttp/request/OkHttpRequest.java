// Replaces OkHttpRequest of okhttputils (com.zhy:okhttputils, served by no registry): makes the okhttp3 Request.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequest {
    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final String method;
    private final RequestBody requestBody;

    public OkHttpRequest(String url, Object tag, Map<String, String> headers, String method, RequestBody requestBody) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.method = method;
        this.requestBody = requestBody;
    }

    public Request generateRequest(Callback callback) {
        return new Request.Builder().url(url).tag(tag).headers(Headers.of(headers))
                .method(method, requestBody).build();
    }
}
