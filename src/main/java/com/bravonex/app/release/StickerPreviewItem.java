package com.bravonex.app.release;

import com.bravonex.app.resources.sticker.StickerInfo;

/** One cell of a sticker pack's preview grid: a sticker file of the pack. */
public class StickerPreviewItem {
    public String packageName;
    /** The sticker's file once the pack is on the device. */
    public String path;
    public StickerInfo sticker;
    /** Position among the pack's stickers. */
    public int index;
    public boolean isPreview;
    public int viewType;
    public boolean enabled;
}
