package com.bravonex.baselib.stats.data;

import com.bravonex.baselib.analytics.base.PurchaseTypeHelper;
import com.bravonex.baselib.resources.BaseResourcesInfo;

/**
 * Report field values taken from report subjects.
 */
public class ReportParams {
    /** Fields of a material: its buy type and its material type. */
    public static class Resource {
        public static byte getMaUid(BaseResourcesInfo info) {
            return (byte) PurchaseTypeHelper.getBuyType(info);
        }

        public static int getMaCat(BaseResourcesInfo info) {
            return PurchaseTypeHelper.getMaterialType(info);
        }
    }
}
