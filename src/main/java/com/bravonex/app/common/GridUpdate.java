package com.bravonex.app.common;

/** Sent when the built-in grid layouts change: the grid lists built before no longer hold. */
public class GridUpdate {
    private final String gridKey;

    public GridUpdate(String gridKey) {
        this.gridKey = gridKey;
    }

    /** The key of the grid set now in force. */
    public String getGridKey() {
        return gridKey;
    }
}
