package com.bravonex.app.release.editable;

/**
 * An item whose text colours the colour pickers can change.
 */
public interface EditableItem {
    String getText();

    boolean isEditing();

    void setTextColor(int color);

    void setStrokeColor(int color);

    int getStrokeColor();

    void setTextBackgroundColor(int color);
}
