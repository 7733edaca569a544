/*
 * Retries a request once after a 401, using a fresh access token. intercept passes every other
 * status through untouched. refreshToken is static and synchronized, so concurrent 401s refresh
 * one at a time, and later ones reuse the token the first stored in user properties.
 */
package com.pritalio.io.web;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.web.WebConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 访问令牌过期(401)时用刷新令牌换取新令牌，保存到 user.properties 后重试一次
 */
public class RefreshTokenInterceptor implements Interceptor {
    /**
     * A plain client with no interceptors, so a 401 on the refresh call cannot re-enter this
     * interceptor.
     */
    private static final OkHttpClient refreshClient = new OkHttpClient();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() != 401) {
            return response;
        }
        String used = request.header("Authorization");
        // The header value without "Bearer " is compared with the stored token to tell whether
        // another request already refreshed it.
        String token = refreshToken(used == null ? "" : used.replace("Bearer ", ""));
        if (token == null) {
            // With no new token, the 401 is returned still open, so the caller can read its body.
            return response;
        }
        // The failed response is closed before proceed is called again on the same chain.
        response.close();
        // The retry's result is returned as is, so a second 401 is not refreshed again.
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
    }

    /** 返回新的访问令牌；其它请求已刷新过时直接用已保存的令牌，失败返回 null */
    private static synchronized String refreshToken(String usedToken) throws IOException {
        String accessToken = PropertyHelper.getUserProperty("AccessToken");
        // For example, if this request sent token A and another thread already stored B, B is
        // returned without calling the server.
        if (!accessToken.isEmpty() && !accessToken.equals(usedToken)) {
            return accessToken;
        }
        String refreshToken = PropertyHelper.getUserProperty("RefreshToken");
        if (refreshToken.isEmpty()) {
            return null;
        }
        HttpUrl url = HttpUrl.get(WebConstants.getServiceURL("/api/Account/refreshToken")).newBuilder()
                .addQueryParameter("refresh_token", refreshToken).build();
        Response response = refreshClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (response.code() != 200) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (!json.getBoolean("success")) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            PropertyHelper.setUserProperty("AccessToken", data.getString("access_token"));
            // Both tokens are replaced, so the old refresh token is not sent again.
            PropertyHelper.setUserProperty("RefreshToken", data.getString("refresh_token"));
            return data.getString("access_token");
        } catch (JSONException e) {
            return null;
        } finally {
            response.close();
        }
    }
}
