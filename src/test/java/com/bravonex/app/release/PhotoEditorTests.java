package com.bravonex.app.release;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo editor as the canvas and panel tests open it (the grid feature on one small red photo),
 * photos and videos in the media store as the picker tests list them, and the picker's cells.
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

    /** A media-store entry; a video (by its name) is registered for the retriever at 640x360. */
    public static String addMedia(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** Lays the picker's list out (a tap re-binds it) and gives the cell at the position. */
    public static MediaItemViewHolder cell(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 640);
        return (MediaItemViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /** Opens the picker with the intent, taps the cells at these positions and its done button. */
    public static ImageSelector pick(Intent intent, int... positions) {
        ImageSelector picker = Robolectric.buildActivity(ImageSelector.class, intent).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.pic_grid);
        for (int position : positions) {
            cell(grid, position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.image_selector_done).performClick();
        return picker;
    }

    /** Runs the main looper until the editor opened the result page (the save runs on a thread). */
    public static Intent awaitResultPage(PhotoGridActivity editor) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(editor).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("NewShareActivity")) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Saves the editor's grid with the save options as they are and returns the result page it opens. */
    public static Intent saveToResultPage(PhotoGridActivity editor) throws InterruptedException {
        editor.findViewById(R.id.photo_grid_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((NewPhotoSaveDialog) editor.getSupportFragmentManager().findFragmentByTag("NewPhotoSaveDialog"))
                .getView().findViewById(R.id.save_btn).performClick();
        return awaitResultPage(editor);
    }
}
