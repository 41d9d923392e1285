package com.bravonex.app.common;

import com.bravonex.app.grids.GridItemInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Descriptors of the built-in grid layouts, looked up by layout id. The number of photos a
 * layout holds is read from its id: "...shape.g3.shape.5" (3), ".../layout.memory/2/2photos_a"
 * (2), "...grid.basic_4_1" (4).
 */
public class GridInfoRegistry {
    private static final Pattern SHAPE = Pattern.compile("\\.g(\\d+)\\.shape\\.\\d+$");
    private static final Pattern LAYOUT = Pattern.compile("/(\\d+)/\\d+photos_\\w+$|/(\\d+)/old_\\d+$");
    private static final Pattern BASIC = Pattern.compile("\\.basic_(\\d+)_\\d+$");

    private static final Map<String, GridItemInfo> registry = new HashMap<>();

    /** The descriptor of a built-in layout, or null when the id names none. */
    public static synchronized GridItemInfo find(String layoutId) {
        if (layoutId == null) {
            return null;
        }
        GridItemInfo info = registry.get(layoutId);
        if (info == null) {
            int category = categoryOf(layoutId);
            if (category <= 0) {
                return null;
            }
            info = new GridItemInfo(layoutId, category);
            registry.put(layoutId, info);
        }
        return info;
    }

    /** The registered descriptor for the same layout, or the given one when it is not built in. */
    public static GridItemInfo resolve(GridItemInfo item) {
        if (item == null) {
            return null;
        }
        GridItemInfo builtIn = find(item.getId());
        return builtIn != null && builtIn.getCategory() == item.getCategory() ? builtIn : item;
    }

    private static int categoryOf(String id) {
        Matcher m = SHAPE.matcher(id);
        if (m.find()) {
            return Integer.parseInt(m.group(1));
        }
        m = LAYOUT.matcher(id);
        if (m.find()) {
            return Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
        }
        m = BASIC.matcher(id);
        if (m.find()) {
            return Integer.parseInt(m.group(1));
        }
        return 0;
    }
}
