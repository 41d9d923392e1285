package com.bravonex.app.release;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the watermark and text items of the last saved edit, so the next edit can offer them again.
 */
public class ItemDialogHelper {
    private static final List<BaseItem> lastWatermarkItems = new ArrayList<>();
    private static final List<BaseItem> lastTextItems = new ArrayList<>();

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
