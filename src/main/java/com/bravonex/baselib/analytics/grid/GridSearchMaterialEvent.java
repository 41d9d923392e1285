/*
 * Records a material search as a search type byte and an action byte, written as search_type and
 * act pairs under the name held in eventName.
 */
package com.bravonex.baselib.analytics.grid;

public class GridSearchMaterialEvent extends GridEvent {
    //搜索方式
    public static byte SEARCH_TYPE_A = 1;
    public static byte SEARCH_TYPE_B = 2;
    //操作类型
    public static byte ACT_A = 1;
    public static byte ACT_B = 2;
    private String eventName = "grid_search_material";
    private byte searchType;
    private byte act;

    /**
     * Any byte is accepted; the public constants are not enforced here.
     */
    public GridSearchMaterialEvent(byte searchType, byte act) {
        this.searchType = searchType;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public String toString() {
        return "search_type=" + searchType + '&' + "act=" + act;
    }
}
