/*
 * Drives a template download end to end under Robolectric. GridTemplateDownloadActivity is
 * launched with a GridTemplateLaunchInfo that points at the local test server, and the main looper
 * is pumped until the screen finishes. The intent the screen then starts is used to build
 * PhotoGridActivity, whose canvas size, background, cells and decoration layers are checked.
 * ImageContainer is a singleton the editor reads, so the first test fills it before building the
 * editor and tearDown puts its fields back. The second test asks for a zip the server does not
 * have and expects no editor and an untouched scale.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.GridView2;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.StickerItem;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo;
import com.bravonex.app.release.gridtemplate.ui.GridTemplateDownloadActivity;
import com.bravonex.baselib.storage.StorageUtils;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A grid template downloaded from the server is unpacked, decoded and laid onto the canvas. */
@RunWith(RobolectricTestRunner.class)
public class GridTemplateApplyTest {

    /**
     * Puts the singleton back to no images, a zero count, scale 1, background id 0 and no template
     * container, because it outlives each test. The second test's scale check relies on this
     * reset.
     */
    @After
    public void tearDown() {
        ImageContainer container = ImageContainer.getInstance();
        container.setImages(null);
        container.setImageCount(0);
        container.setScale(1f);
        container.setBackgroundId(0);
        container.setTemplateContainer(null);
    }

    @Test
    public void downloadedTemplateSetsTheCanvasRatioAndBackground() throws Exception {
        // The returned base is joined directly to a relative path, so it has to end in a
        // separator.
        String base = LocalServer.start();
        GridTemplateLaunchInfo info = new GridTemplateLaunchInfo(base + "gridtemplates/tpl_4x5_blue.zip",
                "tpl_4x5_blue.zip", 2, "6.0");
        GridTemplateDownloadActivity screen = Robolectric.buildActivity(GridTemplateDownloadActivity.class,
                new Intent().putExtra(GridTemplateDownloadActivity.EXTRA_TEMPLATE, info)).setup().get();
        // The download finishes off the main thread, so the loop alternates draining the main
        // looper with a 10 ms sleep until finish is called. Its 500 rounds cap the wait at roughly
        // five seconds, after which the assertion below reports the timeout.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the download screen finishes", screen.isFinishing());
        // The unpack folder is the template dir plus the zip name without its extension, with a
        // template entry inside it.
        assertTrue("the package is unpacked",
                new File(StorageUtils.getGridTemplateDir() + "tpl_4x5_blue/template").exists());

        // The shadow hands out each recorded start only once, so this intent is read a single time
        // and reused.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the editor opens on the template", editor);
        assertEquals(PhotoGridActivity.class.getName(), editor.getComponent().getClassName());

        // the editor lays the picked photos out in the template's 4:5 frame on its blue background
        ImageContainer.getInstance().setImages(new ImageInfo[]{new ImageInfo(), new ImageInfo()});
        // The count matches the array length. The editor is built from the download screen's own
        // intent, so it receives the template exactly as it was launched.
        ImageContainer.getInstance().setImageCount(2);
        PhotoGridActivity canvas = Robolectric.buildActivity(PhotoGridActivity.class, editor).setup().get();
        int width = canvas.gridLayout.view.getLayoutParams().width;
        // A 4:5 frame makes the height width / 0.8, rounded: a width of 800 must give 1000, and
        // 720 must give 900.
        assertEquals(Math.round(width / 0.8f), canvas.gridLayout.view.getLayoutParams().height);
        // The cast needs the template background applied as a plain ColorDrawable. Any other
        // drawable fails with ClassCastException rather than an assertion message.
        assertEquals(0xFF3366AA, ((ColorDrawable) canvas.gridLayout.view.getBackground()).getColor());

        // its layers: two photo cells (the second mirrored, the first with its adjustments), a sticker
        // and two texts, the first centred across at 20% of the canvas height, the second in its gold
        assertEquals(2, canvas.gridLayout.view.getChildCount());
        // Cell index 1 is the second photo cell, the mirrored one.
        assertTrue(((GridView2) canvas.gridLayout.getCellView(1)).isFlippedHorizontal());
        // Adjustments are recorded on the first ImageInfo in the shared container, so the check
        // reads the singleton rather than a view.
        assertNotNull(ImageContainer.getInstance().getImages()[0].filterParams);
        assertEquals(1, canvas.photoView.getDecoItems().size());
        assertTrue(canvas.photoView.getDecoItems().get(0) instanceof StickerItem);
        StickerItem star = (StickerItem) canvas.photoView.getDecoItems().get(0);
        // The sticker is drawn once onto a throwaway 1x1 bitmap before its scaled width is read.
        // The check allows 1 pixel either way, so at width 800 anything from 399 to 401 passes.
        star.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals("the sticker takes half the canvas width", width * 0.5f, star.getScaledWidth(), 1f);
        assertEquals(2, canvas.photoView.getTextItemSize());
        TextItem title = null;
        // The order of the texts is not relied on. The title is found by its content, and every
        // other text must carry the gold colour.
        for (BaseItem item : canvas.photoView.getTextItems()) {
            if ("Summer days".equals(((TextItem) item).getText())) {
                title = (TextItem) item;
            } else {
                assertEquals(0xFFFFCC00, ((TextItem) item).getTextColor());
            }
        }
        assertNotNull(title);
        // With a width of 800 and a height of 1000, the title's centre must lie within 1 pixel of
        // (400, 200).
        int height = canvas.gridLayout.view.getLayoutParams().height;
        assertTrue(title.getWidth() > 0);
        assertEquals(width / 2f, title.getCenterX(), 1f);
        assertEquals(height * 0.2f, title.getCenterY(), 1f);
    }

    @Test
    public void aTemplateTheServerLacksOpensNoEditor() throws Exception {
        String base = LocalServer.start();
        // The zip name matches nothing on the server, so the download fails.
        GridTemplateLaunchInfo info = new GridTemplateLaunchInfo(base + "gridtemplates/no_such_template.zip",
                "no_such_template.zip", 2, "6.0");
        GridTemplateDownloadActivity screen = Robolectric.buildActivity(GridTemplateDownloadActivity.class,
                new Intent().putExtra(GridTemplateDownloadActivity.EXTRA_TEMPLATE, info)).setup().get();
        // This is the same bounded wait as in the first test. Here the screen is expected to
        // finish after giving up.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the download screen gives up", screen.isFinishing());
        // With no started intent the editor never opens. The scale keeps tearDown's value of 1
        // because no template was applied.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1f, ImageContainer.getInstance().getScale(), 0f);
    }
}
