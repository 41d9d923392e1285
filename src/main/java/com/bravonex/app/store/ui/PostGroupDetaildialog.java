package com.bravonex.app.store.ui;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter;
import com.bravonex.baselib.resources.BaseResourcesInfo;

/**
 * Detail dialog of a material group, shown under the tag "PostGroupDetaildialog"; the host
 * activity forwards billing results to it.
 */
public class PostGroupDetaildialog extends DetailPreviewDlgFragment {
    public static final String TAG = "PostGroupDetaildialog";

    public static PostGroupDetaildialog newInstance(BaseResourcesInfo info, byte source,
                                                    ResourceDetailAdapter<BaseResourcesInfo> adapter,
                                                    RewardedAdmobAdLoader rewardAd,
                                                    DownloadCallback<BaseResourcesInfo> callback) {
        return setup(new PostGroupDetaildialog(), TAG, info, source, 0, adapter, rewardAd, callback);
    }
}
