/*
 * Holds the checks and helpers shared by font tasks: it resolves the font directory once, tests
 * free space, directory writability and network state, and posts results to a Handler. Subclasses
 * run these checks in their background work and report each outcome with postMessage, so the UI
 * thread receives it as a Message.
 */
package com.bravonex.app.release.font;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.bravonex.app.release.FontManager;
import com.bravonex.baselib.common.CustomAsyncTask;
import com.bravonex.baselib.common.TheApplication;

import java.io.File;
import java.lang.reflect.Method;

public abstract class BaseDownloadTask<Params, Result>
        extends CustomAsyncTask<Params, Integer, Result> {

    /**
     * Computed once, when the class is first initialized, from FontManager using the application
     * context; every task and FontViewHolder share this path.
     */
    public static final String fontDir =
            FontManager.getInstance(TheApplication.getAppContext().getApplicationContext()).getFontDir();

    public void cancelTask() {
        cancel(true);
    }

    public boolean hasEnoughSpace() {
        File dir = new File(fontDir);
        long spaceSize = getUsableSpace(dir);

        // More than 15 MB free
        return spaceSize > 15L * 1024 * 1024;
    }

    @SuppressWarnings("deprecation")
    public static long getUsableSpace(File path) {
        // On API 9 and later, File.getUsableSpace is called through reflection; if that call
        // fails, 0 is returned at once with no fallback to StatFs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Method m = File.class.getMethod("getUsableSpace");
                if (m != null)
                    return (Long) m.invoke(path);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        try {
            final StatFs stats = new StatFs(path.getPath());
            // The block count is widened to long before multiplying so large volumes do not
            // overflow int; e.g. 4096-byte blocks × 1,000,000 free blocks gives 4,096,000,000
            // bytes.
            return stats.getBlockSize() * (long) stats.getAvailableBlocks();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public boolean isOnline() {
        return com.bravonex.baselib.network.NetworkUtils.isNetworkAvailable();
    }

    /**
     * The mkdirs result is not checked, so canWrite alone decides the answer.
     */
    public boolean isDirWritable() {
        File fontDirFile = new File(fontDir);
        if (!fontDirFile.exists()) {
            fontDirFile.mkdirs();
        }
        return fontDirFile.canWrite();
    }

    /**
     * A null handler makes this a no-op.
     */
    public void postMessage(Handler handler, int what, Object payload) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = payload;
            handler.sendMessage(message);
        }
    }
}
