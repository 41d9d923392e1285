/*
 * Builds one grid_material event per call and sends it through reportAsync. Each int argument is
 * cut down to a byte and each null string becomes an empty one. The static helpers fix the act
 * code. The two BaseResourcesInfo helpers take the id, buy type and material type from the
 * material itself, and do nothing when it is null.
 */
package com.bravonex.baselib.analytics.grid;

import com.bravonex.baselib.analytics.base.PurchaseTypeHelper;
import com.bravonex.baselib.resources.BaseResourcesInfo;

/**
 * Grid-family material event, the grid twin of MaterialStatsEvent (same acts: 1 view, 2 click,
 * 21/22 use, 51 purchase, 52 restore). Grid events are switched off by GridEvent.
 * name: grid_material
 */
public class Metrics extends GridEvent {
    private final byte category;
    private final byte act;
    private final byte source;
    private final String materialId;
    private final byte buyType;
    private final byte materialType;
    private final String tag;

    public Metrics(int category, int act, int source, String materialId, int buyType, int materialType, String tag) {
        // The byte cast keeps only the low eight bits, so a value above 127 wraps: 200 is reported
        // as -56.
        this.category = (byte) category;
        this.act = (byte) act;
        this.source = (byte) source;
        this.materialId = materialId == null ? "" : materialId;
        this.buyType = (byte) buyType;
        this.materialType = (byte) materialType;
        this.tag = tag == null ? "" : tag;
    }

    @Override
    public String getEventName() {
        return "grid_material";
    }

    @Override
    public String toString() {
        return "ma_cat=" + category + "&act=" + act + "&source=" + source + "&ma_uid=" + materialId
                + "&buy_type=" + buyType + "&ma_type=" + materialType + "&tag=" + tag;
    }

    public static void reportMaterialAction(int category, int source, String materialId, int materialType, String tag) {
        // Act 21 always goes out with buy type 0, whatever the material.
        new Metrics(category, 21, source, materialId, 0, materialType, tag).reportAsync();
    }

    public static void reportClick(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new Metrics(category, 22, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportSuccess(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new Metrics(category, 51, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportFailure(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new Metrics(category, 52, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportTagged(int category, int source, String materialId, int buyType, int materialType, String tag) {
        // Sends the same act 52 as reportFailure; it differs only in taking the buy type as an
        // int.
        new Metrics(category, 52, source, materialId, buyType, materialType, tag).reportAsync();
    }

    /** A material shown in a list (act 1). */
    public static void reportShow(int category, byte source, BaseResourcesInfo info) {
        if (info == null) {
            return;
        }
        // A show always carries buy type 0; only the click below works the buy type out.
        new Metrics(category, 1, source, info.id, 0, PurchaseTypeHelper.getMaterialType(info), "").reportAsync();
    }

    /** A material clicked in a list (act 2). */
    public static void reportClick(int category, byte source, BaseResourcesInfo info) {
        if (info == null) {
            return;
        }
        // getBuyType checks limited (4), then free (1), then product (3), and otherwise gives 2,
        // so a limited paid material reports 4.
        new Metrics(category, 2, source, info.id, PurchaseTypeHelper.getBuyType(info),
                PurchaseTypeHelper.getMaterialType(info), "").reportAsync();
    }
}
