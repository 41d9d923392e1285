/*
 * Builds the sticker lists shown to the user and checks sticker files on disk. getStickerList
 * merges a fixed free-crop entry, the downloaded stickers from StickerDownloadManager and the
 * built-in packs inherited from StickerDefaults. filterLockedStickers picks locked stickers to
 * promote and saves the remaining not-downloaded ones to a file that loadRecentStickers reads
 * back. Each sticker's folder sits under stickerDir, named by package name plus version code, and
 * isStickerValid and deleteSticker work on that folder.
 */
package com.bravonex.app.resources.sticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.bravonex.app.R;
import com.bravonex.app.manager.StickerCounter;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.io.FileUtils;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.util.UrlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StickerUtils extends StickerDefaults {

    /**
     * Computed once at class load from the resource root, so that root must be available before
     * this class is first used.
     */
    public static final String stickerDir = ResourceUtils.getRootDirectory() + "/.sticker/";
    /**
     * Has five format slots that requestList fills in order: one integer, then the country,
     * locale, version and platform version strings.
     */
    public static final String urlTemplate = buildUrlTemplate();
    public static final String remainNewStickerFile = stickerDir + "remain_new_sticker";

    private static int cacheVersion = 2;

    private static String buildUrlTemplate() {
         return UrlConfig.getApiUrl()
                + "v1/sticker?ml=1&new=%d&"
                + "country=%s&locale=%s&version=%s&platform=android&platform_version=%s"
                + UrlConfig.getTestQuery();
    }

    public static File getInfoFile(int type) {
        return TheApplication.getApplication().getFileStreamPath("sticker_info" + type);
    }

    /**
     * The result runs in this order: the free-crop entry first, then downloaded stickers not
     * already present, then the arrow, sale and tag packs last.
     */
    public static StickerList getStickerList() {
        StickerList defaultList = new StickerList();

        defaultList.add(new StickerInfo("1",
                TheApplication.getApplication().getResources().getString(R.string.decobanner_freecrop),
                "freeCrop",
                -1315861,
                R.string.iconfont_free_crop,
                null));

        List<StickerInfo> downloadedList = StickerDownloadManager.getInstance().loadDownloadedList();

        // Sets a preference flag for each downloaded package name; filterLockedStickers skips
        // flagged stickers, so downloaded ones are not promoted there.
        if (downloadedList != null && downloadedList.size() > 0) {
            for (int i = 0; i < downloadedList.size(); i++) {
                if (downloadedList.get(i) != null) {
                    AppPreferences.getInstance().setFlagTrue(downloadedList.get(i).packageName);
                }
            }
        }
        if (downloadedList != null && downloadedList.size() > 0) {
            for (int i = 0; i < downloadedList.size(); i++) {
                if (downloadedList.get(i) != null && (!defaultList.contains(downloadedList.get(i)))) {
                    defaultList.add(downloadedList.get(i));
                }
            }
        }

        addDefaultStickers(defaultList);

        return defaultList;
    }

    /**
     * Returns at most two stickers: the one with the lowest count among lock state 2
     * and the one with the lowest count among lock state 3.
     */
    public static StickerList filterLockedStickers(StickerList defaultList) {
        // Only type 2 stickers without their flag count. Within each lock state the lowest
        // StickerCounter count wins, with -1 meaning no candidate yet, and ties keep the earlier
        // sticker; for example, counts 5, 2, 2 pick the second.
        StickerInfo info = null;
        if (defaultList == null) {
            return null;
        }
        StickerInfo adInfo = null;
        int count1, count2 = count1 = -1;
        for (StickerInfo stickerInfo : defaultList) {
            if (stickerInfo.type == 2
                    && !AppPreferences.getInstance().isFlagSet(stickerInfo.packageName)) {
                if (stickerInfo.getLockState() == 2) {
                    final int count = StickerCounter.getCount(stickerInfo.id);
                    if (count1 == -1 || count < count1) {
                        adInfo = stickerInfo;
                        count1 = count;
                    }
                } else if (stickerInfo.getLockState() == 3) {
                    final int count = StickerCounter.getCount(stickerInfo.id);
                    if (count2 == -1 || count < count2) {
                        info = stickerInfo;
                        count2 = count;
                    }
                }
            }
        }

        StickerList result = new StickerList();
        if (adInfo != null) {
            result.add(adInfo);
        }

        if (info != null) {
            result.add(info);
        }

        // As a side effect, the recent-sticker file is rewritten without the stickers just
        // promoted.
        saveRecentStickers(defaultList, result);
        return result;
    }

    /**
     * Keeps up to 20 type 2 stickers, in list order, that were neither promoted nor downloaded. It
     * creates stickerDir if needed, then overwrites the recent-sticker file with them.
     */
    private static void saveRecentStickers(StickerList defaultList, StickerList newLockedStickers) {
        StickerList recentStickers = new StickerList();
        int count = 0;
        for (StickerInfo stickerInfo : defaultList) {
            if (stickerInfo.type == 2 && !newLockedStickers.contains(stickerInfo)
                    && !StickerDownloadManager.getInstance().isDownloaded(stickerInfo) && count < 20) {
                count++;
                recentStickers.add(stickerInfo);
            }
        }
        File cacheDir = new File(stickerDir);
        if (!cacheDir.exists()) { //如果目录不存在
            cacheDir.mkdirs(); //创建目录
        }

        String recentStickersStr = new Gson().toJson(recentStickers);

        FileUtils.writeString(recentStickersStr, new File(remainNewStickerFile), "UTF-8");
    }

    /**
     * A missing file, an empty file or JSON that fails to parse gives an empty list instead of an
     * exception.
     */
    public static ArrayList<StickerInfo> loadRecentStickers() {

        ArrayList<StickerInfo> recentStickers = new ArrayList<StickerInfo>();
        File cacheFile = new File(remainNewStickerFile); //构造File文件

        if (cacheFile.exists()) { //如果文件已存在
            String cacheFileStr = FileUtils.readString(cacheFile, "utf-8");

            if (!TextUtils.isEmpty(cacheFileStr)) {
                try {
                    recentStickers = new Gson()
                            .fromJson(cacheFileStr, new TypeToken<ArrayList<StickerInfo>>() {}.getType());
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        return recentStickers;
    }

    public static void saveStickerPrefs(StickerList stickers) {
        AppPreferences.getInstance().setStickerNewsSp(new Gson().toJson(stickers));
    }

    /**
     * Returns null when no JSON is stored or when the JSON is malformed; otherwise it returns the
     * stored stickers in stored order, minus any already downloaded.
     */
    public static StickerList loadPrefStickers() {
        String jsonString = AppPreferences.getInstance().getStickerNewsSp();
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            List<StickerInfo> list = new Gson()
                    .fromJson(jsonString, new TypeToken<LinkedList<StickerInfo>>() {}.getType());
            StickerList lists = new StickerList();
            for (StickerInfo item : list) {
                if (!StickerDownloadManager.getInstance().isDownloaded(item)) {
                    lists.add(item);
                }
            }
            return lists;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * For example, package name "abc" with version code 3 gives stickerDir + "abc3/", so each
     * version gets its own folder.
     */
    public static String getStickerDir(StickerInfo si) {
        if (si == null) {
            return null;
        }
        return stickerDir + si.packageName + si.versionCode + File.separator;
    }

    /**
     * Returns null for an empty path or a missing file; otherwise it returns an open stream that
     * the caller must close.
     */
    public static InputStream openStream(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return new FileInputStream(file);
        }
        return null;
    }

    /**
     * With checkArchiveExists false, only the folder's existence is checked, as in
     * loadDownloadedList; with true, every listed archive file must also exist.
     */
    public static boolean isStickerValid(StickerInfo si, boolean checkArchiveExists) {
        if (si == null) {
            return false;
        }

        if (!FileUtils.exists(getStickerDir(si), true)) {
            return false;
        }

        if (!checkArchiveExists) { //不需要去检查时，默认正常返回，不异常，所以返回true
            return true;
        }
        return checkArchiveFiles(si);
    }

    /**
     * Deletes the sticker's whole folder before returning false when the content list is null or
     * empty, when a file name is blank, or when a listed file is missing.
     */
    private static boolean checkArchiveFiles(StickerInfo si) {
        String[] files = si.archivesContent;
        if (files == null || files.length <= 0) {
            deleteSticker(si);
            return false;
        };

        String base = getStickerDir(si);
        for (String file : files) {
            if (TextUtils.isEmpty(file)) {
                deleteSticker(si);
                return false;
            }
            File target = new File(base + file);
            if (!target.exists()) {
                deleteSticker(si);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true whatever the delete did.
     */
    public static boolean deleteSticker(StickerInfo si) {
        String path = getStickerDir(si);
        FileUtils.delete(new File(path));
        return true;
    }

    /**
     * Returns 1 when archivePath is not a directory, 5 at the first missing expected file, and 2
     * when all are present; a directory with an empty expectFiles array gives 2.
     */
    public static int checkArchiveState(int versionCode, String archivePath, String[] expectFiles) {

        boolean result = false;

        File base = new File(archivePath);
        if (base.isDirectory()) {
            for (String f : expectFiles) {
                result = ResourceUtils.hasFile(archivePath, f);
                if (!result) {
                    return 5;
                }
            }

            return 2;
        } else {
            return 1;
        }
    }
}
