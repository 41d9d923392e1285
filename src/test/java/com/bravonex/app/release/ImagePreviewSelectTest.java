package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bravonex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The picker's full-screen preview picks and unpicks the photo it shows (its image carries the photo's path). */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewSelectTest {

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.IMAGES.clear();
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
    }

    private static String addPhoto(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Test
    public void addAndRemoveInThePreviewPickAndUnpickTheShownPhoto() throws Exception {
        String photo = addPhoto("only.jpg");
        ImageSelectorWithLayout picker = Robolectric.buildActivity(ImageSelectorWithLayout.class).setup().visible().get();

        NewImageSelectorImagePreview preview = new NewImageSelectorImagePreview();
        preview.setImageList(new ArrayList<>(picker.getMediaItems()), "tab_all");
        preview.setImage(photo, 0, false);
        picker.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview, "preview").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        preview.getView().findViewById(R.id.add_icon_2).performClick();
        assertEquals("add picks the shown photo", 1, picker.getItems().size());
        assertEquals(photo, picker.getItems().get(0).path);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.selected_status_view).getVisibility());
        assertEquals("1", ((TextView) preview.getView().findViewById(R.id.count_text)).getText().toString());

        preview.getView().findViewById(R.id.remove_icon_2).performClick();
        assertTrue("remove unpicks it", picker.getItems().isEmpty());
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.default_status_view).getVisibility());
    }
}
