package com.bravonex.app.release;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of Parcelable objects: written to a parcel and read back through the class's CREATOR.
 */
public class ParcelCopier {

    public static Object copy(Parcelable source) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
