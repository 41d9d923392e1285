/*
 * Checks four things: Unsplash search history round-trips through stored preferences, grid ids and
 * resource package names find each other in one map, local backgrounds are found by position or by
 * package key with fallbacks, and a layout pack survives a Parcel round trip. The tests share no
 * setup or fields.
 */
package com.bravonex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bravonex.app.grids.GridItemInfo;
import com.bravonex.baselib.common.LocalBgCatalog;
import com.bravonex.baselib.common.LocalBgItem;
import com.bravonex.baselib.grid.GridResources;
import com.bravonex.baselib.resources.PackGridResourceInfo;
import com.bravonex.baselib.settings.PrefSettings;
import com.bravonex.baselib.unsplash.apiservice.UnsplashRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import kotlin.Pair;

/** Unsplash search history and the grid/background catalogues. */
@RunWith(RobolectricTestRunner.class)
public class CataloguesTest {

    @Test
    public void unsplashSearchHistoryIsSavedAndLoadedBack() {
        // With nothing saved, the history is read as an empty list rather than null.
        assertTrue(UnsplashRepository.INSTANCE.loadSearchHistory().isEmpty());
        ArrayList<String> history = new ArrayList<>(Arrays.asList("sunset", "birthday cake", "love"));
        UnsplashRepository.INSTANCE.saveSearchHistory(history);
        // Order and contents come back unchanged, including an entry that contains a space.
        assertEquals(history, UnsplashRepository.INSTANCE.loadSearchHistory());

        // Stored text that is not a list reads as an empty history.
        PrefSettings.INSTANCE.setUnsplashSearchList("not json [");
        assertTrue(UnsplashRepository.INSTANCE.loadSearchHistory().isEmpty());
    }

    @Test
    public void gridIdsAndResourcePackagesMapBothWays() {
        // One map holds both directions, grid id to package name and package name back to grid id,
        // so a lookup works with either kind of key.
        Map<String, String> paths = GridResources.getResourcePaths();
        assertEquals("com.pg.resource.grid.basic_2_2x", paths.get("g2_2x"));
        assertEquals("g2_2x", paths.get("com.pg.resource.grid.basic_2_2x"));
        assertEquals("g2_1", paths.get("com.pg.resource.grid.basic_2_1"));
        assertEquals("com.pg.resource.grid.basic_8_1", paths.get("g8_1"));
        assertEquals("g8_1", paths.get("com.pg.resource.grid.basic_8_1"));
        assertEquals(new Pair<>(109, 1), GridResources.getResourceStyles().get("tokyo"));
    }

    @Test
    public void localBackgroundsAreFoundByPositionOrByPackageKey() {
        LocalBgCatalog.Companion catalog = LocalBgCatalog.Companion;
        // Category two holds the solid backgrounds and category three the gradients, as the
        // fallback checks below show.
        int solid = GridResources.getCategoryTwo();
        int gradient = GridResources.getCategoryThree();
        // Key 12 of the second package is its eighth item.
        LocalBgItem byKey = catalog.findBgItem(gradient, 12);
        // The item id is the 0-based position within the package, so the eighth item has id 7.
        assertEquals(7, byKey.getItemId());
        // findBgItem looks an item up by package key and getBgItem by position; both return the
        // same shared instance, which is why assertSame is used.
        assertSame(byKey, catalog.getBgItem(gradient, 7));
        // In the solid package, key 5 sits at position 2.
        assertSame(catalog.findBgItem(solid, 5), catalog.getBgItem(solid, 2));
        // Out of range falls back to the first item of that package; another category to the first solid one.
        assertSame(catalog.gradientItems()[0], catalog.getBgItem(gradient, 99));
        assertSame(catalog.solidItems()[0], catalog.findBgItem(GridResources.getCategoryFour(), 1));
    }

    @Test
    public void aLayoutPackKeepsItsPackThroughAParcel() {
        // Twenty constructor arguments; after the round trip only the display name "Pack One", the
        // layout id "layout_one", the downloaded flag and the page file list are checked.
        GridItemInfo item = new GridItemInfo("pack1", "c1", "com.pack.one", 3, 2, "https://x/a.zip", 100,
                0f, 0, "sku_one", "layout_one", 0, "https://x/logo.png", 1, false,
                new GridItemInfo.PreviewInfo(2, "cover"), "https://x/covers/", 1, "Pack One", "https://x/banner.png");
        PackGridResourceInfo info = new PackGridResourceInfo(item);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds before reading, or createFromParcel would start at the end of the written data.
        parcel.setDataPosition(0);
        PackGridResourceInfo copy = PackGridResourceInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Pack One", copy.getResourceDisplayName());
        assertTrue(copy.isDownloadedToLocal());
        assertEquals("layout_one", copy.getLayoutId());
        // The page file list must be equal on both sides of the parcel.
        assertEquals(info.getPageFileList(), copy.getPageFileList());
    }
}
