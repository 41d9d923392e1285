package com.bravonex.app.release.editable;

/**
 * Moves an item on the canvas.
 */
public interface ItemTransform {
    void translate(float deltaX, float deltaY);
}
