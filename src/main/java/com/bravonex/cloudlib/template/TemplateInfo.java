package com.bravonex.cloudlib.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravonex.baselib.resources.BaseResourcesInfo;

/**
 * A cloud template: its ids (id is the store material's), its thumbnail and the material type and
 * tag it is reported under. It is shown in the material detail dialogs like other store materials;
 * it needs no download of its own, the template loader fetches it on use.
 */
public class TemplateInfo extends BaseResourcesInfo {
    public int numericId;
    public String thumbUrl;
    /** Thumbnail width in pixels at density 1.5. */
    public int thumbWidth;
    public int materialType;
    public String tag;

    public int getNumericId() {
        return numericId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public TemplateInfo() {
        super(0);
    }

    @Override
    public int getMaterialType() {
        return materialType;
    }

    @Override
    public boolean isNeedToPayMaterial() {
        return false;
    }

    @Override
    public boolean isNewResource() {
        return false;
    }

    @Override
    public String getSavePath() {
        return null;
    }

    @Override
    public String getDecompressedPath() {
        return null;
    }

    @Override
    public String getResourceDisplayName() {
        return tag;
    }

    @Override
    public String getResourceBannerUrl() {
        return thumbUrl;
    }

    @Override
    public boolean isDownloadedToLocal() {
        return true;
    }

    @Override
    public String getResourceDownloadPath() {
        return null;
    }

    @Override
    public boolean addLocalResourceInfo() {
        return false;
    }

    @Override
    public int confirmArchiveValid(boolean checkValue) {
        return 2;
    }

    @Override
    public boolean deleteResourceInfo() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(numericId);
        dest.writeString(thumbUrl);
        dest.writeInt(thumbWidth);
        dest.writeInt(materialType);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<TemplateInfo> CREATOR = new Parcelable.Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel source) {
            TemplateInfo info = new TemplateInfo();
            info.baseCreateFromParcel(source);
            info.numericId = source.readInt();
            info.thumbUrl = source.readString();
            info.thumbWidth = source.readInt();
            info.materialType = source.readInt();
            info.tag = source.readString();
            return info;
        }

        @Override
        public TemplateInfo[] newArray(int size) {
            return new TemplateInfo[size];
        }
    };
}
