package com.bravonex.app.videoedit;

import android.content.Context;

import com.bravonex.app.release.background.VideoBackgroundRenderer.BackgroundType;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's background panel (the BgPanel pages): a colour, a built-in pattern or an image of a
 * downloaded pack becomes the background around the video, the "background off" tab goes back to
 * the blurred video. The choice is written into the edit settings the way VideoBackgroundRenderer
 * reads them: overlayIndex the colour, audioMode/trimStart the pattern group and index,
 * padding/note the image's index and file.
 */
public class FragmentVideoEditBackground extends BaseBgViewFragment {

    /** What the panel asks of the editor. */
    public interface BackgroundListener {
        /** The edit settings the panel changes. */
        VideoEditInfo editSettings();

        /** The panel changed the background in editSettings(). */
        void onBackgroundChanged();

        /** The panel's check button: done. */
        void onCheckClicked();
    }

    private BackgroundListener listener;

    public static FragmentVideoEditBackground newInstance() {
        return new FragmentVideoEditBackground();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundListener) {
            listener = (BackgroundListener) context;
        }
    }

    /** A colour of the colour page. */
    @Override
    public void onIconSelected(int color) {
        VideoEditInfo info = settings();
        if (info != null) {
            info.backgroundType = BackgroundType.VIDEO_BACKGROUND_TYPE_COLOR.getId();
            info.overlayIndex = color;
            listener.onBackgroundChanged();
        }
    }

    /** A built-in pattern: its group and its index in the group. */
    @Override
    public void onColorSelected(int group, int index) {
        VideoEditInfo info = settings();
        if (info != null) {
            info.backgroundType = BackgroundType.VIDEO_BACKGROUND_TYPE_PATTERN.getId();
            info.audioMode = group;
            info.trimStart = index;
            listener.onBackgroundChanged();
        }
    }

    /** An image (by its index) of the downloaded pack packageName. */
    @Override
    public void onPackageSelected(int index, String packageName) {
        VideoEditInfo info = settings();
        String path = imagePath(packageName, index);
        if (info != null && path != null) {
            info.backgroundType = BackgroundType.VIDEO_BACKGROUND_TYPE_FILE_IMAGE.getId();
            info.padding = index;
            info.note = path;
            listener.onBackgroundChanged();
        }
    }

    /** A pack that is not downloaded yet: fetch it. */
    @Override
    public void onResourceSelected(BeiJingResourcesInfo resourcesInfo) {
        startBackgroundProcess(resourcesInfo);
    }

    /** The "background off" tab: back to the blurred video. */
    @Override
    public void onSelectionConfirmed() {
        super.onSelectionConfirmed();
        VideoEditInfo info = settings();
        if (info != null) {
            info.backgroundType = BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId();
            listener.onBackgroundChanged();
        }
    }

    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public void onCheckClicked() {
        if (listener != null) {
            listener.onCheckClicked();
        }
    }

    @Override
    public void onCancelClicked() {
        onCheckClicked();
    }

    private VideoEditInfo settings() {
        return listener != null ? listener.editSettings() : null;
    }

    /** The file of image index in the downloaded pack (listed as its page lists them), or null. */
    static String imagePath(String packageName, int index) {
        List<BeiJingResourcesInfo> downloaded = BeijingResourceManager.getInstance().getDownloadedList();
        if (downloaded == null || packageName == null || index < 0) {
            return null;
        }
        for (BeiJingResourcesInfo info : downloaded) {
            if (packageName.equals(info.packageName) && info.getDecompressedPath() != null) {
                File[] files = new File(info.getDecompressedPath()).listFiles(
                        (dir, name) -> name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp"));
                if (files != null && index < files.length) {
                    Arrays.sort(files);
                    return files[index].getPath();
                }
            }
        }
        return null;
    }
}
