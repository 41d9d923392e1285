package com.bravonex.app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bravonex.app.grids.GridItemInfo;
import com.bravonex.app.grids.GridList;

import java.util.ArrayList;
import java.util.List;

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

    /** Prefix of the built-in grid ids: "com.pg.resource.grid.basic_<photos>_<variant>". */
    public static final String BASIC_PREFIX = "com.pg.resource.grid.basic_";
    /** Key of the built-in grid set now in force. */
    public static final String GRID_KEY = "basic";

    private static final MutableLiveData<GridUpdate> updates = new MutableLiveData<>();

    /** Posted when the grid set changes; grid lists built before should be rebuilt. */
    public static LiveData<GridUpdate> getUpdates() {
        return updates;
    }

    /** The registered descriptor that a store resource is built from (see PackGridResourceInfo). */
    public static GridItemInfo convert(GridItemInfo item) {
        return resolve(item);
    }

    /**
     * The built-in grid variants for a number of photos (see GridLayout): 1 rows of columns,
     * 2 columns of rows, 3 one row, 4 one column, 5 one big photo over a row of the rest.
     */
    static int[] variantsFor(int photos) {
        if (photos <= 1) {
            return new int[]{1};
        }
        if (photos == 2) {
            return new int[]{1, 2};
        }
        if (photos <= 5) {
            return new int[]{1, 2, 3, 4, 5};
        }
        return new int[]{1, 2, 5};
    }

    public static final Companion Companion = new Companion();

    /** The panels' entry points. */
    public static final class Companion {
        private Companion() {
        }

        public boolean isGridKeyValid(String key) {
            return GRID_KEY.equals(key);
        }

        /**
         * The built-in grids for this many photos: type 0 all variants, type 1 (video grid and
         * batch) the plain rows/columns ones. Null when there are no photos.
         */
        public GridList createGridList(int type, int photos) {
            return gridList(type, photos);
        }

        public GridItemInfo toMaterialInfo(GridItemInfo item) {
            return convert(item);
        }
    }

    /** See Companion.createGridList. */
    public static GridList gridList(int type, int photos) {
        if (photos <= 0) {
            return null;
        }
        List<GridItemInfo> items = new ArrayList<>();
        for (int variant : variantsFor(photos)) {
            if (type == 1 && variant > 2) {
                continue;
            }
            items.add(find(BASIC_PREFIX + photos + "_" + variant));
        }
        return new GridList(items, photos);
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
