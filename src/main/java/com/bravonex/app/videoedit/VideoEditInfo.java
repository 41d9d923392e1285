/*
 * Mutable, parcelable bundle of video edit settings: output size, speed, crop, rotation and flips,
 * trim range, filter and its parameters, background, audio and music. Its field defaults stand for
 * an unchanged video. writeToParcel and readFromParcel must keep exactly the same field order.
 * CREATOR builds a default instance and then fills it through readFromParcel. computeFlags
 * compares the fields against those defaults and checks the canvas contents to build a bit mask of
 * the edits applied.
 */
package com.bravonex.app.videoedit;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.WatermarkItem;
import com.bravonex.app.release.CanvasView;
import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.filter.filterinfo.LocalFilterInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class VideoEditInfo implements Parcelable {

    /**
     * computeFlags treats any other background type as a changed background.
     */
    private static final int defaultBackgroundType = VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId();

    public int outputResolution = 720;
    public int speedLevel = 2;
    public Rect cropRect = null;
    public int rotation = Rotation.NORMAL.asInt();
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;

    public long startTimeUs = 0;
    public long endTimeUs = Long.MAX_VALUE;

    public IFilterInfo filterInfo = new LocalFilterInfo(0, 0, 0, 1);
    /**
     * ConcurrentHashMap takes no null keys or values, and writeToParcel unboxes every value, so
     * entries are always non-null.
     */
    public Map<FilterId.FilterKind, Float> filterParams = new ConcurrentHashMap<>();

    public int backgroundType = VideoEditInfo.defaultBackgroundType;
    public float blurStrength = 2;

    public int overlayIndex = -1;
    public int audioMode = 2;
    public int trimStart = 0;
    public int padding = 0;
    public String note = "";
    public float playbackRate = 1.0f;
    public MusicData music = null;
    public boolean muteAudio = false;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.outputResolution);
        out.writeInt(this.speedLevel);
        // cropRect may be null; writeParcelable writes a null marker and readParcelable gives null
        // back.
        out.writeParcelable(this.cropRect, flags);
        out.writeInt(this.rotation);
        out.writeByte(this.flipHorizontal ? (byte) 1 : (byte) 0);
        out.writeByte(this.flipVertical ? (byte) 1 : (byte) 0);
        out.writeParcelable(this.filterInfo, flags);
        // The count goes first so readFromParcel knows how many name/value pairs follow; keys
        // travel as enum names.
        out.writeInt(this.filterParams.size());
        for (Map.Entry<FilterId.FilterKind, Float> entry : this.filterParams.entrySet()) {
            out.writeString(entry.getKey().name());
            out.writeFloat(entry.getValue());
        }
        out.writeInt(this.backgroundType);
        out.writeFloat(this.blurStrength);
        out.writeInt(this.overlayIndex);
        out.writeInt(this.audioMode);
        out.writeInt(this.trimStart);
        out.writeInt(this.padding);
        out.writeString(this.note);
        out.writeFloat(this.playbackRate);
        out.writeParcelable(this.music, flags);
        out.writeByte(muteAudio ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel in) {
        this.outputResolution = in.readInt();
        this.speedLevel = in.readInt();
        this.cropRect = in.readParcelable(Rect.class.getClassLoader());
        this.rotation = in.readInt();
        this.flipHorizontal = in.readByte() != 0;
        this.flipVertical = in.readByte() != 0;
        this.filterInfo = in.readParcelable(IFilterInfo.class.getClassLoader());

        // Cleared first so entries from an earlier state of this instance do not survive the read.
        this.filterParams.clear();
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            // valueOf throws IllegalArgumentException if the name read is not a constant of the
            // enum.
            FilterId.FilterKind key = FilterId.FilterKind.valueOf(in.readString());
            Float value = in.readFloat();
            this.filterParams.put(key, value);
        }
        this.backgroundType = in.readInt();
        this.blurStrength = in.readFloat();
        this.overlayIndex = in.readInt();
        this.audioMode = in.readInt();
        this.trimStart = in.readInt();
        this.padding = in.readInt();
        this.note = in.readString();
        this.playbackRate = in.readFloat();
        this.music = in.readParcelable(MusicData.class.getClassLoader());
        this.muteAudio = in.readByte() != 0;
    }

    public static final Creator<VideoEditInfo> CREATOR = new Creator<VideoEditInfo>() {
        @Override
        public VideoEditInfo createFromParcel(Parcel source) {
            VideoEditInfo videoEditInfo = new VideoEditInfo();
            // Overwrites the field defaults of the new instance in parcel order.
            videoEditInfo.readFromParcel(source);
            return videoEditInfo;
        }

        @Override
        public VideoEditInfo[] newArray(int size) {
            return new VideoEditInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /*
    * Builds a bit mask of the edits applied to the video.
    * */
    public int computeFlags(CanvasView canvasView, boolean isTrimmed, List<Integer> watermarks) {
        // Each edit sets its own bit; e.g. a trimmed clip with speedLevel 3 and a crop gives 1 | 2
        // | 0x400 = 0x403.
        int flags = 0;
        if (isTrimmed) {
            flags |= 1;
        }
        if (speedLevel != 2) {
            flags |= 2;
        }
        if (music != null) {
            flags |= 4;
        }
        // With else-if, 0x10 is set only when the type equals the blur-content default and
        // blurStrength differs from 2; a changed type never also sets 0x10.
        if (backgroundType != VideoEditInfo.defaultBackgroundType) {
            flags |= 8;
        } else if (backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId()
                && blurStrength != 2
                ) {
            flags |= 0x10;
        }
        // Any filter id other than 0 sets 0x20.
        if (filterInfo.getFilterId() != 0) {
            flags |= 0x20;
        }
        // With no canvas, bits 0x40, 0x80 and 0x800 stay clear.
        if (canvasView != null) {
            if (canvasView.hasTextItem()) {
                flags |= 0x40;
            }
            if (canvasView.hasStickerItem()) {
                flags |= 0x80;
            }
            // 0x800 needs a watermark item on the canvas and a list that matches it item for item.
            if (canvasView.hasWatermarkItem() && hasMatchingWatermarks(watermarks, canvasView)) {
                flags |= 0x800;
            }
        }
        if (playbackRate != 1.0f) {
            flags |= 0x100;
        }
        if (rotation != Rotation.NORMAL.asInt()
                || flipHorizontal
                || flipVertical) {
            flags |= 0x200;
        }
        if (cropRect != null) {
            flags |= 0x400;
        }
        return flags;
    }

    /**
     * Both null counts as a match, one null as no match, and then sizes and each position must
     * agree. A non-WatermarkItem or a different info type fails the match; e.g. canvas types [3,
     * 5] match [3, 5] but not [5, 3].
     */
    private boolean hasMatchingWatermarks(List<Integer> watermarks, CanvasView canvasView) {
        List<BaseItem> canvasWaterMarkItems = canvasView.getWaterMarkItems();
        if (canvasWaterMarkItems == null && watermarks == null) {
            return true;
        }

        if (canvasWaterMarkItems == null || watermarks == null) {
            return false;
        }

        if (canvasWaterMarkItems.size() != watermarks.size()) {
            return false;
        } else {
            for (int i = 0; i < canvasWaterMarkItems.size(); i++) {
                BaseItem baseItem = canvasWaterMarkItems.get(i);
                if (!(baseItem instanceof WatermarkItem)) {
                    return false;
                }
                WatermarkItem watermarkItem = (WatermarkItem) baseItem;
                if (watermarkItem.getInfoType() != watermarks.get(i)) {
                    return false;
                }
            }
        }
        return true;
    }
}
