package com.bravonex.baselib.report.material

import com.bravonex.baselib.resources.BaseResourcesInfo

/**
 * Report source of a material in a list: 1 from the online list, 2 already downloaded.
 */
object MaterialReportHelper {
    @JvmStatic
    fun getSource(info: BaseResourcesInfo?): Byte =
        if (info != null && (info.archieveState == 2 || info.archieveState == 3)) 2 else 1

    /** Buy type of a grid layout in the material reports: 0 free, 1 paid. */
    @JvmStatic
    fun resolve(info: com.bravonex.app.grids.GridItemInfo?): Int = if (info == null || info.isFree) 0 else 1
}
