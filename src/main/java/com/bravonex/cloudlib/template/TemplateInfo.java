package com.bravonex.cloudlib.template;

/** A cloud template: its ids, its thumbnail and the material type and tag it is reported under. */
public class TemplateInfo {
    public String id;
    public int numericId;
    public String thumbUrl;
    /** Thumbnail width in pixels at density 1.5. */
    public int thumbWidth;
    public int materialType;
    public String tag;

    public int getNumericId() {
        return numericId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }
}
