package com.bravonex.app.slideshow.model;

/**
 * The template's picture (its overlay frame). path is read from template.json relative to the
 * template folder; the manager rewrites it to the full source path and sets targetPath, where the
 * cached copy lives.
 */
public class TemplateAsset {

    private String path;
    private transient String targetPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
