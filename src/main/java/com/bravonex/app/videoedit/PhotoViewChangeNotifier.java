package com.bravonex.app.videoedit;

import com.bravonex.app.release.BaseItem;

/**
 * Told by the canvas (PhotoView) when items are added, changed or removed. Change codes are bits:
 * 1 text wrap, 2 move, 4 rotate, 8 scale, 16 flip, 32 order or selection.
 */
public interface PhotoViewChangeNotifier {
    void onItemAdded(BaseItem item);

    void onItemChanged(int notifyCode, BaseItem item);

    void onItemRemoved(BaseItem item);
}
