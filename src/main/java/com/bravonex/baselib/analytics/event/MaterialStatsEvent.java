/*
 * Builds bizny_material events by storing seven fields (ma_cat, act, source, buy_type, ma_uid,
 * ma_type, tag) in a ContentValues. toString then joins them as key=value pairs separated by '&'.
 * The static helpers are the usual entry points. Each one fixes the act code for its kind of
 * report (21, 22, 51, 52, 41, 42, 1, 2), builds an event and hands it to the inherited
 * reportAsync. Helpers without a tag parameter go through the private constructor, which sets tag
 * to "999".
 */
package com.bravonex.baselib.analytics.event;

import android.content.ContentValues;

import com.bravonex.baselib.resources.BaseResourcesInfo;

import java.util.Map;
import java.util.Set;

public class MaterialStatsEvent extends BaseEvent {
    private ContentValues values = new ContentValues();

    /**
     * Same as the public constructor, except tag is always "999". Only the static helpers that
     * take no tag call it.
     */
    private MaterialStatsEvent(int category, int action, int source, String materialId, int buyType, int materialType) {
        // Every int code is narrowed to a byte, so values outside -128..127 wrap around; for
        // example, 200 is stored as -56.
        this.values.put("ma_cat", Byte.valueOf((byte) category));
        this.values.put("act", Byte.valueOf((byte) action));
        this.values.put("source", Byte.valueOf((byte) source));
        this.values.put("buy_type", Byte.valueOf((byte) buyType));
        this.values.put("ma_uid", materialId);
        this.values.put("ma_type", Byte.valueOf((byte) materialType));
        this.values.put("tag", "999");
    }

    @Override
    public String getEventName() {
        return "bizny_material";
    }

    public MaterialStatsEvent(int category, int action, int source, String materialId, int buyType, int materialType, String tag) {
        this.values.put("ma_cat", Byte.valueOf((byte) category));
        this.values.put("act", Byte.valueOf((byte) action));
        this.values.put("source", Byte.valueOf((byte) source));
        this.values.put("buy_type", Byte.valueOf((byte) buyType));
        this.values.put("ma_uid", materialId);
        this.values.put("ma_type", Byte.valueOf((byte) materialType));
        this.values.put("tag", tag);
    }

    @Override
    public String toString() {
        // Entries come out in whatever order ContentValues iterates them, which need not match the
        // order of the put calls.
        Set<Map.Entry<String, Object>> entrySet = this.values.valueSet();
        if (entrySet.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet) {
            sb.append(entry.getKey());
            sb.append("=");
            // A null materialId is stored as null and appended as the text "null".
            sb.append(entry.getValue());
            sb.append("&");
        }
        // Drops the single trailing separator, so "a=1&b=2&" becomes "a=1&b=2".
        sb.deleteCharAt(sb.lastIndexOf("&"));
        return sb.toString();
    }

    /**
     * Passes straight through to the inherited reportAsync.
     */
    public void report() {
        reportAsync();
    }

    /**
     * Act code 21 with buy type 0 and the default "999" tag.
     */
    public static void reportMaterialAction(int category, int source, String materialId, int materialType) {
        new MaterialStatsEvent(category, 21, source, materialId, 0, materialType).reportAsync();
    }

    public static void reportMaterialActionWithTag(int category, int source, String materialId, int materialType, String tag) {
        new MaterialStatsEvent(category, 21, source, materialId, 0, materialType, tag).reportAsync();
    }

    /**
     * Act code 22 with the caller's buy type. The NoTag variant below sends the same event with
     * tag "999".
     */
    public static void reportMaterialUse(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new MaterialStatsEvent(category, 22, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportMaterialUseNoTag(int category, int source, String materialId, byte buyType, int materialType) {
        new MaterialStatsEvent(category, 22, source, materialId, buyType, materialType).reportAsync();
    }

    /**
     * Act code 51 with the caller's buy type. The NoTag variant differs only in using tag "999".
     */
    public static void reportMaterialPurchase(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new MaterialStatsEvent(category, 51, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportMaterialPurchaseNoTag(int category, int source, String materialId, byte buyType, int materialType) {
        new MaterialStatsEvent(category, 51, source, materialId, buyType, materialType).reportAsync();
    }

    /**
     * Act code 52 with the caller's buy type. The NoTag variant differs only in using tag "999".
     */
    public static void reportMaterialRestore(int category, int source, String materialId, byte buyType, int materialType, String tag) {
        new MaterialStatsEvent(category, 52, source, materialId, buyType, materialType, tag).reportAsync();
    }

    public static void reportMaterialRestoreNoTag(int category, int source, String materialId, byte buyType, int materialType) {
        new MaterialStatsEvent(category, 52, source, materialId, buyType, materialType).reportAsync();
    }

    /**
     * Act code 41, and 42 in reportMaterialDownloadEnd below. Both use buy type 0 and the caller's
     * tag.
     */
    public static void reportMaterialDownloadStart(int category, int source, String materialId, int materialType, String tag) {
        new MaterialStatsEvent(category, 41, source, materialId, 0, materialType, tag).reportAsync();
    }

    public static void reportMaterialDownloadEnd(int category, int source, String materialId, int materialType, String tag) {
        new MaterialStatsEvent(category, 42, source, materialId, 0, materialType, tag).reportAsync();
    }

    /**
     * With a null info nothing is reported. Otherwise act is 2, and buy type and material type are
     * both derived from the info by PurchaseTypeHelper.
     */
    public static void reportResourceAdd(int category, byte source, BaseResourcesInfo baseResourcesInfo) {
        if (baseResourcesInfo == null) {
            return;
        }
        new MaterialStatsEvent(category, 2, source, baseResourcesInfo.id, com.bravonex.baselib.analytics.base.PurchaseTypeHelper.getBuyType(baseResourcesInfo), com.bravonex.baselib.analytics.base.PurchaseTypeHelper.getMaterialType(baseResourcesInfo)).reportAsync();
    }

    /** A material shown in a list: the view event. */
    public static void reportShow(int category, byte source, BaseResourcesInfo info) {
        reportResourceView(category, source, info);
    }

    /** A material clicked in a list: the add event. */
    public static void reportClick(int category, byte source, BaseResourcesInfo info) {
        reportResourceAdd(category, source, info);
    }

    /**
     * Act code 1 with buy type 0; only the material type comes from PurchaseTypeHelper. With a
     * null info nothing is reported.
     */
    public static void reportResourceView(int category, byte source, BaseResourcesInfo baseResourcesInfo) {
        if (baseResourcesInfo == null) {
            return;
        }
        new MaterialStatsEvent(category, 1, source, baseResourcesInfo.id, 0, com.bravonex.baselib.analytics.base.PurchaseTypeHelper.getMaterialType(baseResourcesInfo)).reportAsync();
    }

    public static void reportResourceViewWithTag(int category, byte source, BaseResourcesInfo baseResourcesInfo, String tag) {
        if (baseResourcesInfo == null) {
            return;
        }
        new MaterialStatsEvent(category, 1, source, baseResourcesInfo.id, 0, com.bravonex.baselib.analytics.base.PurchaseTypeHelper.getMaterialType(baseResourcesInfo), tag).reportAsync();
    }

    /**
     * Fixes category 3 and act 1. It passes "999" explicitly, which matches the tag of the private
     * constructor.
     */
    public static void reportMaterialEntry(byte source, String materialId, int materialType) {
        new MaterialStatsEvent(3, 1, source, materialId, 0, materialType, "999").reportAsync();
    }
}
