package com.bravonex.imagelib.filter.filterinfo;

/**
 * One filter of a filter group, as the image state holds the chosen one.
 */
public interface IFilterInfo {
}
