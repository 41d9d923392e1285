package com.bravonex.imagelib.resources.filter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.app.resources.ArchiveStateUtils;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.store.ui.BaseDetailDialog;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.dialogs.DialogShowCallback;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.report.material.MaterialReportHelper;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourceEvent;
import com.bravonex.baselib.resources.ResourceUtils;

/**
 * A group of filters; its type (see FilterTypes) decides what the level slider changes.
 * Groups are also store materials (a filter pack downloaded from the store).
 */
public class FilterGroupInfo extends BaseResourcesInfo implements DialogShowCallback {
    /** The material type of filter packs (their folder under the resource root). */
    public static final int TYPE = 2;

    public String name;
    /** The filter of this group the user picked (null before any). */
    private transient com.bravonex.imagelib.filter.filterinfo.IFilterInfo selFilterInfo;

    public com.bravonex.imagelib.filter.filterinfo.IFilterInfo getSelFilterInfo() {
        return selFilterInfo;
    }

    public void setSelFilterInfo(com.bravonex.imagelib.filter.filterinfo.IFilterInfo info) {
        selFilterInfo = info;
    }

    public FilterGroupInfo() {
        super(TYPE);
    }

    /** The group's filters. */
    // Loaded from the pack's archive; not written to the saved pack lists.
    public transient java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> filterInfoList;

    public void setFilterInfoArray(java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> filters) {
        this.filterInfoList = filters;
    }
    /** A built-in group's name, icon and colour resources. */
    public int nameRes;
    public int iconRes;
    public int colorRes;

    // what the video editor's filter pages read of a group.
    /** Preview images of a pack that is not downloaded yet (from its store entry). */
    public String[] previewUrl = new String[0];
    /** True for the "more in store" entry of a group list, which gets no page. */
    public boolean storeEntry;

    public java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> getFilterInfoList() {
        return filterInfoList;
    }

    /** Colour of the filter labels: the group's colour, grey without one. */
    public int getNameBgColor(android.content.Context context) {
        return context.getResources().getColor(colorRes != 0 ? colorRes : com.bravonex.app.R.color.vh_grey_700);
    }

    /** The group's shown name: its name resource, else its name. */
    public String getNameText(android.content.Context context) {
        return nameRes != 0 ? context.getString(nameRes) : name;
    }

    /** The numeric group id, -1 when the id is not a number. */
    public int getId() {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getPkgName() {
        return packageName;
    }

    public boolean isLocal() {
        return !isCloudData();
    }

    public boolean isStoreEntry() {
        return storeEntry;
    }

    /** A pack made for a newer app version is not supported by this one. */
    public boolean isSupport() {
        return versionCode <= com.bravonex.baselib.util.DeviceUtils.getVersionCode();
    }

    /** A built-in group: its id is the group id (e.g. 24 silhouette, 23 sky). */
    public FilterGroupInfo(int nameRes, int iconRes, int colorRes,
                           java.util.List<com.bravonex.imagelib.filter.filterinfo.IFilterInfo> filters, int groupId) {
        this();
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.filterInfoList = filters;
        this.id = String.valueOf(groupId);
    }

    /** True for a group that came from the store (it has a pack to download), false for a built-in one. */
    public boolean isCloudData() {
        return archivesUrl != null && !archivesUrl.isEmpty();
    }

    @Override
    public int getMaterialType() {
        return TYPE;
    }

    @Override
    public boolean isNeedToPayMaterial() {
        return ResourceUtils.isPaidResource(this);
    }

    @Override
    public boolean isNewResource() {
        return false;
    }

    @Override
    public String getSavePath() {
        return ResourcePathHelper.getArchivePath(this);
    }

    @Override
    public String getDecompressedPath() {
        return ResourcePathHelper.getResourceDirectory(this);
    }

    @Override
    public String getResourceDisplayName() {
        return name != null ? name : packageName;
    }

    @Override
    public String getResourceBannerUrl() {
        return logoUrl;
    }

    @Override
    public boolean isDownloadedToLocal() {
        return archieveState == 2 || archieveState == 3;
    }

    @Override
    public String getResourceDownloadPath() {
        return getSavePath();
    }

    @Override
    public boolean addLocalResourceInfo() {
        return FilterResourceManager.getInstance().addResource(this);
    }

    @Override
    public int confirmArchiveValid(boolean checkValue) {
        return ArchiveStateUtils.getArchiveState(this, checkValue);
    }

    @Override
    public boolean deleteResourceInfo() {
        return FilterResourceManager.getInstance().removeResource(this);
    }

    @Override
    public String getFragmentTag() {
        return DetailPreviewDlgFragment.TAG;
    }

    /**
     * Shows the pack's download dialog (for MainProcessDialogActivity): the downloaded (or used)
     * pack goes out as a ResourceEvent with its folder, which the activity returns to its caller.
     */
    @Override
    public void onDlgShow(FragmentActivity activity) {
        ResourceDetailAdapter<BaseResourcesInfo> adapter = new ResourceDetailAdapter<>(activity);
        adapter.setData(java.util.Collections.singletonList(this));
        DetailPreviewDlgFragment dialog = DetailPreviewDlgFragment.newInstance(this, MaterialReportHelper.getSource(this), 2, adapter, null,
                new BaseDetailDialog.DownloadCallback<BaseResourcesInfo>() {
                    @Override
                    public void onDownloadFinished(BaseResourcesInfo info, String archivePath) {
                        if (archivePath != null) {
                            EventBus.getInstance().post(new ResourceEvent(archivePath, info));
                        }
                    }

                    @Override
                    public void onUseResource(BaseResourcesInfo info) {
                        if (info != null) {
                            EventBus.getInstance().post(new ResourceEvent(info.getDecompressedPath(), info));
                        }
                    }
                });
        FragmentUtils.showDialog(activity.getSupportFragmentManager(), dialog, getFragmentTag());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    /** Groups are the same when their package names are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof FilterGroupInfo
                && (packageName == null ? ((FilterGroupInfo) other).packageName == null
                : packageName.equals(((FilterGroupInfo) other).packageName));
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public static final Parcelable.Creator<FilterGroupInfo> CREATOR = new Parcelable.Creator<FilterGroupInfo>() {
        @Override
        public FilterGroupInfo createFromParcel(Parcel source) {
            FilterGroupInfo info = new FilterGroupInfo();
            info.baseCreateFromParcel(source);
            info.name = source.readString();
            return info;
        }

        @Override
        public FilterGroupInfo[] newArray(int size) {
            return new FilterGroupInfo[size];
        }
    };
}
