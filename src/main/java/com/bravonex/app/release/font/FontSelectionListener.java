package com.bravonex.app.release.font;

/**
 * Receives what FontDownloadHandler reports about font downloads and deletions.
 */
public interface FontSelectionListener {
    /** Every download/delete status event (message 8978). */
    void onDownloadEvent(DownloadStatusEvent event);

    /** A font was downloaded or deleted, or a delete failed: the server font rows need redrawing. */
    void refreshServerFonts();

    /** A failed request: errorType is 12544..12547 (space, write, storage, network) or 4356 (download). */
    void onFontError(Object payload, int errorType);
}
