package com.bravonex.imagelib.resources.filter;

/**
 * Tells whether a filter group's files can be used.
 */
public class FilterInfoLoader {
    /**
     * A built-in group is always usable; a group from the store only once its pack is downloaded.
     */
    public static boolean isAvailable(FilterGroupInfo groupInfo) {
        if (groupInfo == null) {
            return false;
        }
        return !groupInfo.isCloudData() || groupInfo.isDownloadedToLocal();
    }

    /**
     * The filters of a downloaded pack, read from "filters.json" in its folder: a JSON array with
     * one object of string options per filter (read by the filter providers); "id" is the filter's
     * id. A pack without the file, or with an unreadable one, has no filters.
     */
    public static java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> loadFilterInfoArray(FilterGroupInfo groupInfo) {
        java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> list = new java.util.ArrayList<>();
        if (groupInfo == null || groupInfo.archivesPath == null) {
            return list;
        }
        java.io.File file = new java.io.File(groupInfo.archivesPath, "filters.json");
        if (!file.isFile()) {
            return list;
        }
        try (java.io.Reader reader = new java.io.InputStreamReader(new java.io.FileInputStream(file), "UTF-8")) {
            java.util.List<java.util.Map<String, String>> entries = new com.google.gson.Gson().fromJson(reader,
                    new com.google.gson.reflect.TypeToken<java.util.List<java.util.Map<String, String>>>() { }.getType());
            if (entries == null) {
                return list;
            }
            for (java.util.Map<String, String> entry : entries) {
                android.os.Bundle options = new android.os.Bundle();
                for (java.util.Map.Entry<String, String> option : entry.entrySet()) {
                    options.putString(option.getKey(), option.getValue());
                }
                com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo info =
                        new com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo(groupInfo.archivesPath, options);
                String id = entry.get("id");
                if (id != null) {
                    try {
                        info.filterId = Integer.parseInt(id.trim());
                    } catch (NumberFormatException ignored) {
                        // A non-numeric id keeps 0.
                    }
                }
                list.add(info);
            }
        } catch (java.io.IOException | RuntimeException e) {
            list.clear();
        }
        return list;
    }
}
