/*
 * Carries a package URL, file name, image count and optional app version between Android
 * components, written to and read from a Parcel by hand.
 */
package com.bravonex.app.release.gridtemplate

import android.os.Parcel
import android.os.Parcelable

data class GridTemplateLaunchInfo(
	val pkgUrl: String,
	val fileName:String,
	val imageCount:Int,
	val appVersion:String?
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR = LaunchInfoCreator()
	}
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order here must match the read order in createFromParcel, or the values land in
	 * the wrong fields.
	 */
	override fun writeToParcel(parcel: Parcel, flag: Int) {
		parcel.writeString(pkgUrl)
		parcel.writeString(fileName)
		parcel.writeInt(imageCount)
		parcel.writeString(appVersion)
	}

	class LaunchInfoCreator : Parcelable.Creator<GridTemplateLaunchInfo> {
		override fun createFromParcel(source: Parcel): GridTemplateLaunchInfo {
			// The first two strings are asserted non-null, so a parcel without them throws;
			// appVersion may come back null.
			return GridTemplateLaunchInfo(source.readString()!!,
				source.readString()!!, source.readInt(), source.readString())
		}
		override fun newArray(size: Int): Array<GridTemplateLaunchInfo?> {
			return arrayOfNulls(size)
		}
	}

}
