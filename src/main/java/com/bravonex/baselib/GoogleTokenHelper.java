package com.bravonex.baselib;

import com.bravonex.baselib.common.TheApplication;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google's OAuth token endpoint: trades the sign-in's server auth code for a refresh token, and a
 * refresh token for the access token that the photo library calls carry. The
 * "google.oauth.token_url" setting points it at another server.
 */
public final class GoogleTokenHelper {

    public interface TokenCallback {
        void onTokenReceived(String refreshToken, long tokenExpire);

        void onFailure(Call call, Exception e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private GoogleTokenHelper() {
    }

    static String tokenUrl() {
        return System.getProperty("google.oauth.token_url", "https://oauth2.googleapis.com/token");
    }

    /** Runs on the caller's thread; the callback gets the refresh token and when its access expires (ms). */
    public static void requestToken(String authCode, TokenCallback callback) {
        Call call = post(new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", authCode == null ? "" : authCode)
                .add("client_id", TheApplication.getAppContext().getString(R.string.encoded_client_id)));
        try {
            JSONObject json = execute(call);
            long expire = System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000L;
            callback.onTokenReceived(json.getString("refresh_token"), expire);
        } catch (Exception e) {
            callback.onFailure(call, e);
        }
    }

    /** A fresh access token for the saved refresh token. */
    static String accessToken(String refreshToken) throws Exception {
        return execute(post(new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken == null ? "" : refreshToken)
                .add("client_id", TheApplication.getAppContext().getString(R.string.encoded_client_id))))
                .getString("access_token");
    }

    private static Call post(FormBody.Builder form) {
        return CLIENT.newCall(new Request.Builder().url(tokenUrl()).post(form.build()).build());
    }

    private static JSONObject execute(Call call) throws Exception {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("token endpoint: HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }
}
