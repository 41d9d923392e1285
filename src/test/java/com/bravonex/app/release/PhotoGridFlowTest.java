/*
 * Drives the photo grid editor under Robolectric, from the home screen's grid tool through the
 * picker, the grid cells and the save dialog to the result page. Each test starts from setUp,
 * which registers FakeMediaStore under the media store authority and empties it and the shared
 * ImageContainer, so only photos added by addPhoto are listed. Results between activities are
 * handed over by hand with receiveResult, and a save is awaited by polling the main looper while
 * the file is written. Save reports are read back from InfocReporter's pending rows, and one test
 * drags a ResizePoint over bare GridCell geometry.
 */
package com.bravonex.app.release;

import static com.bravonex.app.release.PhotoEditorTests.addPhoto;
import static com.bravonex.app.release.PhotoEditorTests.awaitResultPage;
import static com.bravonex.app.release.PhotoEditorTests.saveToResultPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.MainPage;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.R;
import com.base.infoc.InfocReporter;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** From the home screen's grid tool: pick two photos, see them in the grid, save a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridFlowTest {

    /**
     * The application, set in setUp; used to name components and to read the latest popup window
     * from its shadow.
     */
    private Application app;

    /**
     * The order matters: the provider is registered before its rows are cleared, and both happen
     * before any picker queries the media store, so rows from an earlier test never show up.
     */
    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.IMAGES.clear();
        ImageContainer.getInstance().setImages(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // ImageContainer is a process-wide singleton, so leaving its images set would hand this
        // test's photos to the next test.
        ImageContainer.getInstance().setImages(null);
    }

    /**
     * Runs the tasks already queued on the main looper; a task posted with a delay stays queued
     * until the looper's clock reaches it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest final-save report queued since the time given. */
    private static ContentValues finalSaveReportSince(long time) {
        ContentValues found = null;
        for (InfocReporter.Row row : InfocReporter.getPendingRows()) {
            if (row.table.equals("bizny_final_save") && row.time >= time) {
                found = row.values;
            }
        }
        return found;
    }

    /**
     * With native graphics the bitmap pixels are real, so decodeFile returning a bitmap shows that
     * a decodable picture was written to the saved path.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSaveInTheStartCommandsNativeGraphicsWritesThePicture() throws Exception {
        PhotoGridActivity editor = PhotoEditorTests.openGridEditor().get();
        Intent result = saveToResultPage(editor);
        assertNotNull("the result page opens after the save", result);
        // The share_info extra carries the saved file's path, the only link from the result page
        // back to the written picture.
        String path = ((com.bravonex.app.cloud.share.newshare.ShareInfo) result.getSerializableExtra("share_info")).getPath();
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void theResultPagesBackButtonAfterASaveGoesHome() throws Exception {
        PhotoGridActivity editor = PhotoEditorTests.openGridEditor().get();
        Intent result = saveToResultPage(editor);
        // The result page is built from the very intent the editor started, so it reads the same
        // share_info.
        NewShareActivity page = Robolectric.buildActivity(NewShareActivity.class, result).setup().get();
        page.findViewById(R.id.result_page_back).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertEquals(0x8800, shadowOf(page).getResultCode());
        assertEquals(MainPage.class.getName(), shadowOf(page).getResultIntent().getComponent().getClassName());

        // receiveResult finds the request made with this intent and delivers the page's result
        // code and intent to the editor, as the platform would when the page finishes.
        shadowOf(editor).receiveResult(result, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        assertTrue("the editor leaves", editor.isFinishing());
        assertEquals("for home", MainPage.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search starting at the view itself; children are visited in index order, so the
     * first ListView found wins, and null means there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSaveOptionsFormatPngWritesAPng() throws Exception {
        ImageInfo one = new ImageInfo();
        one.path = addPhoto("a.jpg", Color.RED);
        ImageInfo two = new ImageInfo();
        two.path = addPhoto("b.jpg", Color.BLUE);
        ImageContainer.getInstance().setImages(new ImageInfo[]{one, two});
        // The editor opens on two photos with the free feature, so the format choice is tested
        // apart from the grid layout.
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "free")).setup().get();
        editor.findViewById(R.id.photo_grid_save).performClick();
        idle();
        View dialog = ((NewPhotoSaveDialog) editor.getSupportFragmentManager()
                .findFragmentByTag("NewPhotoSaveDialog")).getView();
        // Tapping the format row shows a popup; getLatestPopupWindow returns the one shown most
        // recently, which is this one because nothing else pops up in between.
        dialog.findViewById(R.id.save_format_container).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull("the format choices pop up", popup);
        ListView choices = findList(popup.getContentView());
        // The clicked view is built by the adapter itself for position 1; the label assertion
        // shows that the second entry is PNG.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("PNG", ((TextView) dialog.findViewById(R.id.savedialog_jpg)).getText().toString());
        dialog.findViewById(R.id.save_btn).performClick();

        Intent result = awaitResultPage(editor);
        assertNotNull(result);
        File saved = new File(((com.bravonex.app.cloud.share.newshare.ShareInfo) result.getSerializableExtra("share_info")).getPath());
        assertTrue(saved.getName().endsWith(".png"));
        // Only the head of the file is read, so the check rests on the format's signature and not
        // on a full decode.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("a PNG", (byte) 0x89, head[0]);
        assertEquals((byte) 'P', head[1]);
    }

    /** Lays the picker's list out (a tap re-binds it) and taps the cell at the position. */
    private static void clickCell(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void gridToolPicksTwoPhotosShowsThemAndSavesAJpeg() throws Exception {
        String red = addPhoto("red.jpg", Color.RED);
        String blue = addPhoto("blue.jpg", Color.BLUE);
        addPhoto("green.jpg", Color.GREEN);

        // openGrid only starts the editor; the test builds that activity itself from the recorded
        // intent.
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.openGrid();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull(editorIntent);
        assertEquals(PhotoGridActivity.class.getName(), editorIntent.getComponent().getClassName());

        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class, editorIntent).setup().get();
        // Creating the editor starts the picker for a result, which is how the flow reaches the
        // picker.
        Intent pickerIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelector.class.getName(), pickerIntent.getComponent().getClassName());

        ImageSelector picker = Robolectric.buildActivity(ImageSelector.class, pickerIntent).setup().visible().get();
        // The picker is told that the editor called it, so code in the picker that asks for its
        // caller sees the editor.
        shadowOf(picker).setCallingActivity(new ComponentName(app, PhotoGridActivity.class));
        idle();
        RecyclerView grid = picker.findViewById(R.id.pic_grid);
        assertEquals("the picker lists the media store's images", 3, grid.getAdapter().getItemCount());
        // newest first: green, blue, red; pick red then blue
        clickCell(grid, 2);
        clickCell(grid, 1);
        picker.findViewById(R.id.image_selector_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(PhotoGridActivity.RESULT_OK, shadowOf(picker).getResultCode());

        // The data intent is null, so the assertions below show that the editor gets the picked
        // photos from state outside the result intent.
        shadowOf(editor).receiveResult(pickerIntent, PhotoGridActivity.RESULT_OK, null);
        idle();
        GridLayout layout = editor.gridLayout;
        assertNotNull("the editor shows the picked photos", layout);
        assertEquals(2, layout.view.getChildCount());
        View left = layout.getCellView(0);
        View right = layout.getCellView(1);
        assertEquals(red, ((ImageInfo) left.getTag()).path);
        assertEquals(blue, ((ImageInfo) right.getTag()).path);
        // One pixel of slack allows for rounding where two cells meet; the width check rules out
        // cells that were never laid out.
        assertTrue("two cells side by side", right.getLeft() >= left.getRight() - 1 && left.getWidth() > 0);

        // Each call removes one recorded start, so the empty loop drains them all and the polling
        // below sees only what the save starts.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // drop the picker's start
        }
        // Taken before the click, so the save report's time is at least this value and older
        // reports are skipped.
        long saveTime = System.currentTimeMillis();
        editor.findViewById(R.id.photo_grid_save).performClick();
        idle();
        NewPhotoSaveDialog dialog = (NewPhotoSaveDialog) editor.getSupportFragmentManager()
                .findFragmentByTag("NewPhotoSaveDialog");
        assertNotNull("save opens the save options", dialog);
        dialog.getView().findViewById(R.id.save_btn).performClick();
        Intent result = null;
        // Polls at most 200 times with 20 ms sleeps, roughly four seconds, draining the main
        // looper so the save's callbacks can run; result stays null on timeout and the assertion
        // reports it.
        for (int i = 0; i < 200 && result == null; i++) {
            idle();
            result = shadowOf(editor).getNextStartedActivity();
            if (result == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("the result page opens after the save", result);
        ContentValues report = finalSaveReportSince(saveTime);
        assertNotNull("the save is reported", report);
        assertEquals("2", report.getAsString("photo_nb"));
        assertEquals("an image", "3", report.getAsString("format"));
        assertEquals("the layout as the photos were laid out", "0", report.getAsString("feature"));
        assertEquals("com.bravonex.app.cloud.share.newshare.NewShareActivity", result.getComponent().getClassName());
        assertTrue(editor.isSaved);
        com.bravonex.app.cloud.share.newshare.ShareInfo info =
                (com.bravonex.app.cloud.share.newshare.ShareInfo) result.getSerializableExtra("share_info");
        File saved = new File(info.getPath());
        assertTrue(saved.exists());
        // Three bytes are read but only the first two are checked, the marker every JPEG file
        // starts with.
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(3, in.read(head));
        }
        assertEquals("a JPEG", (byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // inJustDecodeBounds reads only the size, so no pixels are decoded to compare the
        // dimensions.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), bounds);
        // The expected side comes from the same DeviceUtils call the save depends on, so the test
        // follows the device's save resolution instead of a fixed number.
        int size = DeviceUtils.getSaveResolution(app);
        assertEquals("the grid's square at the save resolution", size, bounds.outWidth);
        assertEquals(size, bounds.outHeight);
    }

    @Test
    public void aFastDragCannotCarryAnEdgePastTheCellsOtherSide() {
        // three columns of a grid, in percent
        float[] xs = {0, 33, 66, 100};
        List<BitmapProcessor> cells = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each cell's outer points run top-left, top-right, bottom-right, bottom-left, so
            // points 1 and 2 are the right edge.
            BitmapProcessor cell = new BitmapProcessor();
            cell.layer = new GridCell();
            cell.layer.outerPoints.addAll(Arrays.asList(new PointF(xs[i], 0), new PointF(xs[i + 1], 0),
                    new PointF(xs[i + 1], 100), new PointF(xs[i], 100)));
            cells.add(cell);
        }
        // The callback hands ResizePoint all three cells, the data it checks a move against;
        // progress reports are ignored here.
        ResizePoint right = new ResizePoint(Robolectric.buildActivity(Activity.class).setup().get(), new ItemCallback() {
            @Override
            public List<BitmapProcessor> getItems() {
                return cells;
            }

            @Override
            public void onProgress(Integer progress) {
            }
        }, 1);
        GridCell middle = cells.get(1).layer;
        // The handle drags the middle column's right edge, its top-right and bottom-right points.
        right.setEdgePoints(middle.outerPoints.get(1), middle.outerPoints.get(2));
        // A 1000 by 1000 parent maps pixels to percent: 500 px is 50 percent, as the next
        // assertion shows, and 100 px is 10 percent.
        right.setParentBounds(1000, 1000, 0, 0);

        assertTrue(right.moveTo(500, 500, false));
        assertEquals(50f, middle.outerPoints.get(1).x, 0.01f);
        // one move event from 50% to 10%, past the middle column's left side at 33%
        assertFalse(right.moveTo(100, 500, false));
        assertEquals(50f, middle.outerPoints.get(1).x, 0.01f);
    }
}
