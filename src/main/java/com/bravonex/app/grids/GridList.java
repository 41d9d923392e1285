package com.bravonex.app.grids;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The grid layouts offered for one number of photos, in strip order. The item count is the number
 * of photos the layouts are shown for.
 */
public class GridList implements Iterable<GridItemInfo> {
    private final List<GridItemInfo> items;
    private int itemCount;

    public GridList(List<GridItemInfo> items, int itemCount) {
        this.items = new ArrayList<>(items);
        this.itemCount = itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    /** The number of layouts in the list. */
    public int getCount() {
        return items.size();
    }

    public GridItemInfo getItem(int index) {
        return items.get(index);
    }

    /** The layout with this id, or null. */
    public GridItemInfo findItem(String id) {
        for (GridItemInfo item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Iterator<GridItemInfo> iterator() {
        return items.iterator();
    }
}
