/*
 * Lists albums with one authorised GET per call, sending a bearer token built from the stored
 * cloud token. A non-2xx answer becomes an ApiException whose StatusCode keeps the raw HTTP code.
 * A 2xx body is turned into Album objects. The account set through setAccount appears only in
 * error messages.
 */
package com.bravonex.baselib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravonex.cloudlib.common.CloudPrefs;
import com.google.api.gax.rpc.ApiExceptionFactory;
import com.google.api.gax.rpc.StatusCode;
import com.google.photos.types.proto.Album;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The signed-in account's photo library (albums) over the library service's REST API. Failed
 * calls throw the service's ApiException with the status code of the answer. The
 * "google.photos.base_url" setting points it at another server.
 */
public class GooglePhotoClient {
    /**
     * One shared instance, so the account set on it is seen by every caller.
     */
    private static final GooglePhotoClient INSTANCE = new GooglePhotoClient();

    private final OkHttpClient client = new OkHttpClient();
    private String account;

    public static GooglePhotoClient getInstance() {
        return INSTANCE;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The system property is read on each call, so changing it takes effect on the next request.
     */
    static String baseUrl() {
        return System.getProperty("google.photos.base_url", "https://photoslibrary.googleapis.com");
    }

    public List<Album> getAlbums(int pageSize) throws Exception {
        Request request = new Request.Builder()
                .url(baseUrl() + "/v1/albums?pageSize=" + pageSize)
                .header("Authorization", "Bearer " + GoogleTokenHelper.accessToken(CloudPrefs.getToken()))
                .build();
        // try-with-resources closes the response on both the success and the error path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw ApiExceptionFactory.createException("albums of " + account + ": HTTP " + response.code(),
                        null, statusCode(response.code()), false);
            }
            // With no "albums" key, items is null and the loop adds nothing, so an empty library
            // gives an empty list.
            JSONArray items = new JSONObject(response.body().string()).optJSONArray("albums");
            List<Album> albums = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // With org.json's opt getters, a missing id or title gives an empty string, a
                // missing count gives 0 and a missing cover gives null.
                albums.add(new Album(item.optString("id"), item.optString("title"),
                        item.optLong("mediaItemsCount"), item.optString("coverPhotoBaseUrl", null)));
            }
            return albums;
        }
    }

    /**
     * Takes the first Code in enum order whose HTTP status equals the answer's; an HTTP code that
     * no Code uses, such as 418, gives UNKNOWN. The transport code keeps the raw number.
     */
    private static StatusCode statusCode(int httpCode) {
        StatusCode.Code found = StatusCode.Code.UNKNOWN;
        for (StatusCode.Code code : StatusCode.Code.values()) {
            if (code.getHttpStatusCode() == httpCode) {
                found = code;
                break;
            }
        }
        final StatusCode.Code code = found;
        return new StatusCode() {
            @Override
            public Code getCode() {
                return code;
            }

            @Override
            public Object getTransportCode() {
                return httpCode;
            }
        };
    }

    /**
     * Not cancelable, so the dialog closes only through OK, which calls the listener.
     */
    public void showErrorDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.cloud_albums_load_failed)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }
}
