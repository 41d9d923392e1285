package com.bravonex.imagelib.filter.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The values a filter provider needs to build its chain, by slot (for example 0 = width and
 * 1 = height of the image the filters will run on).
 */
public class FilterParams {
    private final List<Object> values;

    public FilterParams(Object... values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    /** Returns the value in the slot, or null when the slot was not given. */
    public Object get(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }
}
