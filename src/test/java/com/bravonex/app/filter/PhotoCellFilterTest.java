/*
 * Checks that a grid cell's own FilterConfig is applied when BitmapProcessor renders the cell, and
 * that it then becomes the cell's applied adjustment, written out as the cell's new file. It also
 * checks that the edit-wide filter held by FilterManager reaches a cell through FilterHelper, and
 * that it is dropped once its group is a store pack that was never downloaded. Both tests use the
 * singletons FilterManager.INSTANCE and BitmapCache, so tearDown resets them after each test.
 * Pictures are 4x4 solid bitmaps made by solid(), so any sampled pixel has the same known colour.
 */
package com.bravonex.app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravonex.app.release.BitmapCache;
import com.bravonex.app.release.BitmapProcessor;
import com.bravonex.app.release.GridCell;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.imagelib.adjust.config.FilterConfig;
import com.bravonex.imagelib.filter.FilterManager;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A photo cell's filter goes through BitmapProcessor and FilterHelper. (The adjustments are
 * worked out on the CPU, so this runs without OpenGL.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCellFilterTest {

    @After
    public void tearDown() {
        // Without this reset, the edit-wide config set in one test would still be active in the
        // next one.
        FilterManager.INSTANCE.reset();
        // Clearing the cache drops the seeded bitmaps, so a later test cannot render from a
        // picture stored under the same cache key.
        BitmapCache.getInstance().clear();
    }

    @Test
    public void chosenAdjustmentChangesTheCellAndIsBakedIntoItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        ImageInfo item = new ImageInfo("cell1");
        item.path = "/photos/cell1.jpg";
        // The render is expected to start from this mid-grey stored under the item's cache key,
        // not from the path. The pixel check below depends on that.
        BitmapCache.getInstance().put(item.getCacheKey(), solid(Color.rgb(100, 100, 100)));
        // Only the first of the five values is set. The item gets it as a pending choice through
        // filterParams, not as an applied adjustment.
        FilterConfig brighter = new FilterConfig(30, 0, 0, 0, 0);
        item.filterParams = brighter;

        BitmapProcessor processor = new BitmapProcessor();
        processor.layer = new GridCell();
        // The returned bitmap is the filtered cell that the pixel checks read.
        Bitmap cell = processor.renderBitmap(app, item, 4, 4, 0, true, 1);

        // 100/255 + 0.30 of full scale = 176.5/255.
        int pixel = cell.getPixel(1, 1);
        // A delta of 1 accepts 176 to 178, because 176.5 may round either way.
        assertEquals(177, Color.red(pixel), 1);
        assertEquals(177, Color.blue(pixel), 1);
        // The choice became the applied adjustment and the filtered picture is the item's new file.
        assertSame(brighter, item.adjustments);
        // The pending choice is used up. filterParams is null afterwards, and adjustments holds
        // that same instance, not an equal copy.
        assertNull(item.filterParams);
        assertTrue(item.hasOriginalName());
        // The baked picture must exist as a real file on disk.
        assertTrue(new File(item.getOriginalName()).isFile());
        // An already baked picture is not filtered again, even by the edit-wide filter.
        FilterManager.INSTANCE.setFilterConfig(brighter);
        Bitmap again = solid(Color.rgb(100, 100, 100));
        // assertSame shows that applyFilter returned the very bitmap it was given. A baked item is
        // left untouched even while FilterManager holds a config.
        assertSame(again, FilterHelper.applyFilter(FilterHelper.createCurrentFilter(app), again, item));
    }

    @Test
    public void editWideFilterAppliesAndAStoreGroupNotDownloadedIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        ImageInfo item = new ImageInfo("cell2");
        // This item has no filterParams and no baked file, so only the edit-wide config can change
        // its pixels.
        FilterManager.INSTANCE.setFilterConfig(new FilterConfig(0, 0, -100, 0, 0));
        Bitmap red = solid(Color.rgb(200, 40, 40));

        // Saturation -100: every pixel turns grey of the same luminance.
        int grey = FilterHelper.applyFilter(FilterHelper.buildFilterView(app), red, item).getPixel(0, 0);
        // Only the equality of the channels is checked here. The grey level itself is not checked.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));

        // Setting an archive URL marks the group as a store pack. Nothing in this test downloads
        // it.
        FilterGroupInfo storePack = new FilterGroupInfo();
        storePack.archivesUrl = "https://example.invalid/filters/pack.zip";
        FilterManager.INSTANCE.setFilterGroupInfo(storePack);
        // buildFilterView gives no filter for the undownloaded pack. The manager's filter is
        // cleared along with it.
        assertNull(FilterHelper.buildFilterView(app));
        assertFalse(FilterManager.INSTANCE.hasFilter());
    }

    private static Bitmap solid(int color) {
        // The size must match the 16 ints filled below.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[16];
        java.util.Arrays.fill(pixels, color);
        // A stride of 4 equals the width, so each run of four array entries fills one bitmap row.
        bitmap.setPixels(pixels, 0, 4, 0, 0, 4, 4);
        return bitmap;
    }
}
