package com.bravonex.baselib.feedback;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravonex.baselib.ServerUrls;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.release.GdprCheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a feedback to the app's server ({base}/v1/feedback) as a multipart form: the feedback
 * fields, the app and device facts, and each screenshot file as image1..image3. The callback runs
 * on the main thread: onSuccess for a 2xx answer, onFailure otherwise.
 */
public class FeedbackSender {
    public static final String PATH = "v1/feedback";
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private static OkHttpClient client;

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void send(FeedbackBuilder.Feedback feedback, final Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(feedback.typeCode))
                .addFormDataPart("subject", feedback.subject)
                .addFormDataPart("content", feedback.content)
                .addFormDataPart("contact", feedback.contact)
                .addFormDataPart("im", feedback.imName)
                .addFormDataPart("version", String.valueOf(FragmentUtils.getVersionCode()))
                .addFormDataPart("device", Build.MANUFACTURER + " " + Build.MODEL)
                .addFormDataPart("os", String.valueOf(Build.VERSION.SDK_INT))
                .addFormDataPart("locale", Locale.getDefault().toString())
                .addFormDataPart("aid", GdprCheckUtils.getAid());
        int index = 0;
        for (String path : feedback.imagePaths) {
            File file = path == null ? null : new File(path);
            if (file != null && file.isFile()) {
                index++;
                body.addFormDataPart("image" + index, file.getName(), RequestBody.create(IMAGE, file));
            }
        }
        Request request = new Request.Builder()
                .url(ServerUrls.getBaseUrl() + PATH)
                .post(body.build())
                .build();
        final Handler main = new Handler(Looper.getMainLooper());
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logException(e);
                deliver(main, callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                deliver(main, callback, ok);
            }
        });
    }

    private static void deliver(Handler main, final Callback callback, final boolean ok) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
