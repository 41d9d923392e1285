package com.bravonex.baselib.common;

/**
 * Billing set-up handed to the in-app billing helper by the premium pages. The helper keeps it for
 * the life of the page; the build has no billing options beyond the defaults.
 */
public class IabConfig {
}
