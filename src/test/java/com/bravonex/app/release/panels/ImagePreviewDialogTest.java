/*
 * Writes a 40x30 red PNG into a JUnit temporary folder and shows ImagePreviewDialogFragment for
 * that path on a plain AppCompatActivity. It then waits until the preview ImageView holds a
 * drawable, clicks the button for other apps, and checks the started VIEW intent for an image MIME
 * type and a URI ending in the file's name.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravonex.app.R;
import com.bravonex.app.release.ImagePreviewDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The single-image preview shows the file it was given and hands that file to "open with". */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheFileAndOpensItWithAnotherApp() throws Exception {
        // TemporaryFolder deletes the file once the test ends.
        File file = folder.newFile("preview.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // A bare AppCompatActivity is enough as host, since the dialog needs only a support
        // FragmentManager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImagePreviewDialogFragment preview = new ImagePreviewDialogFragment();
        preview.setFilePath(file.getAbsolutePath());
        preview.show(host.getSupportFragmentManager(), "preview");

        ImageView image = null;
        // show commits asynchronously and decoding completes later, so each round idles the main
        // looper before calling requireView, then polls for a drawable. It waits up to 100 rounds
        // of 20 ms, about two seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            image = preview.requireView().findViewById(R.id.preview_image);
            if (image.getDrawable() != null) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull("the decoded file is shown", image.getDrawable());
        // A width of 40 matches the source, so the bitmap was decoded at full size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        preview.requireView().findViewById(R.id.btn_others).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        // Only the last path segment is compared, so any URI scheme passes as long as it ends in
        // the file name.
        assertEquals(file.getName(), open.getData().getLastPathSegment());
    }
}
