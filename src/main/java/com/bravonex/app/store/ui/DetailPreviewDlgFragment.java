package com.bravonex.app.store.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter;
import com.bravonex.baselib.resources.BaseResourcesInfo;

import java.util.List;

/**
 * Detail dialog of one material (background, font, ...): its previews in a grid, and the download
 * or unlock buttons of BaseDetailDialog.
 */
public class DetailPreviewDlgFragment extends BaseDetailDialog<BaseResourcesInfo> {
    public static final String TAG = "DetailPreviewDlgFragment";

    private ResourceDetailAdapter<BaseResourcesInfo> adapter;
    private RewardedAdmobAdLoader rewardAd;
    private int type;

    public static DetailPreviewDlgFragment newInstance(BaseResourcesInfo info, byte source, int type,
                                                       ResourceDetailAdapter<BaseResourcesInfo> adapter,
                                                       RewardedAdmobAdLoader rewardAd,
                                                       DownloadCallback<BaseResourcesInfo> callback) {
        return setup(new DetailPreviewDlgFragment(), TAG, info, source, type, adapter, rewardAd, callback);
    }

    protected static <F extends DetailPreviewDlgFragment> F setup(F fragment, String tag, BaseResourcesInfo info,
                                                                  byte source, int type,
                                                                  ResourceDetailAdapter<BaseResourcesInfo> adapter,
                                                                  RewardedAdmobAdLoader rewardAd,
                                                                  DownloadCallback<BaseResourcesInfo> callback) {
        Bundle args = new Bundle();
        args.putParcelable("resourceInfo", info);
        args.putByte("source", source);
        args.putInt("type", type);
        args.putString("extra_detail_tag", tag);
        fragment.setArguments(args);
        DetailPreviewDlgFragment dialog = fragment;
        dialog.adapter = adapter;
        dialog.rewardAd = rewardAd;
        dialog.setDownloadCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        type = args == null ? 0 : args.getInt("type");
    }

    @Override
    protected void setupSubclassViews() {
        if (gridView != null && adapter != null) {
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void bindSubclassData() {
        if (titleView != null && resource != null) {
            titleView.setText(resource.getResourceDisplayName());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String resolveArchivePath() {
        return ResourcePathHelper.getArchivePath(resource);
    }

    /** The material stays locked until a rewarded video has been watched; none is ready yet. */
    @Override
    protected void startWatchVideo() {
        if (rewardAd != null) {
            rewardAd.load();
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.detail_dialog_no_video, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected List<BaseResourcesInfo> getResourceList() {
        return adapter == null ? null : adapter.getData();
    }

    public int getType() {
        return type;
    }
}
