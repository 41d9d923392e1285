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
