/*
 * Records a polaroid action code and a package name for the grid_polaroid event, with equals and
 * hashCode taken over both fields.
 */
package com.bravonex.baselib.analytics.grid

/**
 *  polaroid属性埋点
 *  name: grid_polaroid
 */
class GridPolaroid(
    private val act : Int = 0,
    private val pkgName : String = ""
    ) : GridEvent() {

    override fun getEventName(): String {
        return  "grid_polaroid"
    }

    override fun toString(): String {
        // The package name goes out under the key share, so act=1 with the default empty name
        // gives act=1&share=.
        return "act=$act&share=$pkgName"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridPolaroid) return false

        if (act != o.act) return false
        return pkgName == o.pkgName
    }

    override fun hashCode(): Int {
        var result = act
        result = 31 * result + pkgName.hashCode()
        return result
    }

    companion object
}
