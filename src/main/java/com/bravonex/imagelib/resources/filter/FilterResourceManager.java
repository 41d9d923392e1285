/*
 * Keeps one process-wide record of downloaded filter packs, cached in memory after the first read
 * of its JSON file, plus a store list read from or written to its own file on every call. All
 * public methods lock the single instance, so the cache and its file change together. Setting the
 * cache to null makes the next getDownloadedList reload from disk, which is how a failed save or
 * another process's change is undone.
 */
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
 * Keeps the downloaded filter packs, newest first, saved as JSON in the app's files, and the store
 * list last fetched (saved the same way).
 */
public class FilterResourceManager {
    private static final String DOWNLOADED_FILE = "filter_downloaded.json";
    private static final String STORE_LIST_FILE = "filter_store_list.json";
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile FilterResourceManager instance;

    private final Gson gson = new Gson();
    /**
     * null means not read yet or stale; once loaded, every caller gets this same list object.
     */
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
            // A missing, unreadable or malformed file gives null here, which leaves the list
            // empty.
            List<FilterGroupInfo> saved = readList(DOWNLOADED_FILE);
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
        // Removing an equal entry first keeps a single copy, and addFirst keeps the list newest
        // first; the cast holds because getDownloadedList returns this LinkedList field.
        list.remove(info);
        ((LinkedList<FilterGroupInfo>) list).addFirst(info);
        if (!saveList(DOWNLOADED_FILE, list)) {
            // Memory already holds the change, so the cache is dropped and the next read falls
            // back to what is on disk.
            downloaded = null;
            return false;
        }
        return true;
    }

    public synchronized boolean removeResource(FilterGroupInfo info) {
        boolean removed = getDownloadedList().remove(info);
        if (removed && !saveList(DOWNLOADED_FILE, downloaded)) {
            downloaded = null;
            return false;
        }
        return removed;
    }

    /** The store's filter packs last fetched, or null when none is kept. */
    public synchronized List<FilterGroupInfo> getStoreList() {
        return readList(STORE_LIST_FILE);
    }

    /** Stores the store's list of packs for later loads. */
    public synchronized void saveStoreList(List<FilterGroupInfo> list) {
        writeList(STORE_LIST_FILE, list);
    }

    private File file(String name) {
        Context context = TheApplication.getAppContext();
        // Without an application context there is no file, so reads return null and saves return
        // false.
        return context == null ? null : new File(context.getFilesDir(), name);
    }

    private List<FilterGroupInfo> readList(String name) {
        File f = file(name);
        if (f == null || !f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file length; the loop repeats because read may return
            // fewer bytes, and it stops early at end of stream.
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

    private void writeList(String name, List<FilterGroupInfo> list) {
        // The save's outcome is dropped, so saveStoreList cannot report a failed write.
        saveList(name, list);
    }

    private boolean saveList(String name, List<FilterGroupInfo> list) {
        File f = file(name);
        if (f == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(gson.toJson(list).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
