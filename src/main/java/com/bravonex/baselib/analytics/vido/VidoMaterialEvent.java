/*
 * Builds material analytics records as a ContentValues map of seven keys and writes them as
 * key=value pairs joined with '&' under vido_material. Each static helper fixes the act code (1,
 * 2, 21, 22, 41, 42, 51 or 52) and forwards to a constructor, which narrows every int code to a
 * byte before storing it. The resource helpers take the id, buy type and material type from a
 * BaseResourcesInfo and skip a null one; every helper ends in reportAsync.
 */
package com.bravonex.baselib.analytics.vido;

import android.content.ContentValues;

import com.bravonex.baselib.analytics.base.PurchaseTypeHelper;
import com.bravonex.baselib.resources.BaseResourcesInfo;

import java.util.Map;
import java.util.Set;

public class VidoMaterialEvent extends BaseStats {
    /**
     * Both constructors put the same seven keys, tag included, so toString never sees an empty set
     * from them.
     */
    private ContentValues values = new ContentValues();

    /**
     * Private overload that fills tag with "999"; an int such as 200 narrows to byte -56 before
     * boxing.
     */
    private VidoMaterialEvent(int maCat, int act, int source, String maUid, int buyType, int maType) {
        values.put("ma_cat", Byte.valueOf((byte) maCat));
        values.put("act", Byte.valueOf((byte) act));
        values.put("source", Byte.valueOf((byte) source));
        values.put("buy_type", Byte.valueOf((byte) buyType));
        values.put("ma_uid", maUid);
        values.put("ma_type", Byte.valueOf((byte) maType));
        values.put("tag", "999");
    }

    public VidoMaterialEvent(int maCat, int act, int source, String maUid, int buyType, int maType, String tag) {
        values.put("ma_cat", Byte.valueOf((byte) maCat));
        values.put("act", Byte.valueOf((byte) act));
        values.put("source", Byte.valueOf((byte) source));
        values.put("buy_type", Byte.valueOf((byte) buyType));
        values.put("ma_uid", maUid);
        values.put("ma_type", Byte.valueOf((byte) maType));
        values.put("tag", tag);
    }

    @Override
    public String getEventName() {
        return "vido_material";
    }

    @Override
    public String toString() {
        // Key order follows the set's iteration order, which this code does not control.
        Set<Map.Entry<String, Object>> dataSet = values.valueSet();
        // Guards the separator removal below: on an empty builder lastIndexOf would return -1, and
        // deleteCharAt(-1) throws.
        if (dataSet.size() == 0) {
            return "";
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> entry : dataSet) {
            data.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the separator added after the last pair, so "act=21&tag=999&" becomes
        // "act=21&tag=999"; an '&' inside a value is left alone because the trailing one is always
        // last.
        data.deleteCharAt(data.lastIndexOf("&"));
        return data.toString();
    }

    /**
     * @param maCat  素材类型
     * @param source 素材来源
     * @param maUid  素材id
     * @param maType 素材分类
     */
    public static void report(int maCat, int source, String maUid, int maType) {
        new VidoMaterialEvent(maCat, 21, source, maUid, 0, maType).reportAsync();
    }

    public static void report(int maCat, int source, String maUid, int maType, String tag) {
        new VidoMaterialEvent(maCat, 21, source, maUid, 0, maType, tag).reportAsync();
    }

    /**
     * The reportWithType, reportExtra and reportMore pairs differ only in act (22, 51, 52) and
     * take a buy type from the caller; their forms without a tag store tag "999".
     */
    public static void reportWithType(int maCat, int source, String maUid, byte buyType, int maType, String tag) {
        new VidoMaterialEvent(maCat, 22, source, maUid, buyType, maType, tag).reportAsync();
    }

    public static void reportWithType(int maCat, int source, String maUid, byte buyType, int maType) {
        new VidoMaterialEvent(maCat, 22, source, maUid, buyType, maType).reportAsync();
    }

    public static void reportExtra(int maCat, int source, String maUid, byte buyType, int maType, String tag) {
        new VidoMaterialEvent(maCat, 51, source, maUid, buyType, maType, tag).reportAsync();
    }

    public static void reportExtra(int maCat, int source, String maUid, byte buyType, int maType) {
        new VidoMaterialEvent(maCat, 51, source, maUid, buyType, maType).reportAsync();
    }

    public static void reportMore(int maCat, int source, String maUid, byte buyType, int maType, String tag) {
        new VidoMaterialEvent(maCat, 52, source, maUid, buyType, maType, tag).reportAsync();
    }

    public static void reportMore(int maCat, int source, String maUid, byte buyType, int maType) {
        new VidoMaterialEvent(maCat, 52, source, maUid, buyType, maType).reportAsync();
    }

    public static void reportExtraPlain(int maCat, int source, String maUid, int maType, String tag) {
        new VidoMaterialEvent(maCat, 41, source, maUid, 0, maType, tag).reportAsync();
    }

    public static void reportMorePlain(int maCat, int source, String maUid, int maType, String tag) {
        new VidoMaterialEvent(maCat, 42, source, maUid, 0, maType, tag).reportAsync();
    }

    public static void reportResource(int maCat, byte source, BaseResourcesInfo info) {
        // A null info is dropped without reporting, as in the other resource helpers.
        if (info == null) {
            return;
        }
        // Act 2 carries the buy type and material type that PurchaseTypeHelper works out from
        // info; the act 1 helpers below send buy_type 0 instead.
        new VidoMaterialEvent(maCat, 2, source, info.id, PurchaseTypeHelper.Companion.getBuyType(info), PurchaseTypeHelper.Companion.getMaterialType(info)).reportAsync();
    }

    /** A material shown in a list (act 1). */
    public static void reportShow(int maCat, byte source, BaseResourcesInfo info) {
        reportResourceUse(maCat, source, info);
    }

    /** A material clicked in a list (act 2). */
    public static void reportClick(int maCat, byte source, BaseResourcesInfo info) {
        reportResource(maCat, source, info);
    }

    public static void reportResourceUse(int maCat, byte source, BaseResourcesInfo info) {
        if (info == null) {
            return;
        }
        new VidoMaterialEvent(maCat, 1, source, info.id, 0, PurchaseTypeHelper.Companion.getMaterialType(info)).reportAsync();
    }

    /**
     * The same act 1 record as reportResourceUse, but with a tag from the caller instead of "999".
     */
    public static void reportResource(int maCat, byte source, BaseResourcesInfo info, String tag) {
        if (info == null) {
            return;
        }
        new VidoMaterialEvent(maCat, 1, source, info.id, 0, PurchaseTypeHelper.Companion.getMaterialType(info), tag).reportAsync();
    }

    public static void reportSimple(byte source, String maUid, int maType) {
        // Fixes ma_cat to 3 and act to 1, with buy_type 0.
        new VidoMaterialEvent(3, 1, source, maUid, 0, maType, "999").reportAsync();
    }
}
