/*
 * Builds a cached list of slideshow templates from a fixed table and, for template-type rows,
 * reads each row's template.json from the app assets to fill in asset paths, music disk paths and
 * download state. getTemplates and ensureLoaded fill the shared static list on first use.
 * buildTemplates turns each table row into a TemplateItem and hands template rows to
 * loadTemplateConfig, which decides whether the row's music still has to be downloaded. clearCache
 * drops the list and deletes the template cache directory in the background, so the next
 * getTemplates call rebuilds everything. The remaining static helpers decode asset bitmaps, render
 * square thumbnails, save JPEG files and work on ImageInfo arrays.
 */
package com.bravonex.app.slideshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bravonex.app.R;
import com.bravonex.app.release.BitmapPool;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.VideoEditController;
import com.bravonex.app.slideshow.model.TemplateAsset;
import com.bravonex.app.slideshow.model.TemplateConfig;
import com.bravonex.app.slideshow.model.TemplateItem;
import com.bravonex.app.video.Md5Utils;
import com.bravonex.app.video.onlinemusic.Track;
import com.bravonex.baselib.io.FileUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.image.ImageLoader;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.storage.StorageUtils;
import com.bravonex.videolib.core.TransitionDataLoader;
import com.bravonex.videolib.core.TransitionUtils;
import com.bravonex.videolib.transition.TransitionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads and caches the template list for the Slideshow (MV) module.
 * Parses template.json from assets/ or disk and checks whether the
 * template music is already downloaded.
 */
public class SlideshowTemplateManager {

    // Templates used to build the template list.
    // Each entry: { templateId, nameResId, thumbnailResId, assetTransitionType }
    private static final Object[][] DEFAULT_TEMPLATES = {
            {0, R.string.mv_none,        R.drawable.img_basic,                  TransitionType.OFF},
            {3, R.string.mv_xmas,        R.drawable.mv_thumbnail_xmas,          TransitionType.TEMPLATE},
            {4, R.string.mv_holiday,     R.drawable.mv_thumbnail_holidays,      TransitionType.TEMPLATE},
            {5, R.string.mv_sale,        R.drawable.mv_thumbnail_sale,          TransitionType.TEMPLATE},
            {6, R.string.mv_newyear,     R.drawable.mv_thumbnail_new_year,      TransitionType.TEMPLATE},
            {7, R.string.mv_2020,        R.drawable.mv_thumbnail_2020,          TransitionType.TEMPLATE},
    };


    /**
     * Null until the first ensureLoaded call and reset to null by clearCache; while it is
     * non-null, every getTemplates call returns this same instance.
     */
    private static ArrayList<TemplateItem> sTemplateList;

    // Same entries as DEFAULT_TEMPLATES plus the Christmas and One Love transitions; not used to build the list.
    private static final Object[][] TEMPLATE_CONFIGS = {
            // {id, nameResId, thumbnailResId, transitionType}
            {0, R.string.mv_none,        R.drawable.img_basic,                  TransitionType.OFF},
            {3, R.string.mv_xmas,        R.drawable.mv_thumbnail_xmas,          TransitionType.TEMPLATE},
            {4, R.string.mv_holiday,     R.drawable.mv_thumbnail_holidays,      TransitionType.TEMPLATE},
            {5, R.string.mv_sale,        R.drawable.mv_thumbnail_sale,          TransitionType.TEMPLATE},
            {6, R.string.mv_newyear,     R.drawable.mv_thumbnail_new_year,      TransitionType.TEMPLATE},
            {7, R.string.mv_2020,        R.drawable.mv_thumbnail_2020,          TransitionType.TEMPLATE},
            {1, R.string.video_transition_title_christmas, R.drawable.icon_xmas, TransitionType.CHRISTMAS},
            {2, R.string.video_transition_title_one_love, R.drawable.icon_onelove, TransitionType.ONE_LOVE},
    };

    // ==================== List lifecycle ====================

    public static void ensureLoaded(Context ctx) {
        if (sTemplateList == null) {
            // The list is built once per null state, so any config or download-state changes made
            // later on disk only show up after clearCache.
            sTemplateList = buildTemplates(ctx);
        }
    }

    public static void clearCache() {
        if (sTemplateList != null) {
            // The list is emptied before the reference is dropped, so a caller still holding the
            // list from getTemplates sees it become empty.
            sTemplateList.clear();
            sTemplateList = null;
        }
        // The deletion runs on an RxJava io thread, so this method returns before the cache
        // directory is actually gone.
        clearDiskCache();
    }

    public static ArrayList<TemplateItem> getTemplates(Context ctx) {
        ensureLoaded(ctx);
        // The shared cached list is returned directly, so changes a caller makes to it also change
        // what later callers receive.
        return sTemplateList;
    }

    // ==================== Build template list ====================

    private static ArrayList<TemplateItem> buildTemplates(Context ctx) {
        ArrayList<TemplateItem> list = new ArrayList<>();

        // Start with default templates
        Object[][] allConfigs = DEFAULT_TEMPLATES;

        // Load the transition data if it isn't loaded yet
        if (!TransitionDataLoader.isLoaded(ctx)) {
            // Loading here first lets the next line's readiness check reflect data that was just
            // read.
            TransitionDataLoader.load(ctx);
        }
        // This is computed once for all rows and is true only when the data loaded and the
        // download config is ready; otherwise no non-template row is marked completed.
        boolean downloadConfigReady = TransitionDataLoader.isLoaded(ctx) && TransitionDataLoader.isDownloadConfigReady(ctx);

        for (int i = 0; i < allConfigs.length; i++) {
            // The casts depend on the column order id, name resource, thumbnail resource,
            // transition type; a row with a different layout throws ClassCastException.
            int id = (int) allConfigs[i][0];
            int nameResId = (int) allConfigs[i][1];
            int thumbResId = (int) allConfigs[i][2];
            TransitionType assetType = (TransitionType) allConfigs[i][3];

            // The path is relative, for example id 3 gives "slideshowtemplate/3/" on Android, and
            // it serves as the asset prefix for template.json and the template asset.
            String dirName = "slideshowtemplate" + File.separator + id + File.separator;

            TemplateItem item = new TemplateItem();
            item.setId(id);
            item.setNameResId(nameResId);
            item.setThumbnailResId(thumbResId);
            item.setDirPath(dirName);
            item.setTransitionType(assetType);
            // Every table row is marked as coming from assets, so loadTemplateConfig always opens
            // its config through the AssetManager for these items.
            item.setFromAssets(true);

            // Parse template config
            if (assetType == TransitionType.TEMPLATE) {
                // Template rows get their download state from their parsed config; other rows are
                // marked completed only when TransitionUtils reports the type as available and the
                // download config is ready, and otherwise keep TemplateItem's default state.
                loadTemplateConfig(ctx, item);
            } else if (TransitionUtils.isAvailable(assetType) && downloadConfigReady) {
                item.setDownloadState(TemplateItem.DownloadState.COMPLETED);
            }

            list.add(item);
        }
        return list;
    }


    // ==================== Template config ====================

    private static void loadTemplateConfig(Context ctx, TemplateItem item) {
        // For example, "slideshowtemplate/3/" becomes "slideshowtemplate/3/template.json".
        String configPath = item.getDirPath() + "template.json";

        InputStream inputStream = null;
        String jsonContent = null;
        try {
            if (item.isFromAssets()) {
                inputStream = ctx.getAssets().open(configPath);
            } else {
                // For items not from assets, the directory path is used as a file-system path.
                File configFile = new File(configPath);
                inputStream = new FileInputStream(configFile);
            }
            // The whole stream is read into one UTF-8 string before the stream is closed in the
            // finally block.
            jsonContent = StorageUtils.readString(inputStream, "utf-8");
        } catch (Exception e) {
            // Any read failure is only logged and leaves jsonContent null, so the empty check
            // below returns early.
            Logger.error("Failed to parse config: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no readable config, the item gets no config and its download state is left
        // unchanged.
        if (TextUtils.isEmpty(jsonContent)) {
            return;
        }

        Gson parser = new Gson();
        TemplateConfig config = null;
        try {
            // Malformed JSON makes Gson throw, and the exception is caught and logged; config then
            // stays null and the method returns without touching the item.
            config = parser.fromJson(jsonContent, TemplateConfig.class);
        } catch (Exception e) {
            Logger.error("Exception e :" + e);
        }
        if (config == null) {
            return;
        }

        // Resolve the template asset's source and target paths
        TemplateAsset resource = config.getAsset();

        if (resource != null) {
            String resourceDir = StorageUtils.getTemplateCacheDir();
            // The cache directory is created before any target path inside it is handed out.
            ensureDirectory(resourceDir);
            // The asset path in the JSON is relative to the template directory, so it is prefixed
            // with the item's directory path, such as "slideshowtemplate/3/".
            String sourcePath = item.getDirPath() + resource.getPath();
            resource.setPath(sourcePath);
            String targetPath = resourceDir + item.getId() + "_" + resource.getPath();
            resource.setTargetPath(targetPath);
        }

        // Music config: set the local path of the music file
        Track music = config.getTrack();
        if (music != null) {
            String rawUrl = music.mp3_url;
            String artistName = music.artist_name;
            // Music is only tracked when both the URL and the artist name are present; if either
            // is missing, the template counts as complete because there is nothing to download.
            if (!TextUtils.isEmpty(rawUrl) && !TextUtils.isEmpty(artistName)) {
                // Prepare the music directory
                String cacheDir = StorageUtils.getMusicDir();
                ensureDirectory(cacheDir);
                // The disk path is the music directory followed by the sanitized title, an
                // underscore and the file name taken from the URL.
                music.setDiskPath(cacheDir + buildMusicFileName(music));

                // Already downloaded → mark as completed
                if (isMusicDownloaded(music)) {
                    item.setDownloadState(TemplateItem.DownloadState.COMPLETED);
                }
            } else {
                // No music URL or artist → nothing to download
                item.setDownloadState(TemplateItem.DownloadState.COMPLETED);
            }
        } else {
            // Template without music config → nothing to download
            item.setDownloadState(TemplateItem.DownloadState.COMPLETED);
        }

        // The config is attached only after a successful parse, so the early returns above leave
        // the item without one.
        item.setConfig(config);
    }

    /**
     * Example: title "Jingle Bells (Remix)" and a URL ending in "/song.mp3?sig=1" give
     * "Jingle_Bells__Remix__song.mp3"; only the title part is limited to 50 characters.
     */
    private static String buildMusicFileName(Track music) {
        String title = sanitizeFileName(music.track_title);
        String urlTail = extractFileName(music.mp3_url);
        return title + "_" + urlTail;
    }

    /**
     * Each of the nine characters - space . : & ( ) ' , is replaced with an underscore, then the
     * result is cut to its first 50 characters; other characters, including slashes, are kept.
     */
    private static String sanitizeFileName(String name) {
        name = name.replace('-', '_');
        name = name.replace(' ', '_');
        name = name.replace('.', '_');
        name = name.replace(':', '_');
        name = name.replace('&', '_');
        name = name.replace('(', '_');
        name = name.replace(')', '_');
        name = name.replace('\'', '_');
        name = name.replace(',', '_');
        if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        return name;
    }

    /**
     * Returns the text after the last '/', and also drops a query when the last '?' comes after
     * that slash; "a/b/c.mp3?t=1" gives "c.mp3", and a string with no slash is returned whole
     * (slashPos -1 makes substring start at 0). A null URL returns null.
     */
    private static String extractFileName(String url) {
        if (url == null) return null;
        int slashPos = url.lastIndexOf("/");
        int qMark = url.lastIndexOf("?");
        String core = (qMark != -1 && qMark > slashPos) ? url.substring(slashPos + 1, qMark) : url.substring(slashPos + 1);
        return core;
    }

    /**
     * mkdirs also creates missing parent directories; its result is not checked, so callers carry
     * on even if creation fails.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns true only when the file exists and its MD5 matches the track's file_md5 ignoring
     * case; a null MD5 gives false.
     */
    private static boolean isMusicDownloaded(Track music) {
        if (music == null) return false;
        String path = music.getDiskPath();
        File file = new File(path);
        String fileMd5 = Md5Utils.getFileMd5(path);
        boolean onDisk = file.exists();
        boolean matchesServer = (fileMd5 != null) && fileMd5.equalsIgnoreCase(music.file_md5);
        return onDisk && matchesServer;
    }

    // ==================== Utility helpers ====================

    public static Bitmap loadAssetBitmap(String assetPath) {
        Bitmap result = null;
        Context ctx = TheApplication.getApplication().getBaseContext();
        try {
            InputStream is = ctx.getAssets().open(assetPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result = BitmapFactory.decodeStream(is, null, opts);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * In fill mode the sizing is left entirely to ImageLoader; otherwise the image is fitted whole
     * and centred inside a targetSize by targetSize bitmap taken from BitmapPool, and null is
     * returned if either bitmap cannot be obtained.
     */
    public static Bitmap renderThumbnail(ImageInfo image, int targetSize, boolean fillMode) {
        if (image == null) {
            return null;
        }

        if (!fillMode) {
            Bitmap result = null;
            try {
                // Running out of memory while allocating the square bitmap returns null instead of
                // crashing.
                result = BitmapPool.getInstance().createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            if (result == null) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            // Flag value 3 is Paint.ANTI_ALIAS_FLAG (1) plus Paint.FILTER_BITMAP_FLAG (2), which
            // smooths the scaled drawing.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));

            Bitmap source = ImageLoader.loadBitmap(image.getDisplayName(), targetSize, targetSize, false, fillMode);
            if (source == null) {
                // The square bitmap is recycled here so it is not left allocated when there is no
                // source image to draw.
                result.recycle();
                return null;
            }

            float longest = (source.getWidth() > source.getHeight()) ? source.getWidth() : source.getHeight();
            // Scaling by the longer side keeps the whole image visible; for example, a 400x200
            // source with a target of 100 gives a scale of 0.25.
            float scaleRatio = ((float) targetSize) / longest;

            Matrix transform = new Matrix();
            float half = ((float) targetSize) / 2.0f;
            // The translation must come before the scale: for the 400x200 example it moves the
            // image to (-150,-50), and scaling about the centre point (50,50) then places it at x
            // 0..100, y 25..75, centred with transparent bands above and below.
            transform.postTranslate(half - (source.getWidth() / 2.0f), half - (source.getHeight() / 2.0f));
            transform.postScale(scaleRatio, scaleRatio, half, half);

            canvas.drawARGB(0, 255, 255, 255);
            canvas.drawBitmap(source, transform, new Paint());
            // Only the square bitmap is returned, so the source bitmap is recycled right after it
            // is drawn.
            source.recycle();

            return result;
        } else {
            return ImageLoader.loadBitmap(image.getDisplayName(), targetSize, targetSize, false, true);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to directory/filename and replaces any existing
     * file; JPEG keeps no alpha channel. If the directory or file cannot be created, the method
     * returns without writing.
     */
    public static void saveBitmap(Bitmap bmp, String filename, String directory) {
        if (bmp == null) {
            return;
        }

        String fullPath = directory + "/" + filename;
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The delete runs on RxJava's io scheduler and nothing waits for it to finish.
     */
    public static void clearDiskCache() {
        io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                FileUtils.deletePath(StorageUtils.getTemplateCacheDir());
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public static TransitionType fromName(String name) {
        // Enum.valueOf throws IllegalArgumentException for names that match no TransitionType
        // constant, and NullPointerException for null.
        TransitionType result = TransitionType.valueOf(name);
        return result;
    }

    /**
     * Returns a new array one element longer, with the element at index 0 when prepend is true and
     * at the end otherwise; the array passed in is left unchanged.
     */
    public static ImageInfo[] appendItem(ImageInfo[] arr, ImageInfo element, boolean prepend) {
        ArrayList<ImageInfo> temp = new ArrayList<>(Arrays.asList(arr));
        if (prepend) {
            temp.add(0, element);
        } else {
            temp.add(element);
        }
        return temp.toArray(new ImageInfo[temp.size()]);
    }


    /**
     * The count starts at the array length and drops by one for each dirty entry; for example, 5
     * entries with 2 dirty give 3.
     */
    public static int countVisible(ImageInfo[] arr) {
        int count = arr.length;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].dirty) {
                count--;
            }
        }
        return count;
    }

    public static void releaseActivity(Activity activity) {
        io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                // The check runs later on the io thread, so it reflects the activity's state when
                // the task runs, not when releaseActivity was called.
                if (activity != null && !activity.isFinishing()) {
                    VideoEditController.release(activity);
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }
}
