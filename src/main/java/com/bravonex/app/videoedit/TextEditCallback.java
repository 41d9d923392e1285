package com.bravonex.app.videoedit;

/**
 * What a text panel of the video editor hears about the text item of type T it edits: the panel
 * was dismissed.
 */
public interface TextEditCallback<T> {
    void onDismissed();
}
