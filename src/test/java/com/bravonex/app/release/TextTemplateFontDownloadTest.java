/*
 * Checks that applying a text template whose font is missing first fetches the font from
 * LocalServer, then adds the template's text. The editor opens on one small red photo with the
 * grid feature, the template panel is shown, and its fourth cell is tapped. The download and the
 * apply run without the test's help, so it polls the main looper until template 22 is marked as
 * used, then checks that the font file has content and that one text is on the canvas.
 */
package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A text template whose font is not on the device downloads it from the app's file server, then adds its text. */
@RunWith(RobolectricTestRunner.class)
public class TextTemplateFontDownloadTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        // The template cache is static; clearing it keeps the list loaded here out of later tests.
        FragmentTextTemplate.getTemplateCache().clear();
    }

    @Test
    public void aMissingTemplateFontComesFromTheServerAndTheTemplateIsApplied() throws Exception {
        // The server is started before the editor so the font request has something to answer it.
        LocalServer.start();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        ImageInfo image = new ImageInfo();
        image.path = photo.getAbsolutePath();
        ImageContainer.getInstance().setImages(new ImageInfo[]{image});
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().visible().get();
        CanvasView canvas = editor.getPhotoView();
        File font = new File(FontManager.getInstance(editor).getFontDir(), "GreatVibes-Regular.ttf");
        // The font is checked absent first, so the later size check can only pass through a
        // download.
        assertFalse(font.exists());

        editor.showTextPanel(new FragmentTextTemplate(), "FragmentTextTemplate");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView templates = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextTemplate")
                .getView().findViewById(R.id.textTemplateRecyclerView);
        // An exact layout binds the cells, and position 3 must be among them for
        // findViewHolderForAdapterPosition to return it.
        templates.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        templates.layout(0, 0, 480, 600);
        // the fourth template (id 22) is set in GreatVibes-Regular alone
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Polls at most 200 times with 25 ms sleeps, about five seconds, and stops as soon as id
        // 22 is recorded; a timeout falls through to the assertions, which then fail with their
        // messages.
        for (int i = 0; i < 200 && !FragmentTextTemplate.getUsedTextIds().contains("22"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the font file came from the server", font.length() > 0);
        assertTrue("then the template was applied", FragmentTextTemplate.getUsedTextIds().contains("22"));
        // One text: the template's single text, since no text was added before the panel opened.
        assertEquals(1, canvas.getTextItemSize());
    }
}
