/*
 * Builds photo filters from the state held in FilterManager.INSTANCE and applies them to bitmaps.
 * buildFilterView and createCurrentFilter both read the manager's current selection, config,
 * intensity and three glitch offsets into a FilterFactory and wrap it in a PhotoFilter.
 * buildFilterView does this through createFilter, which is public and takes each value as an
 * argument. applyFilter runs a PhotoFilter and takes over the input bitmap, recycling it when a
 * new one replaces it.
 */
package com.bravonex.app.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravonex.app.release.ImageInfo;
import com.bravonex.imagelib.effect.PhotoFilter;
import com.bravonex.imagelib.filter.FilterFactory;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.FilterManager;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterInfoLoader;
import com.bravonex.imagelib.adjust.config.FilterConfig;

public class FilterHelper {

    public static PhotoFilter buildFilterView(Context context) {
        if (!FilterManager.INSTANCE.hasFilter()) {
            return null;
        }
        FilterGroupInfo groupInfo = FilterManager.INSTANCE.getFilterGroupInfo();
        // A cloud filter group whose resources are unavailable clears the manager's selection and
        // yields no filter; local or null groups pass through even when unavailable.
        if (!FilterInfoLoader.isAvailable(groupInfo) && groupInfo != null && groupInfo.isCloudData()) {
            FilterManager.INSTANCE.reset();
            return null;
        }
        FilterFactory filter = FilterHelper.createFilter(context, groupInfo, FilterManager.INSTANCE.getFilterConfig(),
                FilterManager.INSTANCE.getIntensity(), (Float)FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH_OFFSET),
                (Float)FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH2_OFFSET),
                (Float)FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH3_OFFSET));
        return new PhotoFilter(context, filter);
    }

    public static FilterFactory createFilter(final Context context, final FilterGroupInfo groupInfo, final FilterConfig filterConfig, final Integer intensity, final Float glitchOffset, final Float glitch2Offset, final Float glitch3Offset) {
        final FilterFactory filterFactory = new FilterFactory(context);
        // Each null argument leaves the factory's own default in place, except the filter info,
        // which is set explicitly to null when there is no group.
        if (groupInfo != null) {
            filterFactory.setFilterInfo(groupInfo.getSelFilterInfo());
        }
        else {
            filterFactory.setFilterInfo((IFilterInfo)null);
        }
        if (filterConfig != null) {
            filterFactory.setFilterConfig(filterConfig);
        }
        if (intensity != null) {
            filterFactory.setIntensity((int)intensity);
        }
        if (glitchOffset != null) {
            filterFactory.setValue(FilterId.FilterKind.GLITCH_OFFSET, glitchOffset);
        }
        if (glitch2Offset != null) {
            filterFactory.setValue(FilterId.FilterKind.GLITCH2_OFFSET, glitch2Offset);
        }
        if (glitch3Offset != null) {
            filterFactory.setValue(FilterId.FilterKind.GLITCH3_OFFSET, glitch3Offset);
        }
        // Unlike createCurrentFilter, this path also marks the factory persistent.
        filterFactory.setActive(true);
        filterFactory.setPersistent(true);
        return filterFactory;
    }

    public static PhotoFilter createCurrentFilter( Context context) {
        if (!FilterManager.INSTANCE.hasFilter()) {
            return null;
        }
        FilterFactory filterFactory = new FilterFactory(context);
        // Reads the manager's filter info directly rather than a group's selected entry, and
        // passes config, intensity and offsets without the null checks that createFilter applies.
        IFilterInfo info = FilterManager.INSTANCE.getFilterInfo();
        if (info != null) {
            filterFactory.setFilterInfo(info);
        } else {
            filterFactory.setFilterInfo((IFilterInfo) null);
        }
        filterFactory.setFilterConfig(FilterManager.INSTANCE.getFilterConfig());
        filterFactory.setIntensity(FilterManager.INSTANCE.getIntensity());
        filterFactory.setValue(FilterId.FilterKind.GLITCH_OFFSET, (Number) FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH_OFFSET));
        filterFactory.setValue(FilterId.FilterKind.GLITCH2_OFFSET, (Number) FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH2_OFFSET));
        filterFactory.setValue(FilterId.FilterKind.GLITCH3_OFFSET, (Number) FilterManager.INSTANCE.getValue(FilterId.FilterKind.GLITCH3_OFFSET));
        filterFactory.setActive(true);
        return new PhotoFilter(context, filterFactory);
    }


    public static Bitmap applyFilter(PhotoFilter photoFilter, Bitmap bitmap, ImageInfo imageInfo) {
        // imageInfo is dereferenced only when a filter exists, so it must be non-null in that
        // case; images whose info reports an original name are returned untouched.
        if (photoFilter == null || imageInfo.hasOriginalName()) {
            return bitmap;
        }
        Bitmap newBitmap = photoFilter.apply(bitmap);
        // When the filter yields nothing or hands back the same object, the input is kept and not
        // recycled.
        if (newBitmap == null || newBitmap == bitmap) {
            return bitmap;
        }
        // The caller owns only the returned bitmap: once a new one replaces the input, the input
        // is recycled and must not be used again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }
}
