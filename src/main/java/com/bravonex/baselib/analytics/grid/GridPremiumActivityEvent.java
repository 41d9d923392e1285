/*
 * Immutable premium-activity analytics record: the constructor captures five values, and toString
 * joins them as key=value pairs with '&' under grid_premium_activity.
 */
package com.bravonex.baselib.analytics.grid;

public class GridPremiumActivityEvent extends GridEvent {
    private final byte member;
    private final byte plan;
    private final String skuId;
    private final byte switchTo;
    private final byte source;

    public GridPremiumActivityEvent(byte member, byte plan, String skuId, byte switchTo, byte source) {
        this.member = member;
        this.plan = plan;
        this.skuId = skuId;
        this.switchTo = switchTo;
        this.source = source;
    }

    @Override
    public String toString() {
        // skuId is appended as given, so a null prints as the text null.
        return "member=" + member + '&' + "plan=" + plan + '&' + "sku_id=" + skuId + '&' + "switch_to=" + switchTo + '&' + "source=" + source;
    }

    @Override
    public String getEventName() {
        return "grid_premium_activity";
    }
}
