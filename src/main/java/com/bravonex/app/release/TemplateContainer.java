package com.bravonex.app.release;

/**
 * The template the current edit was started from, as the editor model keeps it: its id and whether
 * it is a paid material (the save reports count paid materials).
 */
public class TemplateContainer {
    public String templateId;
    public boolean isPaid;
    /** The decoded grid template the editor applies to its canvas when it opens; null once applied.  */
    public com.bravonex.app.release.gridtemplate.core.GridTemplateConverter converter;

    public TemplateContainer(String templateId, boolean isPaid) {
        this.templateId = templateId;
        this.isPaid = isPaid;
    }
}
