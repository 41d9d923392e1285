package com.bravonex.app.slideshow.model;

import com.bravonex.videolib.transition.TransitionType;

/**
 * One entry of the slideshow (MV) template list: its name and thumbnail, where its files are
 * (an assets folder like "slideshowtemplate/3/", or a folder on disk), the transition it plays
 * with, its parsed template.json and whether its music is on the device.
 */
public class TemplateItem {

    /** NOT_DOWNLOADED: the template's music must be downloaded before use; COMPLETED: ready. */
    public enum DownloadState {
        NOT_DOWNLOADED,
        COMPLETED
    }

    private int id;
    private int nameResId;
    private int thumbnailResId;
    private String dirPath;
    private TransitionType transitionType = TransitionType.OFF;
    private boolean fromAssets;
    private DownloadState downloadState = DownloadState.NOT_DOWNLOADED;
    private TemplateConfig config;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public void setThumbnailResId(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public TemplateConfig getConfig() {
        return config;
    }

    public void setConfig(TemplateConfig config) {
        this.config = config;
    }
}
