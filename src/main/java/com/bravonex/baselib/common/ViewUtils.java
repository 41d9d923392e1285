package com.bravonex.baselib.common;

import android.view.View;

/**
 * Finds a child view of a list row by id and remembers it in the row's tag under that id, so a
 * recycled row does not search its tree again.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object cached = view.getTag(id);
        if (cached instanceof View) {
            return (T) cached;
        }
        View child = view.findViewById(id);
        view.setTag(id, child);
        return (T) child;
    }
}
