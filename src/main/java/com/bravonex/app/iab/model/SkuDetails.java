/*
 * Wraps an IabSkuDetails and forwards each getter to it, so the wrapped details must not be null.
 */
package com.bravonex.app.iab.model;

/**
 * The paywalls' view of a product's store details.
 */
public class SkuDetails {
    private final IabSkuDetails details;

    public SkuDetails(IabSkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    /**
     * Same value as getPriceAmountMicros.
     */
    public long getPriceMicros() {
        return details.getPriceAmountMicros();
    }

    /** The price in whole currency units. */
    public int getRawValue() {
        // Integer division truncates, so 4990000 micros gives 4.
        return (int) (details.getPriceAmountMicros() / 1000000L);
    }

    public int getFreeTrialDays() {
        return details.getFreeTrialDays();
    }

    /**
     * The intro price is read from the details' original price.
     */
    public String getIntroPrice() {
        return details.getOriginalPrice();
    }

    public long getIntroPriceMicros() {
        return details.getOriginalPriceAmountMicros();
    }
}
