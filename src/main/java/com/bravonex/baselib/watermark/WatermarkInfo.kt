/*
 * Holds a watermark's ids and scale, with Gson names for JSON and Parcelable support. The parcel
 * carries id, thumbnailId, imgId and scale in that order, and CREATOR reads them back in the same
 * order through the primary constructor, so the original bitmap sizes stay at -1 after
 * unparceling.
 */
package com.bravonex.baselib.watermark

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WatermarkInfo(id: Int, thumbnailId: Int, imgId: Int, scale: Float) : Parcelable {
    @SerializedName("id")
    var id: Int = id

    @SerializedName("thumbnailId")
    var thumbnailId: Int = thumbnailId

    @SerializedName("imgId")
    var imgId: Int = imgId

    @SerializedName("scale")
    var scale: Float = scale

    // Not written to the parcel.
    @SerializedName("oriBitmapWidth")
    var oriBitmapWidth = -1

    @SerializedName("oriBitmapHeight")
    var oriBitmapHeight = -1

    constructor() : this(0, 0, 0, 0f)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel's read order, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(thumbnailId)
        parcel.writeInt(imgId)
        parcel.writeFloat(scale)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkInfo> = object : Parcelable.Creator<WatermarkInfo> {
            override fun createFromParcel(`in`: Parcel): WatermarkInfo {
                return WatermarkInfo(`in`.readInt(), `in`.readInt(), `in`.readInt(), `in`.readFloat())
            }

            override fun newArray(size: Int): Array<WatermarkInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
