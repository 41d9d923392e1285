/*
 * Plain holder for one promotion: its title, banner URL and page colour, and the promoted
 * materials by kind. No field has a default, so each getter returns null until its field is set.
 * backgrounds, stickers and filters are the list types that the section classes in the group
 * package take as their items, and templates is a plain list.
 */
package com.bravonex.app.material.promotion.data;

import com.bravonex.app.material.promotion.item.PromotionGroup;
import com.bravonex.app.resources.bg.BackgroundSetter;
import com.bravonex.app.resources.sticker.StickerList;
import com.bravonex.cloudlib.template.TemplateInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One promotion as the server sends it: its title, banner and page colour, and the materials it
 * promotes by kind. groups, when set, replaces the fixed sections with its own order.
 */
public class PromotionData {
    private String title;
    private String bannerUrl;
    private String backgroundColor;
    private BackgroundSetter backgrounds;
    private StickerList stickers;
    private FilterResourceGroup filters;
    private List<TemplateInfo> templates;
    /**
     * Transient, so Java serialization leaves it out. It holds only what setGroups puts in.
     */
    private transient ArrayList<PromotionGroup> groups;

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<PromotionGroup> getGroups() {
        return groups;
    }

    /**
     * Keeps the list it is given rather than a copy, so later changes to that list show through
     * getGroups.
     */
    public void setGroups(ArrayList<PromotionGroup> groups) {
        this.groups = groups;
    }

    public BackgroundSetter getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(BackgroundSetter backgrounds) {
        this.backgrounds = backgrounds;
    }

    public StickerList getStickers() {
        return stickers;
    }

    public void setStickers(StickerList stickers) {
        this.stickers = stickers;
    }

    public FilterResourceGroup getFilters() {
        return filters;
    }

    public void setFilters(FilterResourceGroup filters) {
        this.filters = filters;
    }

    public List<TemplateInfo> getTemplates() {
        return templates;
    }

    public void setTemplates(List<TemplateInfo> templates) {
        this.templates = templates;
    }
}
