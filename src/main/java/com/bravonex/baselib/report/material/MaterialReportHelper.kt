package com.bravonex.baselib.report.material

import com.bravonex.baselib.resources.BaseResourcesInfo

/**
 * Report source of a material in a list: 1 from the online list, 2 already downloaded.
 */
object MaterialReportHelper {
    @JvmStatic
    fun getSource(info: BaseResourcesInfo?): Byte =
        if (info != null && (info.archieveState == 2 || info.archieveState == 3)) 2 else 1
}
