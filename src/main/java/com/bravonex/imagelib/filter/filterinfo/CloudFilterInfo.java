package com.bravonex.imagelib.filter.filterinfo;

import android.os.Bundle;
import android.os.Parcel;

import java.io.File;

/**
 * A filter that came from a downloaded filter package: its options (all string values, read by
 * the filter providers) and the folder its files were unpacked to.
 */
public class CloudFilterInfo implements IFilterInfo {
    public final Bundle optionsParams;
    private final String archivePath;
    /** The filter's id in its package, as the reports send it. */
    public int filterId;
    /** Kind of filter (0 = none); a package filter is a real filter. */
    public int type = 1;

    public CloudFilterInfo(String archivePath, Bundle optionsParams) {
        this.archivePath = archivePath;
        this.optionsParams = optionsParams != null ? optionsParams : new Bundle();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getFilterId() {
        return filterId;
    }

    // the name shown in the video filter list: the "name" option of filters.json.
    @Override
    public String getName(android.content.Context context) {
        String name = optionsParams.getString("name");
        return name != null ? name : "";
    }

    /** A file named in the options, as a path inside the package folder. */
    public String resolvePath(String name) {
        if (name == null || archivePath == null || new File(name).isAbsolute()) {
            return name;
        }
        return new File(archivePath, name).getPath();
    }

    // Parcelable (IFilterInfo is): the video editor keeps the chosen filter in its saved state.
    protected CloudFilterInfo(Parcel in) {
        this(in.readString(), in.readBundle(CloudFilterInfo.class.getClassLoader()));
        filterId = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(archivePath);
        dest.writeBundle(optionsParams);
        dest.writeInt(filterId);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudFilterInfo> CREATOR = new Creator<CloudFilterInfo>() {
        @Override
        public CloudFilterInfo createFromParcel(Parcel in) {
            return new CloudFilterInfo(in);
        }

        @Override
        public CloudFilterInfo[] newArray(int size) {
            return new CloudFilterInfo[size];
        }
    };
}
