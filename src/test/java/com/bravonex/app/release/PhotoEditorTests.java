package com.bravonex.app.release;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo editor as the canvas and panel tests open it (the grid feature on one small red photo),
 * and photos in the media store as the picker tests list them.
 */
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

    /** A 40x30 photo of one colour in DCIM, registered in the media store; its path. */
    public static String addPhoto(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }
}
