/*
 * Stores the source, state and size of one cache clean-up as an analytics event and renders them
 * as an ampersand-joined key=value string under a fixed event name.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

public class ClearCachesEvent extends GridEvent {
    private byte clearCaches;
    private byte act;
    private long size;

    /**
     * @param clearCaches : 缓存来源
     * @param act         : 当前状态
     * @param size        : 清理大小
     */
    public ClearCachesEvent(byte clearCaches, byte act, long size) {
        super();

        this.clearCaches = clearCaches;
        this.act = act;
        this.size = size;
    }

    @Override
    public String toString() {
        // Bytes and the long are appended as decimal numbers, so the values 3, 1 and 2048 give
        // clearcaches=3&act=1&size=2048.
        StringBuilder sb = new StringBuilder();

        // 清理来源
        sb.append("clearcaches=").append(clearCaches)
                // 当前状态
                .append("&act=").append(act)
                // 清理大小
                .append("&size=").append(size);

        return sb.toString();
    }

    @Override
    public String getEventName() {
        return "grid_clearcaches_android";
    }

}
