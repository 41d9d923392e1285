package com.bravonex.cloudlib.template;

/**
 * A template ready for use: the template and the folder its files are kept in (null when it
 * needs no files of its own).
 */
public class TemplateResource {
    private final TemplateInfo templateInfo;
    private final String resourceDir;

    public TemplateResource(TemplateInfo templateInfo, String resourceDir) {
        this.templateInfo = templateInfo;
        this.resourceDir = resourceDir;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public String getResourceDir() {
        return resourceDir;
    }
}
