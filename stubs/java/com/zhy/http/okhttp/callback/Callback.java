// Replaces Callback of okhttputils (com.zhy:okhttputils, served by no registry), with the callers' two-argument signatures.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public void inProgress(float progress, long total) {
    }

    /** Runs on the background thread of the call. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Call call, T response);
}
