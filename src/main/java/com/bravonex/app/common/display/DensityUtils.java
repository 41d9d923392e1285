package com.bravonex.app.common.display;

/**
 * The same helper as com.bravonex.app.common.util.DensityUtils, under the package some callers
 * import.
 */
public class DensityUtils extends com.bravonex.app.common.util.DensityUtils {
}
