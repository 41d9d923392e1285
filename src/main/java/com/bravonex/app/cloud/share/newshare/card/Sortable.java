package com.bravonex.app.cloud.share.newshare.card;

/**
 * Given an item to be sorted, determine its sort order.
 */
public interface Sortable {
    /**
     * Ordering key for an item; ShareInfo always returns 0.
     */
    public int getSortOrder();
}
