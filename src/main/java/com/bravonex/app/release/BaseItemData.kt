/*
 * Holds the mutable state of one editable item: geometry (bounds vertices, transform matrix,
 * scale, rotation), visibility and edit flags, and shadow, stroke and blend values. width() and
 * height() come from distances between entries of the untransformed vertex array, multiplied by
 * the scale fields. anchorPoint() instead maps the vertices through matrix into a shared scratch
 * array. Parcelling keeps only a presence marker: writeToParcel writes 1, and the CREATOR builds a
 * fresh default instance when it reads a nonzero int, so no field values cross the parcel.
 */
package com.bravonex.app.release

import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import com.bravonex.app.release.item.ItemGeometry
import kotlin.math.sqrt

open class BaseItemData : Parcelable, ItemGeometry {

    var context: Context? = null
    var index: Int = 0
    var itemId: Int = 0
    var origin: Point? = null

    open var isInPersonalizeTab = false

    var name: String? = null

    var baseWidth: Float = 0F
    var baseHeight: Float = 0F

    open var baseWidthFromLayout: Float = 0F
    var baseHeightFromLayout: Float = 0F
    open var rotation: Float = 0F
        set(value) {
            field = value
        }
    var pivotX: Float = 0F

    var shadowColor: Int = 0
    var shadowDx: Float = 0F
    var shadowDy: Float = 0F
    var strokeColor: Int = 0
    /** Opacity, 0 to 255. */
    open var alpha: Int = 255
    /**
     * Java callers see this getter as isLocked() rather than getLocked().
     */
    @get:JvmName("isLocked")
    var locked = false
    var isVisible = true
    var flipX = false
    var flipY = false
    var isEditing = false
    var isDeleted = false
    var blendMode: Int = 0
    var layer: Int = 0
    var inverseMatrix = Matrix()
    open var isHidden = false

    var zOrder: Int = 0
    open var scaleX: Float = 1f
        get() {
            return field
        }
        set(value) {
            var localScaleX : Int = if (value < 1){
                -1
            } else if (value == 1f) {
                0
            } else{
                1
            }
            field = value
        }
    var scaleY: Float = 1f
    var matrix = Matrix()

    /**
     * Nine x,y pairs in item space, which Java sees as getPoints and setPoints. Pairs 0 and 2 give
     * the width edge, pairs 0 and 6 give the height edge, and pair 8 is the anchor.
     */
    @get:JvmName("getPoints")
    @set:JvmName("setPoints")
    var boundsVertices: FloatArray = floatArrayOf(
        0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f
    )

    /**
     * Scratch output for anchorPoint, overwritten on each call; it must hold at least as many
     * floats as boundsVertices.
     */
    var mappedPoints: FloatArray = floatArrayOf(
        0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f
    )

    var offset = floatArrayOf(0f, 0f)

    /** Screen offsets kept in step with the matrix by BaseItem.translate. */
    var translateX: Float = 0F
    var translateY: Float = 0F

    /** The stored scale that BaseItem applies to its measured size. */
    fun getScale(): Float = scaleX

    /**
     * Returns a new two-element array rather than a view into mappedPoints, so callers may keep it
     * across later calls.
     */
    override fun anchorPoint(): FloatArray {
        matrix.mapPoints(mappedPoints, boundsVertices)
        return floatArrayOf(mappedPoints[16], mappedPoints[17])
    }

    @JvmName("getDistance")
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val x = x1 - x2
        val y = y1 - y2
        return sqrt((x * x) + (y * y))
    }

    /**
     * Example: pair 0 at (0,0), pair 2 at (3,4) and scaleX 2 give 5 × 2 = 10. matrix is not
     * applied here, so rotation does not change the result.
     */
    override fun width(): Float {
        return distance(
            boundsVertices[0],
            boundsVertices[1],
            boundsVertices[4],
            boundsVertices[5]
        ) * scaleX
    }

    override fun height(): Float {
        return distance(
            boundsVertices[0],
            boundsVertices[1],
            boundsVertices[12],
            boundsVertices[13]
        ) * scaleY
    }

    /**
     * Returns the stored baseWidth, which is separate from the vertex-derived width().
     */
    open fun getWidth(): Float {
        return baseWidth
    }

    open fun setWidth(width: Float) {
        baseWidth = width
    }

    open fun getHeight(): Float {
        return baseHeight
    }

    open fun setHeight(height: Float) {
        baseHeight = height
    }

    override fun move(dx: Float, dy: Float) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }


    companion object {
        private var TAG = "BaseItemData"

        @JvmField
        val CREATOR: Parcelable.Creator<BaseItemData> = BaseItemDataCreator()
    }

    class BaseItemDataCreator : Parcelable.Creator<BaseItemData> {
        override fun createFromParcel(parcel: Parcel): BaseItemData? {
            return if (parcel.readInt() != 0) BaseItemData() else null
        }

        override fun newArray(size: Int): Array<BaseItemData?>? {
            return arrayOfNulls<BaseItemData>(size)
        }
    }
}
