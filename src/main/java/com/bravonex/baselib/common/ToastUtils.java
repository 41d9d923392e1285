package com.bravonex.baselib.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Short toasts, shown with the application context so a closing screen does not leak.
 */
public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /** Shows the toast only while the referenced context (an activity) is still alive. */
    public static void showIfAlive(WeakReference<Context> ref, CharSequence text) {
        Context context = ref == null ? null : ref.get();
        if (context == null) {
            return;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        show(context, text);
    }
}
