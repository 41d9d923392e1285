/*
 * Plain holder pairing a payload with an integer code, sent as a Message's obj to the handler.
 */
package com.bravonex.app.release.font;

public class DownloadEvent {
    public Object payload;
    public int code;

    public static DownloadEvent create(Object payload, int code) {
        DownloadEvent event = new DownloadEvent();
        event.payload = payload;
        event.code = code;
        return event;
    }
}
