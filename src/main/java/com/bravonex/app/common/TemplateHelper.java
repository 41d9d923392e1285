package com.bravonex.app.common;

import com.bravonex.cloudlib.template.TemplateResource;

/**
 * The template chosen for the next edit: set before the image selector opens, taken by the editor
 * once the photos are picked.
 */
public final class TemplateHelper {
    private static TemplateResource pendingTemplate;

    private TemplateHelper() {
    }

    public static synchronized void setPendingTemplate(TemplateResource template) {
        pendingTemplate = template;
    }

    /** Returns the pending template and clears it, so it is used once. */
    public static synchronized TemplateResource takePendingTemplate() {
        TemplateResource template = pendingTemplate;
        pendingTemplate = null;
        return template;
    }
}
