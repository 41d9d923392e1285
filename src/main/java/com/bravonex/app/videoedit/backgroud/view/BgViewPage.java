/*
 * Builds a page for one background pack: image files of a downloaded pack become ImageItems,
 * otherwise its preview URLs become ResourceItems. The pack info is kept for getResourcesInfo.
 */
package com.bravonex.app.videoedit.backgroud.view;

import android.content.Context;

import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.videoedit.backgroud.BgItemAdapter;
import com.bravonex.app.videoedit.backgroud.model.ImageItem;
import com.bravonex.app.videoedit.backgroud.model.ResourceItem;

import java.io.File;
import java.util.Arrays;

/**
 * The page of one background pack: the pack's images once it is downloaded, else its previews
 * (choosing one fetches the pack).
 */
public class BgViewPage extends BgBasePage {
    private final BeiJingResourcesInfo resourcesInfo;

    public BgViewPage(Context context, BeiJingResourcesInfo info, BgItemAdapter.BgItemListener listener) {
        super(context, listener);
        this.resourcesInfo = info;
        // Without pack info the page stays empty.
        if (info == null) {
            return;
        }
        File[] files = null;
        if (info.isDownloadedToLocal() && info.getDecompressedPath() != null) {
            files = new File(info.getDecompressedPath()).listFiles(
                    (dir, name) -> name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp"));
        }
        // A downloaded folder with no matching images falls back to the previews.
        if (files != null && files.length > 0) {
            // Sorted by path so the index ids below follow file names rather than listing order.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                // E.g. the third sorted file gets id "2".
                items.add(new ImageItem(String.valueOf(i), files[i].getPath(), info.packageName));
            }
        } else if (info.previewUrl != null) {
            for (String url : info.previewUrl) {
                items.add(new ResourceItem(info, url));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public BeiJingResourcesInfo getResourcesInfo() {
        return resourcesInfo;
    }
}
