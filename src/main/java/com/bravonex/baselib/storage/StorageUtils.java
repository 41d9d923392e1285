package com.bravonex.baselib.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;

import java.io.File;

/**
 * Where the app keeps downloaded materials, and storage facts for feedback mails.
 */
public class StorageUtils {
    private static final String ROOT_DIR_NAME = "PhotoGrid";

    /** The app's material root: external app storage when mounted, else internal files. */
    public static String getRootPath() {
        Context context = TheApplication.getAppContext();
        File dir = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalFilesDir(null);
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir = new File(dir, ROOT_DIR_NAME);
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
        }
        return dir.getAbsolutePath();
    }

    /** Where grid templates are unpacked, one folder per template (ends with a separator). */
    public static String getGridTemplateDir() {
        return getRootPath() + "/.gridtemplate/";
    }

    /** A file name made from a product id (its last segment, unsafe characters replaced). */
    public static String getFileName(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return "";
        }
        String name = productId.substring(productId.lastIndexOf('.') + 1);
        return name.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }

    /** Free / total space of the data partition, e.g. "1.2 GB / 32.0 GB"; "" if unknown. */
    public static String getAvailableStorage(Context context) {
        try {
            File path = context != null ? context.getFilesDir() : Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            return formatSize(stat.getAvailableBytes()) + " / " + formatSize(stat.getTotalBytes());
        } catch (Exception e) {
            return "";
        }
    }

    private static String formatSize(long bytes) {
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        if (gb >= 1) {
            return String.format(java.util.Locale.US, "%.1f GB", gb);
        }
        return String.format(java.util.Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** Whether the Gmail app is installed and can take a mail intent. */
    public static boolean isGmailAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.setPackage("com.google.android.gm");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Where slideshow templates copy their pictures (ends with a separator). */
    public static String getTemplateCacheDir() {
        return getRootPath() + "/.slideshowtemplate/";
    }

    /** Where downloaded music tracks are kept (ends with a separator). */
    public static String getMusicDir() {
        return getRootPath() + "/music/";
    }

    /** The whole stream as text in the charset; the caller closes the stream. */
    public static String readString(java.io.InputStream in, String charset) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString(charset);
    }
}
