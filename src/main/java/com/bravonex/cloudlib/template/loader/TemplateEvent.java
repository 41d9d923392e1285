package com.bravonex.cloudlib.template.loader;

/**
 * What the template loader reports: the request's action (TemplateLoadRequest.ACTION_*), whether
 * it succeeded, and its result (a TemplateResource for ACTION_PICK_PHOTOS).
 */
public class TemplateEvent {
    public final int type;
    public final boolean success;
    public final Object data;

    public TemplateEvent(int type, boolean success, Object data) {
        this.type = type;
        this.success = success;
        this.data = data;
    }
}
