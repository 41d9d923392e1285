package com.bravonex.cloudlib.template.loader;

import com.bravonex.cloudlib.template.TemplateInfo;

/** What the unlock dialog asks of the template loader: an action on one template. */
public class TemplateLoadRequest {
    /** The template is unlocked; go on to pick photos for it. */
    public static final int ACTION_PICK_PHOTOS = 177;
    /** The template has just been unlocked. */
    public static final int ACTION_UNLOCKED = 178;

    public final int action;
    public final TemplateInfo templateInfo;

    private TemplateLoadRequest(int action, TemplateInfo templateInfo) {
        this.action = action;
        this.templateInfo = templateInfo;
    }

    public static TemplateLoadRequest create(int action, TemplateInfo templateInfo) {
        return new TemplateLoadRequest(action, templateInfo);
    }
}
