/*
 * Carries the chosen music's file path and its start offset in milliseconds between components as
 * a Parcelable.
 */
package com.bravonex.app.videoedit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The background music chosen for a video: the audio file and where in it the music starts.
 */
public class MusicData implements Parcelable {
    public String path;
    public long startTimeMs;

    public MusicData(String path, long startTimeMs) {
        this.path = path;
        this.startTimeMs = startTimeMs;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, string then long; changing one
     * order without the other mixes the values up.
     */
    protected MusicData(Parcel in) {
        path = in.readString();
        startTimeMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(startTimeMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a parcel.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };
}
