/*
 * Adapts a list of store materials to PromotionGroup. Each accessor reads the item at an index
 * from the list it was given. The section's type and title string come from the subclass
 * constructor.
 */
package com.bravonex.app.material.promotion.group;

import android.content.Context;

import com.bravonex.app.material.promotion.item.PromotionGroup;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourceUtils;

import java.util.List;

/**
 * A section of store materials: named by their display names, shown by their logos, priced only
 * while paid and not unlocked (lockState 3) for this user.
 */
abstract class ResourceListItems<T extends BaseResourcesInfo> implements PromotionGroup {
    private final int type;
    private final int titleRes;
    protected final List<T> items;

    ResourceListItems(int type, int titleRes, List<T> items) {
        this.type = type;
        this.titleRes = titleRes;
        this.items = items;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    @Override
    public int size() {
        // A null list counts as empty. The index accessors below still read the list directly, so
        // callers must stay below size().
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getResource(int index) {
        return items.get(index);
    }

    @Override
    public String getName(int index) {
        return items.get(index).getResourceDisplayName();
    }

    @Override
    public String getImageUrl(int index) {
        return items.get(index).logoUrl;
    }

    @Override
    public String getPrice(int index) {
        T info = items.get(index);
        // Returns no price for free materials, for ones with lockState 3 and for ones already
        // unlocked. For example, a paid item that is still locked gets its price.
        if (!ResourceUtils.isPaidResource(info) || info.lockState == 3 || ResourceUtils.isUnlocked(info)) {
            return null;
        }
        // Uses localPrice when it is present, else price.
        return info.localPrice != null ? info.localPrice : info.price;
    }
}
