/*
 * Static helpers for the video grid: a feature switch, a three-minute duration cap, storage of the
 * chosen duration in seconds, and millisecond-to-second conversion against that cap. The aggregate
 * methods scan ImageContainer's images and treat those whose hasMask() is true as clips, reading
 * brushMask.duration in milliseconds and brushMask.path. extractFirstFrame, the single-clip checks
 * and the memory threshold stand alone.
 */
package com.bravonex.app.videogrid;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bravonex.app.common.AppState;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;

/**
 * Video 功能静态工具类
 */
public class VideoGridUtil {

    // video 功能开关
    public static boolean isFeatureEnabled() {
        // Constant: always true.
        return true;
    }

    // 最大 video 时长（毫秒）
    public static long getMaxDurationMs() {
        // 180000 ms; toSeconds caps at this value.
        return 3 * 60 * 1000; // 3 min
    }

    /**
     * 保存用户上次选择的时长（秒）
     */
    public static void saveDuration(int seconds) {
        // Stored and read back in seconds through AppPreferences.
        AppPreferences.getInstance().setVideoDuration(seconds);
    }

    /**
     * 读取用户上次选择的时长（秒）
     */
    public static int loadDuration() {
        return AppPreferences.getInstance().getVideoDuration();
    }

    /**
     * 毫秒转秒，超过上限按上限计算
     */
    public static int toSeconds(float durationMs) {
        // With a cap of 180000: 200000 gives 180, 179700 rounds to 180, 179400 truncates to 179,
        // and 180000 itself rounds to 180.
        long maxMs = getMaxDurationMs();
        if (durationMs > maxMs) {
            return (int)(maxMs / 1000);
        }
        if (durationMs > maxMs - 500 && durationMs <= maxMs) {
            return Math.round(durationMs / 1000.0f); // 接近上限时四舍五入
        }
        return (int)(durationMs / 1000.0f);
    }

    /**
     * 获取当前项目中最长 clip 的时长（秒）
     */
    public static int getMaxClipSeconds() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        int max = 0;
        int count = 0;
        // Runs only for a non-empty array; each duration is truncated to int before it is
        // compared.
        if (images != null && images.length > count) {
            for (ImageInfo image : images) {
                if (image.hasMask() && image.brushMask.duration > max) {
                    max = (int) image.brushMask.duration;
                }
            }
        }
        // The longest clip is capped to 180 seconds by toSeconds.
        return toSeconds(max);
    }

    /**
     * 获取当前项目中所有视频 clip 的总时长（秒）
     */
    public static int getTotalSeconds() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        float total = 0;
        int count = 0;
        if (images != null && images.length > count) {
            for (ImageInfo image : images) {
                if (image.hasMask()) {
                    total += image.brushMask.duration;
                }
            }
        }
        // Not capped: 1500 + 2600 ms gives 4.1, which rounds to 4, and 2500 ms gives 3.
        return Math.round(total / 1000);
    }

    /**
     * 获取当前项目中视频 clip 的数量
     */
    public static int countVideoClips() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        int count = 0;
        if (images != null && images.length > count) {
            for (ImageInfo image : images) {
                if (image.hasMask()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 判断当前项目是否包含视频 clip
     */
    public static boolean hasVideo() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images != null) {
            for (ImageInfo image : images) {
                // Only hasVideo skips null entries.
                if (image == null) continue;
                if (image.hasMask()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从 ImageInfo 提取第一帧作为缩略图
     */
    public static Bitmap extractFirstFrame(ImageInfo item) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            // Any exception, including one from a bad path or a missing brushMask, leaves frame
            // null. getFrameAtTime takes microseconds, and 0 asks for the start.
            retriever.setDataSource(item.brushMask.path);
            frame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
            // 视频损坏或路径无效
        } finally {
            try {
                // Released in finally, on success and on failure.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return frame;
    }

    /**
     * 判断当前项目是否只有单 clip 视频
     */
    public static boolean isSingleVideoOnly() {
        // True only when AppState.currentMode is 0, there is exactly one image, and that image has
        // a mask.
        return (AppState.currentMode == 0
                && hasSingleClip()
                && countVideoClips() == 1);
    }

    public static boolean hasSingleClip() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        return (images != null && images.length == 1);
    }

    /**
     * 判断设备内存是否大于 3GB
     */
    public static boolean hasEnoughMemory() {
        // Total memory in bytes is turned into MiB; the test is strict, so a device reporting
        // exactly 3072 MiB gives false.
        long availMB = com.facebook.device.yearclass.DeviceInfo.getTotalMemory(TheApplication.getAppContext()) / (1024 * 1024);
        return availMB > 3072;  // 3072 = 3GB
    }

}
