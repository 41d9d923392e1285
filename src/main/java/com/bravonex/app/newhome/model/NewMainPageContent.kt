/*
 * Carries a position, a content type and a content id between Android components as a Parcelable,
 * writing and reading them in one fixed order.
 */
package com.bravonex.app.newhome.model

import android.os.Parcel
import android.os.Parcelable

class NewMainPageContent(val position: Byte = 0, val contentType: Byte = 0, val contentId: String = "") : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes a byte, a byte, then a string; createFromParcel must read in this same order, or the
     * fields shift.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(position)
        parcel.writeByte(contentType)
        parcel.writeString(contentId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewMainPageContent) return false
        return position == other.position &&
                contentType == other.contentType &&
                contentId == other.contentId
    }

    /**
     * Byte values are added as Ints; position 1, type 2 and an empty id give 1, 33, then 1023.
     */
    override fun hashCode(): Int {
        var result = position.toInt()
        result = 31 * result + contentType
        result = 31 * result + contentId.hashCode()
        return result
    }

    override fun toString(): String {
        return "NewMainPageContent(position=$position, contentType=$contentType, contentId=$contentId)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewMainPageContent> = ContentCreator()
    }

    class ContentCreator : Parcelable.Creator<NewMainPageContent> {
        override fun createFromParcel(parcel: Parcel): NewMainPageContent {
            // A null string read back becomes an empty id.
            return NewMainPageContent(parcel.readByte(), parcel.readByte(), parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<NewMainPageContent?> {
            return arrayOfNulls(size)
        }

    }
}
