package com.bravonex.app.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The list of fonts that can be downloaded, parsed from the cloud font configuration (a JSON
 * array). The parsed list is kept for the process until refresh() drops it, e.g. after a share
 * when the configuration may have been updated.
 */
public class CloudFontRepository {

    private static String cachedConfig;
    private static List<CloudFont> cachedFonts = Collections.emptyList();

    public static class CloudFont {
        @SerializedName("id")
        private String id;
        @SerializedName("file_name")
        private String fileName;
        @SerializedName("preview_url")
        private String previewUrl;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("size")
        private long size;

        public String getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public long getSize() {
            return size;
        }

        // --- font panel: the fields of a font of the server's font list (fetchFonts) ---
        private String label;
        private int premium;

        /** The font's file name, e.g. "Lora-Regular.ttf". */
        public String getName() {
            return fileName;
        }

        /** The name shown for the font. */
        public String getLabel() {
            return label;
        }

        /** Nonzero for a font that only premium users may use. */
        public int getPremium() {
            return premium;
        }
    }

    // --- font panel ---
    /** The fonts of the last successful fetchFonts, by file name; they outlive refresh(). */
    private static final java.util.Map<String, CloudFont> fetchedFonts = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The fonts of the server's font list (FontManager.getFontConfig, GET /v2/font); null when the
     * list could not be loaded. Each font's files are under the list's preview_url.
     */
    public List<CloudFont> fetchFonts(com.bravonex.app.cloud.fontlist.FontPackResult config) {
        if (!(config instanceof com.bravonex.app.cloud.fontlist.FontPackResult.SUCCESS)) {
            return null;
        }
        com.bravonex.app.cloud.fontlist.FontPackResult.SUCCESS list = (com.bravonex.app.cloud.fontlist.FontPackResult.SUCCESS) config;
        String prefix = list.getArchiveUrlPrefix() == null ? "" : list.getArchiveUrlPrefix();
        List<CloudFont> fonts = new ArrayList<>();
        for (com.bravonex.app.release.font.FontPackItem item : list.getResult()) {
            String file = item.getFileName();
            if (file == null || file.isEmpty()) {
                continue;
            }
            CloudFont font = new CloudFont();
            font.fileName = file;
            // The title is the file name up to its first dot, as in the font list view model.
            font.label = file.indexOf('.') > 0 ? file.substring(0, file.indexOf('.')) : file;
            // A missing type counts as 1 (premium), as in the font list view model.
            font.premium = item.getType() == null ? 1 : item.getType();
            font.previewUrl = item.getLogoUrl() == null ? null : prefix + item.getLogoUrl();
            font.downloadUrl = prefix + file;
            font.size = item.getArchivesSize() == null ? 0 : item.getArchivesSize();
            fonts.add(font);
            fetchedFonts.put(file, font);
        }
        return fonts;
    }

    /** The fetched font with this file name, or null. */
    public static CloudFont findFetchedFont(String fileName) {
        return fileName == null ? null : fetchedFonts.get(fileName);
    }

    /** The fonts of config; an empty or unreadable config gives an empty list. */
    public List<CloudFont> parseFontList(String config) {
        synchronized (CloudFontRepository.class) {
            if (config != null && config.equals(cachedConfig)) {
                return cachedFonts;
            }
            List<CloudFont> fonts = new ArrayList<>();
            if (config != null && !config.isEmpty()) {
                try {
                    CloudFont[] parsed = new Gson().fromJson(config, CloudFont[].class);
                    if (parsed != null) {
                        fonts.addAll(Arrays.asList(parsed));
                    }
                } catch (JsonSyntaxException e) {
                    fonts.clear();
                }
            }
            cachedConfig = config;
            cachedFonts = Collections.unmodifiableList(fonts);
            return cachedFonts;
        }
    }

    /** Forgets the parsed list, so the next parseFontList reads the configuration again. */
    public void refresh() {
        synchronized (CloudFontRepository.class) {
            cachedConfig = null;
            cachedFonts = Collections.emptyList();
        }
    }
}
