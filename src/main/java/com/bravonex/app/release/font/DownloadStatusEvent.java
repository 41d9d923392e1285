/*
 * Result event posted under message 8978: the font, the operation code and whether it succeeded.
 */
package com.bravonex.app.release.font;

public class DownloadStatusEvent {
    public Object payload;
    public int code;
    public boolean success;

    public static DownloadStatusEvent create(Object payload, int code, boolean success) {
        DownloadStatusEvent event = new DownloadStatusEvent();
        event.payload = payload;
        event.code = code;
        event.success = success;
        return event;
    }
}
