package com.bravonex.imagelib.filter.provider;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Builds the GPUImage filter chain of one filter from its options.
 */
public abstract class FilterProvider {
    public abstract List<GPUImageFilter> createFilters(FilterParams params);
}
