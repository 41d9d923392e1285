/*
 * Describes one shareable output file: its path, numeric type, selection, counts and progress. It
 * is Serializable so it can travel as the "share_info" Intent extra that fromIntent reads back.
 * The constructors and setPath derive a File from the path, and that File backs getUri and
 * getSizeText.
 */
package com.bravonex.app.cloud.share.newshare;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravonex.app.cloud.share.newshare.card.Sortable;
import com.bravonex.app.common.AppState;
import com.bravonex.app.release.BitmapPool;
import com.bravonex.cloudlib.common.FileUris;

import java.io.File;
import java.io.Serializable;

public class ShareInfo implements Sortable, Serializable {

    private String path;
    private int type;
    private File file;
    private boolean selected = false;
    private int count = 0;
    private byte mode = 0;
    /**
     * Stays 500 when the no-argument constructor is used; the full constructor replaces it with
     * its size argument.
     */
    private int maxSize = 500;

    private byte level = 0;

    private String description;

    private int progress = 0;
    private int state = 0;
    private boolean reusable;
    /**
     * Keep fixed: changing it makes Java serialization reject instances written with the old
     * value.
     */
    private static final long serialVersionUID = -1216559863831843010L;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ShareInfo() {

    }

    public ShareInfo(String path, int type) {
        this(path, type, false, false, 0, (byte) 0, 0);
    }

    public ShareInfo(String path, int type, boolean gating, boolean selected, int count, byte level, int size) {
        this(path, type, gating, selected, count, level, size, false);
    }

    /**
     * file is built only for a non-null path; with null, getSizeText returns an empty string.
     */
    public ShareInfo(String path, int type, boolean gating, boolean selected, int count, byte level, int size, boolean reusable) {
        this.path = path;
        this.type = type;
        this.selected = selected;
        this.count = count;
        this.level = level;
        this.maxSize = size;
        this.reusable = reusable;
        if (path != null) {
            file = new File(path);
        }
    }

    /**
     * An empty or null path updates path but keeps the previous File, so getUri and getSizeText
     * still refer to the old file.
     */
    public void setPath(String path) {
        this.path = path;
        if (!TextUtils.isEmpty(this.path))
            file = new File(this.path);
    }

    public Uri getUri() {
        return FileUris.fromFile(file);
    }

    public String getPath() {
        return path;
    }

    public String getTypeName() {
        return AppState.getTypeName(type);
    }

    public boolean isVideoType() {
        // Type 10 is a video (video/mp4).
        return type == 10;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGifType() {
        return type == 3;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getCount() {
        return count;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Always 0, so every ShareInfo ranks the same among Sortable items.
     */
    @Override
    public int getSortOrder() {
        return 0;
    }

    /**
     * Returns null when the Intent is null or its "share_info" extra is missing or of another
     * type.
     */
    public static ShareInfo fromIntent(Intent i) {
        ShareInfo retInfo = null;
        if (i != null) {
            Serializable ser = i.getSerializableExtra("share_info");
            if (ser != null && ser instanceof ShareInfo) {
                retInfo = (ShareInfo) i.getSerializableExtra("share_info");
            }
        }
        return retInfo;
    }

    /**
     * A file missing on disk is reported as size 0 rather than as an empty string.
     */
    public String getSizeText() {
        if (file != null) {
            long size = file.exists() ? this.file.length() : 0;
            String sizeText = BitmapPool.formatSize(size);
            return sizeText;
        }
        return "";
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public byte getLevel() {
        return level;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isReusable() {
        return this.reusable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
