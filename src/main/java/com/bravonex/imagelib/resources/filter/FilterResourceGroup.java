package com.bravonex.imagelib.resources.filter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of filter packs, as the store sends it.
 */
public class FilterResourceGroup extends ArrayList<FilterGroupInfo> {
    public FilterResourceGroup() {
        super();
    }

    public FilterResourceGroup(Collection<FilterGroupInfo> items) {
        super(items);
    }
}
