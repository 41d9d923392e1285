package com.bravonex.app.release;

/**
 * The editor canvas (PhotoView) as the panels see it: the selected item, and a redraw after they
 * change it.
 */
public interface CanvasView {
    BaseItem getSelectedItem();

    void invalidate();
}
