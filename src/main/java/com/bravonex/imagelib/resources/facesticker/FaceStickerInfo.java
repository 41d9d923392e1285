package com.bravonex.imagelib.resources.facesticker;

import java.io.Serializable;

/**
 * A face sticker of the camera: its id, name and icon, and the state of its downloaded archive.
 */
public class FaceStickerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public int iconResId;
    /** Download state of the sticker's archive. */
    public int archieveState;
    /** Where the unpacked archive lives. */
    public String archivesPath;
    /** Whether the sticker offers free crop. */
    public boolean hasFreeCrop;
    /** How long the sticker may be used, 0 for no limit. */
    public long timeLimit;

    public FaceStickerInfo(String id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }
}
