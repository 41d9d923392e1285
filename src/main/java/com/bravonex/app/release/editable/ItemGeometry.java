package com.bravonex.app.release.editable;

/**
 * Geometry of an item on the canvas, in canvas coordinates.
 */
public interface ItemGeometry {
    float[] getMappedCenter();

    float getWidth();

    float getHeight();
}
