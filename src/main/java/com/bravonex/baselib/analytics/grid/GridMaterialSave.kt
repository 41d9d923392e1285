/*
 * Reports a saved material's type and id as the grid_material_save event. The companion's
 * reportSave builds the event and passes it to reportAsync in a single call.
 */
package com.bravonex.baselib.analytics.grid

/**
功能：素材保存分析
name：grid_material_save
 */
class GridMaterialSave(private val materialType: Byte,
                       private val materialId: String) : GridEvent() {

    override fun getEventName(): String = "grid_material_save"

    override fun toString(): String {
        return "material_type=$materialType&material_id=$materialId"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridMaterialSave) return false

        if (materialType != o.materialType) return false
        return materialId == o.materialId
    }

    override fun hashCode(): Int {
        var result = materialType.toInt()
        result = 31 * result + materialId.hashCode()
        return result
    }

    companion object {
        @Suppress("NOTHING_TO_INLINE")
        inline fun reportSave(materialType: Byte, materialId: String) {
            // Each call creates a new event object, and because the function is inline, the
            // construction happens at the caller's site.
            GridMaterialSave(materialType, materialId).reportAsync()
        }
    }
}
