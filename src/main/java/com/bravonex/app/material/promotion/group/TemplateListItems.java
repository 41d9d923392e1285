/*
 * Presents a list of cloud templates as one promotion section. The type and the localized title
 * are fixed, and each index maps straight to the list entry: the entry itself as the resource, its
 * tag as the name and its thumbnail URL as the image.
 */
package com.bravonex.app.material.promotion.group;

import android.content.Context;

import com.bravonex.app.R;
import com.bravonex.app.material.promotion.PromotionTypes;
import com.bravonex.app.material.promotion.item.PromotionGroup;
import com.bravonex.cloudlib.template.TemplateInfo;

import java.util.List;

/**
 * The promotion section of cloud templates: shown by their thumbnails, never priced.
 */
public class TemplateListItems implements PromotionGroup {
    private final List<TemplateInfo> items;

    public TemplateListItems(List<TemplateInfo> items) {
        this.items = items;
    }

    @Override
    public int getType() {
        return PromotionTypes.TYPE_TEMPLATE;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.promotion_templates);
    }

    @Override
    public int size() {
        // A null list reads as a section of 0 items.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getResource(int index) {
        return items.get(index);
    }

    @Override
    public String getName(int index) {
        return items.get(index).tag;
    }

    @Override
    public String getImageUrl(int index) {
        return items.get(index).getThumbUrl();
    }

    @Override
    public String getPrice(int index) {
        // Templates carry no price, so each index gives null.
        return null;
    }
}
