/*
 * Reports page status events that carry a page type, an act and a status, sent through reportAsync
 * under one fixed event name.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * PageStatus
 */
public class PageStatusEvent extends GridEvent {
    private final byte pageType;
    private final byte act;
    private final byte status;

    public PageStatusEvent(byte pageType, byte act, byte status) {
        super();

        this.pageType = pageType;
        this.act = act;
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("pagetype=").append(pageType)
                .append("&act=").append(act)
                .append("&status=").append(status);

        return sb.toString();
    }

    /**
     * Action reports and state reports share this event type, and each helper sets the field it
     * does not use to zero. For example, reportAction(2, 5) renders pagetype=2&act=5&status=0.
     */
    public static void reportAction(byte pageType, byte act) {
        new PageStatusEvent(pageType, act, (byte) 0).reportAsync();
    }

    public static void reportState(byte pageType, byte status) {
        new PageStatusEvent(pageType, (byte) 0, status).reportAsync();
    }

    @Override
    public String getEventName() {
        return "grid_dynamic_feature";
    }
}
