package com.bravonex.app.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The photo editor as the canvas and panel tests open it: the grid feature on one small red photo. */
public final class PhotoEditorTests {

    private PhotoEditorTests() {
    }

    public static ActivityController<PhotoGridActivity> openGridEditor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        ImageContainer.getInstance().setImages(new ImageInfo[]{image});
        return Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup();
    }
}
