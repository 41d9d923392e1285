/*
 * Carries the bizny_premium_activity event as five values fixed at construction. toString writes
 * them as member, plan, sku_id, switch_to and source, printing the byte fields as signed integers.
 */
package com.bravonex.baselib.analytics.event;

public class PremiumActivityEvent extends BaseEvent {
    private final byte member;
    private final byte plan;
    private final String skuId;
    private final byte source;
    private final byte switchTo;

    @Override
    public String getEventName() {
        return "bizny_premium_activity";
    }

    public PremiumActivityEvent(byte member, byte plan, String skuId, byte switchTo, byte source) {
        this.member = member;
        this.plan = plan;
        this.skuId = skuId;
        this.switchTo = switchTo;
        this.source = source;
    }

    @Override
    public String toString() {
        // Values are joined without escaping, so an '&' or '=' inside skuId ends up in the output
        // as is; a null skuId prints as "null".
        return "member=" + ((int) this.member) + "&plan=" + ((int) this.plan) + "&sku_id=" + this.skuId + "&switch_to=" + ((int) this.switchTo) + "&source=" + ((int) this.source);
    }
}
