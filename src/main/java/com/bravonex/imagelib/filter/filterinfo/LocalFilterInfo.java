/*
 * Holds one built-in filter as four fixed ints and carries them through a Parcel so a saved editor
 * state can restore the chosen filter. getName looks its label up in the given context's
 * resources.
 */
package com.bravonex.imagelib.filter.filterinfo;

import android.os.Parcel;

/**
 * A filter built into the app: its id, its kind (0 = no filter), the resource of its name and its
 * strength (1 = full).
 */
public class LocalFilterInfo implements IFilterInfo {
    private final int filterId;
    private final int type;
    private final int nameResId;
    private final int intensity;

    public LocalFilterInfo(int filterId, int type, int nameResId, int intensity) {
        this.filterId = filterId;
        this.type = type;
        this.nameResId = nameResId;
        this.intensity = intensity;
    }

    protected LocalFilterInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads come back as filterId, type,
        // nameResId, intensity, which is the order writeToParcel writes them; change both
        // together.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getFilterId() {
        return filterId;
    }

    // the name shown in the video filter list.
    @Override
    public String getName(android.content.Context context) {
        // A zero resource id means the filter has no name, so an empty string is returned instead
        // of looking up resource 0.
        return nameResId != 0 ? context.getString(nameResId) : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterId);
        dest.writeInt(type);
        dest.writeInt(nameResId);
        dest.writeInt(intensity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalFilterInfo> CREATOR = new Creator<LocalFilterInfo>() {
        @Override
        public LocalFilterInfo createFromParcel(Parcel in) {
            // Rebuilds the filter through the Parcel constructor, reading the four ints back in
            // written order.
            return new LocalFilterInfo(in);
        }

        @Override
        public LocalFilterInfo[] newArray(int size) {
            return new LocalFilterInfo[size];
        }
    };
}
