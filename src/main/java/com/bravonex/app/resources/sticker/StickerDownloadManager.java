/*
 * Tracks sticker packs stored on disk and fetches the remote sticker catalog, as the sticker form
 * of ResourceManager. A lazily created singleton serves the base class hooks by casting each
 * BaseResourcesInfo to StickerInfo. The downloaded list is read once from a JSON file; if that
 * file cannot be parsed, it is rebuilt from the bundled asset catalog. requestStickerList fetches
 * the catalog through requestList and runs processStickerList to update the cached decoration list
 * and red-dot flag, then hands the stickers to the caller. A separate static set of unlocked
 * sticker ids is held in memory and mirrored to its own file.
 */
package com.bravonex.app.resources.sticker;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.app.release.retouch.DecoRedDotEvent;
import com.bravonex.app.release.retouch.StickerDecoList;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.common.ProcessUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.io.FileUtils;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourceCallback;
import com.bravonex.baselib.resources.ResourceManager;
import com.bravonex.baselib.resources.ResourceRequest;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.request.SnsRequest;

import com.bravonex.baselib.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerDownloadManager extends ResourceManager {

    private static StickerDownloadManager instance = null;

    /**
     * Unlocked sticker ids shared across the process; filled lazily from the unlock file by
     * getUnlockedIds and rewritten in full by unlockSticker.
     */
    private static HashSet<String> unlockedIds = new HashSet<String>();

    private boolean checked = false;

    /**
     * Set while processStickerList runs, so a call arriving meanwhile returns without doing any
     * work.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);

    @Override
    protected String getResourceType() {
        return "sticker";
    }

    @Override
    public boolean removeDownloaded(BaseResourcesInfo item) {
        return removeSticker((StickerInfo)item);
    }

    @Override
    public boolean checkResourceArchive(BaseResourcesInfo item, boolean addedDownloadList) {
        return checkArchive((StickerInfo)item, addedDownloadList);
    }

    @Override
    public boolean addDownloaded(BaseResourcesInfo item) {
        return addSticker((StickerInfo)item);
    }

    @Override
    protected String getArchivePath(BaseResourcesInfo item) {
        return resolveArchivePath((StickerInfo)item);
    }

    private StickerDownloadManager() {
        super("sticker_downloaded_list_file");
    }

    /**
     * Creates the instance on first use, rechecking inside the class lock so two threads racing on
     * the first call do not each build one.
     */
    public static StickerDownloadManager getInstance() {
        if (instance == null) {
            synchronized (StickerDownloadManager.class) {
                if (instance == null) {
                    instance = new StickerDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the static reference, so the next getInstance call constructs a new manager instead
     * of returning this one.
     */
    public void resetInstance() {
        instance = null;
    }

    @Override
    public LinkedList<StickerInfo> loadDownloadedList() {
        // With no downloaded-list file there is nothing to read, so null is returned and nothing
        // is cached.
        if (getDownloadedListFile() == null) {
            return null;
        }

        // Checked again inside the lock so that only one thread reads and parses the file; later
        // calls return the cached list directly.
        if (downloadedList == null) {
            synchronized (this) {
                if (downloadedList == null) {

                    String jsonString = FileUtils.readString(getDownloadedListFile(), "UTF-8");

                    // An empty or unreadable file returns null without caching anything, so the
                    // next call tries the read again.
                    if (TextUtils.isEmpty(jsonString)) {
                        return null;
                    }
                    LinkedList<StickerInfo> list = null;

                    try {
                        list = new Gson().fromJson(jsonString, new TypeToken<LinkedList<StickerInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        android.util.Log.e("StickerResourceManager", "cannot parse download file from JSON!!! Try to re-construct the file...");
                        // The rebuilt list is only written to disk and list stays null here, so
                        // this call returns null and the next call reads the rebuilt file.
                        rebuildDownloadFile();
                    }

                    if (list != null) {
                        StickerInfo bi = null;
                        downloadedList = new LinkedList<StickerInfo>();
                        Logger.log(list.size() + "");

                        for (int i = 0; i < list.size(); i++) {
                            bi = list.get(i);

                            // Passing false checks only that the sticker's folder exists, not each
                            // archive file; entries without a folder are left out of the cache but
                            // stay in the file.
                            if (StickerUtils.isStickerValid(bi, false)) {
                                downloadedList.add(bi);
                            }
                        }
                    }
                }
            }
        }

        return downloadedList;
    }

    public boolean addSticker(StickerInfo bi) {
        return super.addDownloaded(bi);
    }

    public boolean removeSticker(StickerInfo bi) {
        return super.removeDownloaded(bi);
    }

    /**
     * Keeps each catalog sticker whose archive directory holds all its expected files (state 2),
     * then overwrites the downloaded-list file with them. A missing asset or a JSON parse error
     * writes nothing, and the in-memory downloadedList is not touched either way.
     */
    @Override
    public void rebuildDownloadFile() {
        String jsonString = ResourceUtils.loadAssetJson(getResourceType());

        if (jsonString != null) {
            StickerList all = new StickerList();
            try {
                all.parseJson(new JSONObject(jsonString), false, true, 1);
                StickerList downloaded = new StickerList();

                for (StickerInfo info : all) {
                    // The contains test, which relies on StickerInfo equality, keeps a sticker
                    // listed twice in the catalog from being written twice.
                    if (StickerUtils.checkArchiveState(info.versionCode,
                            ResourcePathHelper.getArchivePath(info), info.archivesContent) == 2
                            && !downloaded.contains(info)) {
                        downloaded.add(info);
                    }
                }

                String json = new Gson().toJson(downloaded);
                Logger.log("" + downloaded.size());
                FileUtils.writeString(json, getDownloadedListFile(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unlockSticker(String stickerId) {
        // The whole set is serialized and overwrites the unlock file on every call, so the file
        // mirrors the in-memory set as it stands at that moment.
        unlockedIds.add(stickerId);

        String json = new Gson().toJson(unlockedIds);
        FileUtils.writeString(json, TheApplication.getApplication().getFileStreamPath("sticker_unlock_file"), "UTF-8");
    }

    public static HashSet<String> getUnlockedIds() {
        // The file is read only while the set is empty, so an empty set triggers a read on every
        // call; JSON that parses to null is replaced by a fresh empty set.
        if (unlockedIds.isEmpty()) {
            File unlockedFile = TheApplication.getApplication().getFileStreamPath("sticker_unlock_file");
            String temp = null;
            if (unlockedFile != null && (temp = FileUtils.readString(unlockedFile, "utf-8")) != null) {
                unlockedIds = new Gson().fromJson(temp, new TypeToken<HashSet<String>>() {}.getType());
            }

            if (unlockedIds == null) {
                unlockedIds = new HashSet<String>();
            }
        }
        return unlockedIds;
    }

    @Override
    public File getInfoFile(int type) {
        return StickerUtils.getInfoFile(type);
    }

    @Override
    protected String getCheckCycleKey() {
        return "sticker_check_cycle";
    }

    @Override
    protected String getUrlFormat() {
        return StickerUtils.urlTemplate;
    }

    protected String resolveArchivePath(StickerInfo item) {
        return ResourcePathHelper.getArchivePath(item);
    }

    public boolean checkArchive(StickerInfo bi, boolean addCount) {
        // Stores the computed state on the sticker as well as returning whether it is 2, the value
        // checkArchiveState gives when the directory holds every expected file.
        bi.archieveState = StickerUtils.checkArchiveState(bi.versionCode, resolveArchivePath(bi), bi.archivesContent);
        return bi.archieveState == 2;
    }

    /**
     * Wraps the caller's callback. On success, the catalog is first processed for the decoration
     * list, and then the caller receives data.stickers, or an empty StickerList when data is null.
     * Failure and cancel are forwarded unchanged, and a null callback is allowed.
     */
    @Override
    public void requestStickerList(int type, int versionCode, int state,
                                   boolean needsSign, Class clz, final ResourceCallback call) {

        requestList(versionCode, needsSign, StickerData.class,
                new ResourceCallback<StickerData>() {
                    @Override
                    public void onSuccess(StickerData data) {
                        processStickerList(data);

                        if (call != null) {
                            call.onSuccess(data == null ? new StickerList() : data.stickers);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        if (call != null) {
                            call.onFailure(code, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (call != null) {
                            call.onCancel();
                        }
                    }

                });
    }

    public void requestList(final int versionCode, boolean needSign,
                            Class<StickerData> clz, final ResourceCallback<StickerData> call) {
        ResourceRequest<StickerData> request = new ResourceRequest<StickerData>(clz);
        // The five arguments fill the template's slots in order: the integer 0, country, locale,
        // app version name and Android release string.
        String url = String.format(getUrlFormat(),
                0,
                FragmentUtils.getCountry(),
                FragmentUtils.getLocale(),
                FragmentUtils.getVersionName(TheApplication.getAppContext()),
                Build.VERSION.RELEASE);
        // Info type 1 is used without signing and 2 with it, and the same number picks the info
        // file; for example, needSign true uses "sticker_info2".
        int infoType = 1;
        if (needSign) {
            infoType = 2;
        }
        request.setCallback(call)
                .setInfoFile(getInfoFile(infoType))
                .setResourceType(getResourceType())
                .setCheckCycleKey(getCheckCycleKey())
                .setInfoType(infoType)
                .request(url, versionCode);
    }

    /**
     * Records a finished download: sets state 2 and the archive path, adds the sticker to the
     * singleton's downloaded list, then broadcasts ACTION_STICKER_DOWNLOADED with the package name
     * and the sending process name. A null sticker is ignored, and no broadcast is sent for it.
     */
    public static void markDownloaded(StickerInfo bi, String path) {
        if (bi == null) {
            return;
        }
        bi.archieveState = 2;
        bi.archivesPath = path;
        StickerDownloadManager.getInstance().addSticker(bi);
        // notify UI by broadcast
        Intent intent = new Intent("ACTION_STICKER_DOWNLOADED");
        intent.putExtra("ACTION_STICKER_DOWNLOADED", bi.packageName);
        intent.putExtra("EXTRA_PROC_NAME", ProcessUtils.getCurrentProcessName());
        TheApplication.getAppContext().sendBroadcast(intent);
    }

    public boolean isChecked() {
        return checked;
    }

    public void markChecked() {
        checked = true;
    }

    public void processStickerList(StickerData data) {
        if (checking.get()) {
            return;
        }

        checking.set(true);

        // Both stickers and tags must be non-empty. checking is cleared before this return because
        // a flag left set would make every later call return early.
        if (data == null || data.stickers.size() <= 0 || data.tags.size() <= 0) {
            checking.set(false);
            return;
        }

        long t0 = System.currentTimeMillis();
        // 获取当前列表里全部的sticker，并建立ID和StickerInfo类的映射
        // get all the sticker,and mapping ID and StickerInfo class
        SparseArray<StickerInfo> map = new SparseArray<StickerInfo>();
        for (StickerInfo s : data.stickers) {
            // Stickers are keyed by the hash of their package name, so tag package names can be
            // looked up by the same hash. A later sticker with the same hash replaces the earlier one.
            map.put(s.packageName.hashCode(), s);
        }

        // the last tag with id 3 is used
        StickerTagInfo decoTag = null;
        for (StickerTagInfo tag : data.tags) {
            if (3 == tag.id) {
                decoTag = tag;
            }
        }

        // Without a tag of id 3, the cached decoration list is left as it was.
        if (decoTag != null) {
            // 构建list
            // build list
            ArrayList<StickerInfo> list = new ArrayList<StickerInfo>();
            // Keeps the tag's package order and skips names absent from the catalog; for example,
            // packages [a, b, c] with only a and c in the catalog give [a, c].
            for (String pkgName : decoTag.packages) {
                StickerInfo info = map.get(pkgName.hashCode());
                if (info != null) {
                    list.add(info);
                }
            }

            StickerDecoList la = new StickerDecoList(list, decoTag.packages);

            SnsRequest<StickerDecoList> ct_request = new SnsRequest<StickerDecoList>(StickerDecoList.class);
            StickerDecoList la_cache = ct_request.load();
            // Only sizes are compared. A cached list of 4 and a new list of 5 raise the red dot,
            // while two lists of 5 holding different stickers do not, and an empty new list never
            // does.
            if (la.stickers.size() > 0 && (la_cache == null || la_cache.stickers == null || la_cache.stickers.size() != la.stickers.size())) {
                Logger.log("[Decoration] sticker list deco set red dot");
                // list differs from the cached one: show the red dot
                AppPreferences.getInstance().setSkinStickerTabShowRedDot(true);
                EventBus.getDefault().post(new DecoRedDotEvent());
            }
            // Saved whether or not the dot was raised, so the next comparison is made against this
            // catalog.
            ct_request.save(la);
        }

        long t1 = System.currentTimeMillis();
        // Cleared here so the next catalog can be processed.
        checking.set(false);
    }
}
