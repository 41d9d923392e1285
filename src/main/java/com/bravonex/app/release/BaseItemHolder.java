/*
 * Keeps five lists of BaseItem in one process-wide instance. setItemLists fills all five together,
 * and getters read back the first three.
 */
package com.bravonex.app.release;

import java.util.List;

public class BaseItemHolder {

    /**
     * Created eagerly. After release() sets it to null, the next getInstance() builds a new holder
     * whose five lists are all null until setItemLists runs again.
     */
    public static BaseItemHolder instance = new BaseItemHolder();

    private List<BaseItem> primaryItems;
    private List<BaseItem> secondaryItems;
    private List<BaseItem> tertiaryItems;
    private List<BaseItem> quaternaryItems;
    private List<BaseItem> quinaryItems;

    private BaseItemHolder() {

    }

    public static BaseItemHolder getInstance() {

        if (instance == null) {
            instance = new BaseItemHolder();
        }

        return instance;
    }

    public List<BaseItem> getPrimaryItems() {
        return primaryItems;
    }

    public List<BaseItem> getSecondaryItems() {
        return secondaryItems;
    }

    public List<BaseItem> getTertiaryItems() {
        return tertiaryItems;
    }

    /**
     * Stores the five references exactly as given, so changes the caller later makes to these
     * lists show through the getters.
     */
    public void setItemLists(List<BaseItem> primaryItems, List<BaseItem> secondaryItems, List<BaseItem> tertiaryItems, List<BaseItem> quaternaryItems, List<BaseItem> quinaryItems) {
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.tertiaryItems = tertiaryItems;
        this.quaternaryItems = quaternaryItems;
        this.quinaryItems = quinaryItems;
    }

    public void release() {
        instance = null;
    }
}
