package com.bravonex.app.release;

import java.util.List;

/**
 * The editor canvas (PhotoView) as the panels and the saves see it: the items on it by kind, the
 * selected item, adding, ordering and removing items, a redraw after they change it, and the lock
 * held while a save draws it.
 */
public interface CanvasView {
    BaseItem getSelectedItem();

    List<BaseItem> getWaterMarkItems();

    List<BaseItem> getTextItems();

    void setLock(boolean lock);

    void invalidate();

    void addItem(BaseItem item);

    void onResume();

    void bringItemToFront(BaseItem item);

    void clearSelectedStatus();

    boolean hasTextItem();

    int getTextItemSize();

    boolean hasStickerItem();

    boolean hasWatermarkItem();

    List<BaseItem> getItems();

    List<BaseItem> getDecoItems();

    int getItemsCount(ItemType itemType);

    List<BaseItem> getItems(ItemType itemType);

    void delDecoItems();

    void delWaterMarkItems();

    void doItemChange(int notifyCode, BaseItem item);

    void delStickerItem(String decoUrl);

    void delTextItem(TextItem item, boolean hidePanel);

    void updateItemTranslationTo(int newWidth, int newHeight);

    PhotoView getPhotoView();
}
