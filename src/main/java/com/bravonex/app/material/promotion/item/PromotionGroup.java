package com.bravonex.app.material.promotion.item;

import android.content.Context;

/**
 * The materials of one section: its type (PromotionTypes), title, and per item the material,
 * its name, image and price.
 */
public interface PromotionGroup {
    int getType();

    String getTitle(Context context);

    int size();

    Object getResource(int index);

    String getName(int index);

    String getImageUrl(int index);

    String getPrice(int index);
}
