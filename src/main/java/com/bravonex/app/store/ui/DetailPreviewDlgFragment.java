/*
 * Builds and runs the detail dialog for one material on top of BaseDetailDialog. The static
 * factories put the material, entry source, tab type and stats tag into the fragment arguments.
 * The grid adapter, rewarded ad loader and download callback are set as plain fields on the
 * instance, so they exist only on a fragment built through setup and not on one Android recreates
 * from its arguments. The overridden hooks wire the grid, fill the title, locate the archive and
 * list what is already downloaded. setTemplateLoader swaps the download callback for one that
 * forwards "use" of a template to a TemplateLoader.
 */
package com.bravonex.app.store.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter;
import com.bravonex.baselib.resources.BaseResourcesInfo;

import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.cloudlib.template.TemplateInfo;
import com.bravonex.cloudlib.template.loader.TemplateLoadRequest;
import com.bravonex.cloudlib.template.loader.TemplateLoader;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail dialog of one material (background, font, ...): its previews in a grid, and the download
 * or unlock buttons of BaseDetailDialog.
 */
public class DetailPreviewDlgFragment extends BaseDetailDialog<BaseResourcesInfo> {
    /**
     * TAG is stored as the default stats tag by newInstance, and StoreActivity shows the dialog
     * under this same fragment tag.
     */
    public static final String TAG = "DetailPreviewDlgFragment";

    private ResourceDetailAdapter<? extends BaseResourcesInfo> adapter;
    private RewardedAdmobAdLoader rewardAd;
    private int type;

    public static DetailPreviewDlgFragment newInstance(BaseResourcesInfo info, byte source, int type,
                                                       ResourceDetailAdapter<? extends BaseResourcesInfo> adapter,
                                                       RewardedAdmobAdLoader rewardAd,
                                                       DownloadCallback<? extends BaseResourcesInfo> callback) {
        // TAG goes in as the extra_detail_tag argument; the eight-argument overload then
        // overwrites it with its own extraTag.
        return setup(new DetailPreviewDlgFragment(), TAG, info, source, type, adapter, rewardAd, callback);
    }

    /** As newInstance, with the stats tag of the entry and whether it opens from the home banner. */
    public static DetailPreviewDlgFragment newInstance(BaseResourcesInfo info, byte source, int type,
                                                       ResourceDetailAdapter<? extends BaseResourcesInfo> adapter,
                                                       RewardedAdmobAdLoader rewardAd,
                                                       DownloadCallback<? extends BaseResourcesInfo> callback,
                                                       String extraTag, boolean isHomeBanner) {
        DetailPreviewDlgFragment fragment = newInstance(info, source, type, adapter, rewardAd, callback);
        // getArguments() is non-null here because setup always calls setArguments; this put
        // replaces the TAG that setup wrote under the same key.
        fragment.getArguments().putString("extra_detail_tag", extraTag);
        fragment.getArguments().putBoolean("is_home_banner", isHomeBanner);
        return fragment;
    }

    /**
     * Same as the eight-argument newInstance; it adds nothing of its own.
     */
    public static DetailPreviewDlgFragment newInstanceWithSource(BaseResourcesInfo info, byte source, int type,
                                                                 ResourceDetailAdapter<? extends BaseResourcesInfo> adapter,
                                                                 RewardedAdmobAdLoader rewardAd,
                                                                 DownloadCallback<? extends BaseResourcesInfo> callback,
                                                                 String extraTag, boolean isHomeBanner) {
        return newInstance(info, source, type, adapter, rewardAd, callback, extraTag, isHomeBanner);
    }

    /**
     * Generic so that subclasses such as PostGroupDetaildialog get their own type back; the caller
     * passes a fresh instance and the tag to store as extra_detail_tag.
     */
    protected static <F extends DetailPreviewDlgFragment> F setup(F fragment, String tag, BaseResourcesInfo info,
                                                                  byte source, int type,
                                                                  ResourceDetailAdapter<? extends BaseResourcesInfo> adapter,
                                                                  RewardedAdmobAdLoader rewardAd,
                                                                  DownloadCallback<? extends BaseResourcesInfo> callback) {
        // The Bundle holds only parcelable and primitive values, which Android keeps across
        // recreation; the adapter, ad loader and callback set below are fields and are not part of
        // it.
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
        // Missing arguments give type 0, and getInt also yields 0 when the key is absent.
        type = args == null ? 0 : args.getInt("type");
    }

    @Override
    protected void setupSubclassViews() {
        // adapter is null on a fragment that was not built through setup, and the grid is then
        // left without an adapter or click handling.
        if (gridView != null && adapter != null) {
            gridView.setAdapter(adapter);
            // A tap on another material of the list turns the dialog to it.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition reads from the adapter; an item that is not a material, or
                    // null, is ignored.
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof BaseResourcesInfo) {
                        showResource((BaseResourcesInfo) item);
                    }
                }
            });
        }
    }

    @Override
    protected void bindSubclassData() {
        // Only the title is set here; notifyDataSetChanged makes the grid redraw its cells from
        // the adapter's current data.
        if (titleView != null && resource != null) {
            titleView.setText(resource.getResourceDisplayName());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String resolveArchivePath() {
        // The archive location comes from ResourcePathHelper for the resource currently shown.
        return ResourcePathHelper.getArchivePath(resource);
    }

    /** The material stays locked until a rewarded video has been watched; none is ready yet. */
    @Override
    protected void startWatchVideo() {
        // load() only starts fetching an ad; the toast below is shown on every call, whatever the
        // ad loader does.
        if (rewardAd != null) {
            rewardAd.load();
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.detail_dialog_no_video, Toast.LENGTH_SHORT).show();
        }
    }

    /** The downloaded packs of the resource's kind: a listed one shows "use" instead of "download". */
    @Override
    protected List<BaseResourcesInfo> getResourceList() {
        // Each kind asks its own manager for its downloaded list and copies it into a new list
        // typed BaseResourcesInfo; a null list from the sticker or background manager is passed on
        // as null.
        if (resource instanceof StickerInfo) {
            List<StickerInfo> downloaded = StickerDownloadManager.getInstance().loadDownloadedList();
            return downloaded == null ? null : new ArrayList<BaseResourcesInfo>(downloaded);
        }
        if (resource instanceof BeiJingResourcesInfo) {
            List<BeiJingResourcesInfo> downloaded = BeijingResourceManager.getInstance().getDownloadedList();
            return downloaded == null ? null : new ArrayList<BaseResourcesInfo>(downloaded);
        }
        if (resource instanceof FilterGroupInfo) {
            return new ArrayList<BaseResourcesInfo>(FilterResourceManager.getInstance().getDownloadedList());
        }
        // Any other kind falls back to what the grid adapter holds, copied so that the caller
        // cannot change the adapter's live list.
        return adapter == null ? null : new ArrayList<BaseResourcesInfo>(adapter.getData());
    }

    public int getType() {
        return type;
    }

    /**
     * For templates: "use" asks the loader to go on to the photo picking of the shown template
     * (TemplateLoadRequest.ACTION_PICK_PHOTOS); the screen hears it through its TemplateListener.
     */
    public void setTemplateLoader(final TemplateLoader loader) {
        // This replaces the callback given to setup, so it has to be called after the factory;
        // under this callback a finished download does nothing.
        setDownloadCallback(new DownloadCallback<BaseResourcesInfo>() {
            @Override
            public void onDownloadFinished(BaseResourcesInfo info, String archivePath) {
            }

            @Override
            public void onUseResource(BaseResourcesInfo info) {
                if (loader != null && info instanceof TemplateInfo) {
                    // The request is sent to the loader as a MSG_REQUEST message built with
                    // obtainMessage and sent with sendToTarget, so the loader handles it on its
                    // own thread rather than inside this call.
                    loader.obtainMessage(TemplateLoader.MSG_REQUEST,
                            TemplateLoadRequest.create(TemplateLoadRequest.ACTION_PICK_PHOTOS, (TemplateInfo) info))
                            .sendToTarget();
                }
            }
        });
    }
}
