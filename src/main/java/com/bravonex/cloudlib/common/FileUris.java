package com.bravonex.cloudlib.common;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bravonex.baselib.common.TheApplication;

import java.io.File;

/**
 * content:// Uris for files the app hands to other apps (share targets, viewers), served by the
 * app's FileProvider ("<package>.fileprovider", paths in res/xml/share_file_paths.xml).
 */
public class FileUris {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Returns null for a null file. A file outside the provider's paths falls back to a file://
     * Uri.
     */
    public static Uri fromFile(File file) {
        if (file == null) {
            return null;
        }
        Context context = TheApplication.getAppContext();
        try {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }
}
