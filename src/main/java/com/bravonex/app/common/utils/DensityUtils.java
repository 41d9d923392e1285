package com.bravonex.app.common.utils;

/**
 * The same helper as com.bravonex.app.common.util.DensityUtils, under the package some callers
 * import.
 */
public class DensityUtils extends com.bravonex.app.common.util.DensityUtils {
}
