/*
 * Holds one saved watermark record that Gson turns to and from JSON under the keys given by the
 * SerializedName annotations. The attrib object is marked Transient, so Gson skips it; its JSON
 * copy goes into attribString in the init block instead. The type getter works out the watermark
 * kind from which id range watermarkId falls in. The equals and hashCode methods use the same six
 * constructor values, so two items that are equal always have the same hash.
 */
package com.bravonex.app.watermark.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.watermark.item.WaterMarkConstants
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.baselib.watermark.WatermarkInfo

class WatermarkSaveItem(
    @SerializedName("id") val watermarkId: Int = 0,
    @SerializedName("name") val watermarkName: String = "",
    @SerializedName("info") val watermarkInfo: WatermarkInfo? = null,
    @Transient var attrib: ItemAttrib? = null,
    @SerializedName("imagePath") val imagePath: String = "",
    @SerializedName("fromSource") private val fromSource: Boolean = false
    ) {

    /**
     * Gson skips this field because of Transient, and nothing in this class ever reads or writes
     * it.
     */
    @Transient
    private var kind: WaterMarkKind = WaterMarkKind.Default

    @SerializedName("attribString")
    var attribString: String = ""
        private set

    /**
     * attribString is filled only here, while the object is being built. Assigning attrib later
     * leaves attribString unchanged, and a null attrib leaves it as an empty string.
     */
    init {
        attrib?.let {
            attribString = Gson().toJson(it)
        }
    }

    // The kind is derived from the id range the watermark belongs to.
    val type: WaterMarkKind
        get() = when {
            // The ranges are checked from top to bottom and the first match wins. For example, an
            // id of 4500 gives Left and 5001 gives Top. Any id outside all three ranges gives
            // Default.
            watermarkId in 4000..4999 -> {
                WaterMarkKind.Left
            }
            watermarkId in 5000..5999 -> {
                WaterMarkKind.Top
            }
            watermarkId in WaterMarkConstants.defaultId..(WaterMarkConstants.defaultId + 999) -> {
                WaterMarkKind.Center
            }
            else -> WaterMarkKind.Default
        }

    override fun toString(): String {
        return "WaterMarkSaveItem(id=$watermarkId, name=$watermarkName, info=$watermarkInfo, attrib=$attrib, " +
                "imagePath=$imagePath, fromSource=$fromSource)"
    }

    /**
     * The comparison uses the attrib object rather than attribString, and it leaves out kind.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        return if (other is WatermarkSaveItem) {
            watermarkId == other.watermarkId &&
                    watermarkName == other.watermarkName &&
                    watermarkInfo == other.watermarkInfo &&
                    attrib == other.attrib &&
                    imagePath == other.imagePath &&
                    fromSource == other.fromSource
        } else false;
    }

    /**
     * This takes the usual multiply-by-31 approach over the same fields that equals checks. A null
     * watermarkInfo or attrib adds 0, and fromSource adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = watermarkId;
        result = 31 * result + watermarkName.hashCode();
        result = 31 * result + (watermarkInfo?.hashCode() ?: 0);
        result = 31 * result + (attrib?.hashCode() ?: 0);
        result = 31 * result + (imagePath.hashCode());
        result = 31 * result + (if (fromSource) 1 else 0);
        return result;
    }
}
