package com.bravonex.imagelib.filter.filterinfo;

import android.os.Parcelable;

/**
 * One filter of a filter group, as the image state holds the chosen one.
 */
public interface IFilterInfo extends Parcelable {
    /** The kind of filter; 0 is no filter (the original picture). */
    int getType();

    /** The filter's id, as the save reports send it. */
    int getFilterId();

    /** The filter's shown name (vpanels: the video filter list labels its items with it). */
    String getName(android.content.Context context);
}
