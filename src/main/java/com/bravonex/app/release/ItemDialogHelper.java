package com.bravonex.app.release;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the watermark and text items of the last saved edit, so the next edit can offer them again,
 * and copies items on the canvas.
 */
public class ItemDialogHelper {
    private static final List<BaseItem> lastWatermarkItems = new ArrayList<>();
    private static final List<BaseItem> lastTextItems = new ArrayList<>();

    /** The most items of one kind (text, watermark...) a canvas takes. */
    private static final int MAX_ITEMS = 10;

    public static int getMax() {
        return MAX_ITEMS;
    }

    /**
     * Puts a copy of item on the listener's canvas, 20 dp below and right of it, selected and on
     * top when select is set. Refused when the canvas already holds getMax() items of the type.
     */
    public static CopyResult copyItem(BaseItem item, ItemType type, ActionListener listener, boolean select) {
        CanvasView canvas = listener != null ? listener.getPhotoView() : null;
        if (item == null || canvas == null) {
            return CopyResult.Failed.INSTANCE;
        }
        if (canvas.getItemsCount(type) >= MAX_ITEMS) {
            return CopyResult.LimitReached.INSTANCE;
        }
        BaseItem copy = item.duplicate(item.getContext());
        float offset = 20 * item.getContext().getResources().getDisplayMetrics().density;
        copy.translate(offset, offset);
        canvas.addItem(copy);
        if (select) {
            canvas.bringItemToFront(copy);
        }
        canvas.invalidate();
        return new CopyResult.Copied(copy);
    }

    public static synchronized void saveWatermarkItems(List<? extends BaseItem> items) {
        lastWatermarkItems.clear();
        if (items != null) {
            lastWatermarkItems.addAll(items);
        }
    }

    public static synchronized void saveTextItems(List<?> items) {
        lastTextItems.clear();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof BaseItem) {
                    lastTextItems.add((BaseItem) item);
                }
            }
        }
    }
}
