package com.bravonex.baselib.sns.data.response.indexfeature;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A home banner: what tapping it does (action type and its content, e.g. a page or URL) and its
 * images.
 */
public class BannerFeatureDetailData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("type")
    private int type;

    @SerializedName("action_content")
    private String actionContent;

    @SerializedName("images")
    private List<String> images = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActionContent() {
        return actionContent;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

    public List<String> getImages() {
        return images;
    }
}
