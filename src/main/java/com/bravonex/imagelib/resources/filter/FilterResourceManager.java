package com.bravonex.imagelib.resources.filter;

import android.content.Context;

import com.bravonex.baselib.common.TheApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the downloaded filter packs, newest first, saved as JSON in the app's files.
 */
public class FilterResourceManager {
    private static final String DOWNLOADED_FILE = "filter_downloaded.json";
    private static volatile FilterResourceManager instance;

    private final Gson gson = new Gson();
    private LinkedList<FilterGroupInfo> downloaded;

    private FilterResourceManager() {
    }

    public static FilterResourceManager getInstance() {
        if (instance == null) {
            synchronized (FilterResourceManager.class) {
                if (instance == null) {
                    instance = new FilterResourceManager();
                }
            }
        }
        return instance;
    }

    public synchronized List<FilterGroupInfo> getDownloadedList() {
        if (downloaded == null) {
            downloaded = new LinkedList<>();
            List<FilterGroupInfo> saved = readList();
            if (saved != null) {
                downloaded.addAll(saved);
            }
        }
        return downloaded;
    }

    /**
     * Another process changed the downloaded packs (the filter insert / delete broadcast): the
     * list is read from disk again on next use.
     */
    public synchronized void onResourceChanged(android.content.Intent intent) {
        downloaded = null;
    }

    public synchronized boolean isDownloaded(FilterGroupInfo info) {
        return info != null && getDownloadedList().contains(info);
    }

    /** Records a downloaded pack (replacing an older copy of it) and saves the list. */
    public synchronized boolean addResource(FilterGroupInfo info) {
        if (info == null) {
            return false;
        }
        List<FilterGroupInfo> list = getDownloadedList();
        list.remove(info);
        ((LinkedList<FilterGroupInfo>) list).addFirst(info);
        writeList(list);
        return true;
    }

    public synchronized boolean removeResource(FilterGroupInfo info) {
        boolean removed = getDownloadedList().remove(info);
        if (removed) {
            writeList(downloaded);
        }
        return removed;
    }

    private File file() {
        Context context = TheApplication.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), DOWNLOADED_FILE);
    }

    private List<FilterGroupInfo> readList() {
        File f = file();
        if (f == null || !f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] bytes = new byte[(int) f.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return gson.fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8),
                    new TypeToken<List<FilterGroupInfo>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private void writeList(List<FilterGroupInfo> list) {
        File f = file();
        if (f == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(gson.toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }
}
