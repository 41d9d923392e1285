/*
 * load wraps a blocking HTTP call in an Observable, and the call runs on each subscription, on
 * whatever scheduler the subscriber picks. request builds the URL from the server base and runs
 * the call on one lazily built client shared by every instance. It then checks the HTTP status and
 * the JSON envelope and maps the data object to PromotionData.
 */
package com.bravonex.app.material.promotion.request;

import com.bravonex.app.material.promotion.data.PromotionData;
import com.bravonex.baselib.ServerUrls;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads one promotion from the store server: GET v1/promotion?id=<promote id>, answered
 * {"code": 0, "data": {...}}. Any other code, or a failed request, ends the stream with an error.
 */
public class PromotionRequest {
    /**
     * Built on first use under the class lock and then reused, so every load shares one client
     * with 15-second connect and read timeouts.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public Observable<PromotionData> load(final int promoteId) {
        // fromCallable defers request until subscription, and an exception thrown there reaches
        // the subscriber as onError.
        return Observable.fromCallable(new Callable<PromotionData>() {
            @Override
            public PromotionData call() throws Exception {
                return request(promoteId);
            }
        });
    }

    private PromotionData request(int promoteId) throws IOException {
        // parse gives null for a malformed URL; the base must end with a slash for "v1/promotion"
        // to join as a path.
        HttpUrl base = HttpUrl.parse(ServerUrls.getBaseUrl() + "v1/promotion");
        if (base == null) {
            throw new IOException("bad promotion url");
        }
        HttpUrl url = base.newBuilder().addQueryParameter("id", String.valueOf(promoteId)).build();
        // try-with-resources closes the response and its body on every path, the thrown errors
        // included.
        try (Response response = client().newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("promotion request failed: " + response.code());
            }
            JsonObject json = new JsonParser().parse(body.string()).getAsJsonObject();
            // Example: {"code": 3} and {"code": 0} without a data key both fail here; only code 0
            // with data passes.
            if (!json.has("code") || json.get("code").getAsInt() != 0 || !json.has("data")) {
                throw new IOException("promotion answered with an error");
            }
            PromotionData data = new Gson().fromJson(json.get("data"), PromotionData.class);
            if (data == null) {
                throw new IOException("empty promotion");
            }
            return data;
        }
    }
}
