package com.bravonex.app.release;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravonex.app.release.editable.ItemTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A text item on the canvas is hit where it is drawn, follows a drag and grows with a pinch. */
@RunWith(RobolectricTestRunner.class)
public class CanvasItemEditTest {

    @Test
    public void aTextItemMovesAndScalesWhereTheCanvasHitsIt() {
        TextItem item = new TextItem(RuntimeEnvironment.getApplication(), "Hello");
        // a 100 x 50 box: corners, edge middles and the centre (see BaseItem)
        item.setPoints(new float[]{0, 0, 50, 0, 100, 0, 100, 25, 100, 50, 50, 50, 0, 50, 0, 25, 50, 25});
        assertTrue(item.containsPoint(50, 25));

        ((ItemTransform) item).translate(200, 100);
        assertFalse("the item left its old place", item.containsPoint(50, 25));
        assertTrue(item.containsPoint(250, 125));
        assertArrayEquals(new float[]{250, 125}, item.getMappedCenter(), 0.01f);

        assertTrue(item.handleScale(2f));
        assertEquals(200f, item.getWidth(), 0.01f);
        assertEquals(100f, item.getHeight(), 0.01f);
        assertTrue(item.containsPoint(500 + 90, 250 + 40));
        assertFalse(item.containsPoint(500 + 110, 250 + 60));
    }
}
