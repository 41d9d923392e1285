/*
 * Builds the grid editor over one red image, places a logo watermark item on its canvas by hand,
 * and drives it with synthetic touches. One tap on the logo's centre selects it, a draw pass
 * follows, and a tap on its top-right offset opens the opacity fragment. The test then moves the
 * seek bar, calls the bar's listener directly, and checks the logo's alpha before and after
 * confirm. The png helper writes solid-colour files to the app cache, and tap sends a down and an
 * up event, idling the main looper after each one.
 */
package com.bravonex.app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.PhotoView;
import com.bravonex.app.watermark.model.WaterMarkLogoItem;
import com.bravonex.app.watermark.ui.FragmentLogoWaterMarkAlpha;
import com.bravonex.baselib.watermark.WatermarkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A logo watermark's edit button on the canvas opens its opacity slider; the slider sets the logo's alpha. */
@RunWith(RobolectricTestRunner.class)
public class LogoWatermarkAlphaTest {

    @After
    public void tearDown() {
        // Clears the shared image container so the image set in the test does not reach other
        // tests.
        ImageContainer.getInstance().setImages(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40 by 30 bitmap filled with one colour as a PNG in the cache dir and returns the
     * file; calling it again with the same name overwrites the earlier file.
     */
    private static File png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    private static void tap(PhotoView canvas, float x, float y) {
        // Each event gets a fresh timestamp and is recycled after dispatch. Idling between down
        // and up lets work queued by the down event run before the up event arrives.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Down and up are sent at the same x and y, with meta state 0.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }

    @Test
    public void theLogoEditButtonOpensTheSliderWhichSetsTheLogoAlpha() throws Exception {
        ImageInfo image = new ImageInfo();
        image.path = png("photo.png", Color.RED).getAbsolutePath();
        // The editor reads its images from the shared container, so they must be set before the
        // activity is built.
        ImageContainer.getInstance().setImages(new ImageInfo[]{image});
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().get();
        PhotoView canvas = editor.getPhotoView().getPhotoView();

        // a logo watermark (logo ids are 5000-5999) as the panel makes it from the picked image
        WaterMarkLogoItem logo = new WaterMarkLogoItem(editor);
        logo.setImagePath(png("logo.png", Color.BLUE).getAbsolutePath(), false);
        // 5001 is used both as the info id and as the id passed to applyWatermarkWithListener. The
        // 600 by 600 canvas size set next matches the bitmap drawn into below.
        logo.setInfo(new WatermarkInfo(5001, 0, 0, 0.19444f));
        logo.setCanvasWidth(600);
        logo.setCanvasHeight(600);
        logo.applyWatermarkWithListener(true, 5001, null);
        canvas.addItem(logo);
        canvas.bringItemToFront(logo);

        float[] center = logo.getCenter();
        tap(canvas, center[0], center[1]);
        assertSame("a tap selects the logo", logo, canvas.getSelectedItem());
        // The draw into a throwaway 600 by 600 bitmap comes after selection and before the edit
        // button's position is read, so that position is taken once the selected logo has been
        // drawn.
        canvas.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        float[] edit = logo.getTopRightOffset(0, 0);
        tap(canvas, edit[0], edit[1]);

        FragmentLogoWaterMarkAlpha panel = (FragmentLogoWaterMarkAlpha) editor.getSupportFragmentManager()
                .findFragmentByTag(FragmentLogoWaterMarkAlpha.getLogTag());
        assertNotNull("the logo's edit button opens the opacity slider", panel);
        SeekBar slider = panel.requireView().findViewById(R.id.alphaSeekBar);
        // Before any change the slider sits at 255, the top of an 8-bit alpha range.
        assertEquals(255, slider.getProgress());

        slider.setProgress(90);
        // The listener is called directly with fromUser set to true, as a user drag would report,
        // in addition to setProgress.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 90, true);
        idle();
        assertEquals("moving the slider sets the logo's alpha", 90, logo.getAlpha());

        panel.requireView().findViewById(R.id.alphaConfirm).performClick();
        idle();
        // After confirm the fragment is no longer added, yet the alpha stays at 90, so confirming
        // keeps the chosen value.
        assertFalse("confirm closes the slider", panel.isAdded());
        assertEquals(90, logo.getAlpha());
    }
}
