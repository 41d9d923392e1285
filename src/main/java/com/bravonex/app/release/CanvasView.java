package com.bravonex.app.release;

import java.util.List;

/**
 * The editor canvas (PhotoView) as the panels and the saves see it: the selected item, the text and
 * watermark items, a redraw after they change it, and the lock held while a save draws it.
 */
public interface CanvasView {
    BaseItem getSelectedItem();

    List<BaseItem> getWaterMarkItems();

    List<BaseItem> getTextItems();

    void setLock(boolean lock);

    void invalidate();
}
