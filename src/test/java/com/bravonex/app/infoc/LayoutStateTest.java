package com.bravonex.app.infoc;

import static org.junit.Assert.assertEquals;

import com.bravonex.app.cloud.share.newshare.LayoutState;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "what changed in the layout" bit mask the save reports send: a snapshot of the edit's layout
 * compared with the one taken at the previous save.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutStateTest {

    @Before
    public void setUp() {
        ImageContainer container = ImageContainer.getInstance();
        container.setImages(null);
        container.setProportion(1);
        container.setLayoutPackageIndex("");
    }

    @After
    public void tearDown() {
        setUp();
    }

    private static int flags(LayoutState current, int gridStyle, LayoutState previous, boolean bgBlurChanged) {
        return current.diffFlags(gridStyle, previous, false, false, false, false, bgBlurChanged,
                false, false, false, false, false, false, false);
    }

    @Test
    public void diffFlagsMarksTheSettingsChangedSinceThePreviousSave() {
        LayoutState previous = new LayoutState();
        ImageContainer.getInstance().setProportion(2);
        ImageContainer.getInstance().setLayoutPackageIndex("layout.pack.7");
        LayoutState current = new LayoutState();
        current.update(0, 5, 0, 0, false, 0, 0, false);   // gap 5

        assertEquals(0x4 | 0x8 | 0x800, flags(current, 0, previous, false));
        // Styles 5 and 10 count a ratio change only together with a background blur change.
        assertEquals(0x8 | 0x800, flags(current, 5, previous, false));
        assertEquals(0x4 | 0x8 | 0x800, flags(current, 5, previous, true));
        // Styles 2 and 3, and a first save with nothing to compare, report no change.
        assertEquals(0, flags(current, 2, previous, true));
        assertEquals(0, flags(current, 0, null, true));
    }

    @Test
    public void anEnabledVideoClipInACellSetsItsBit() {
        ImageInfo cell = new ImageInfo();
        cell.brushMask = new VideoData();
        ImageContainer.getInstance().setImages(new ImageInfo[]{new ImageInfo(), cell});
        LayoutState state = new LayoutState();
        assertEquals(0x80000, flags(state, 0, state, false));

        cell.brushMask.enabled = false;
        assertEquals(0, flags(state, 0, state, false));
    }
}
