package com.bravonex.baselib.common;

/**
 * Purchase check handed to the purchase listener by the premium pages. Purchases are verified by
 * the server (subscription validation), so no local check is configured.
 */
public class PurchaseVerifier {
}
