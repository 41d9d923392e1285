package com.bravonex.app.iab.model;

/**
 * Store details of one product (price, trial, introductory price).
 */
public interface IabSkuDetails {
    String getSku();

    String getPrice();

    long getPriceAmountMicros();

    int getFreeTrialDays();

    String getOriginalPrice();

    long getOriginalPriceAmountMicros();
}
