/*
 * Tests the picker's media tab. setUp registers FakeMediaStore under the media store authority,
 * then empties its list and the ImageContainer picks and marks external storage mounted, because
 * this state outlives each test. Tests add files with addPhoto, open ImageSelector and tap cells
 * found with cell(). Other cases check that the small card ad appears on a second visit and that
 * the interstitial gate lets the flow go on.
 */
package com.bravonex.app.release;

import static com.bravonex.app.release.PhotoEditorTests.addPhoto;

import static com.bravonex.app.release.PhotoEditorTests.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.ad.ads.AdManager;
import com.bravonex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The picker's media tab: the media store's images and videos in the project's cells, picked and unpicked. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The list is cleared after registering so items from earlier tests do not show up in the
        // grid.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.IMAGES.clear();
        // ImageContainer is reached through getInstance, so picks and counts left by another test
        // are reset here.
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
        // Code that checks the external storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
    }

    private static void tap(RecyclerView grid, int position) {
        cell(grid, position).itemView.performClick();
        // Idling after the click lets posted updates reach the cells before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsImagesAndVideosAndSelectsAndUnselectsInOrder() throws Exception {
        // Added in this order, they list newest first: b.jpg at 0, clip.mp4 at 1, a.jpg at 2.
        String first = addPhoto("a.jpg", Color.RED);
        String clip = addPhoto("clip.mp4", Color.RED);
        String last = addPhoto("b.jpg", Color.RED);

        ImageSelector picker = Robolectric.buildActivity(ImageSelector.class).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.pic_grid);
        assertEquals("every media-store item has a cell", 3, grid.getAdapter().getItemCount());
        // newest first: b.jpg, clip.mp4, a.jpg
        assertEquals(last, cell(grid, 0).item.path);
        assertTrue("a video gets the video cell", cell(grid, 1) instanceof VideoItemViewHolder);
        assertEquals(View.VISIBLE, cell(grid, 1).videoLabel.getVisibility());
        assertTrue(cell(grid, 2) instanceof ImageItemViewHolder);

        // Picking a.jpg then b.jpg numbers them 1 and 2 in tap order.
        tap(grid, 2);
        tap(grid, 0);
        assertEquals("1", cell(grid, 2).selectCountText.getText().toString());
        assertEquals("2", cell(grid, 0).selectCountText.getText().toString());
        assertEquals(View.VISIBLE, cell(grid, 0).checkedBackground.getVisibility());

        // unselecting the first moves the second up to place 1
        tap(grid, 2);
        assertEquals(View.GONE, cell(grid, 2).checkedBackground.getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 2).previewButton.getVisibility());
        assertEquals("1", cell(grid, 0).selectCountText.getText().toString());

        // Picking the clip gives the order b.jpg, clip.mp4, and done stores the picks in
        // ImageContainer in that order.
        tap(grid, 1);
        picker.findViewById(R.id.image_selector_done).performClick();
        ImageInfo[] picked = ImageContainer.getInstance().getImages();
        assertEquals(2, picked.length);
        assertEquals(last, picked[0].path);
        assertEquals(clip, picked[1].path);
        // Unpicking a photo leaves its file on disk.
        assertTrue(new File(first).exists());
    }

    @Test
    public void smallCardAdIsShownInThePickersContainer() throws Exception {
        // The first visit requests the card; the next visit puts the requested card on screen.
        ActivityController<ImageSelector> visit = Robolectric.buildActivity(ImageSelector.class).setup().visible();
        idle();
        // Pausing through to resuming acts as leaving the picker and returning to it.
        visit.pause().stop().restart().start().resume();
        idle();
        LinearLayout container = visit.get().findViewById(R.id.logo_lo);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Exactly one child, the card, must be in the container.
        assertEquals(1, container.getChildCount());
    }

    /** A picker whose interstitial loads at once. */
    public static class LoadedAdPicker extends SmallCardAdActivity {
        @Override
        protected void showInterstitial(AdManager.AdCallback callback) {
            // Reports the ad as loaded at once, inside the call, so the gate's outcome is known
            // when runAdGate returns.
            callback.onAdLoaded();
        }
    }

    @Test
    public void theFlowGoesOnWhenTheInterstitialShownFirstLoads() {
        // commit writes at once, so the policy values are stored before runAdGate reads them; they
        // are kept as strings.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("ad_policy:selector_ad_enable", "1")
                .putString("ad_policy:selector_alt_ad_enable", "1")
                .putString("ad_policy:selector_ad_gate_mode", "1")
                .putString("ad_policy:selector_alt_ad_trigger", "0")
                .commit();
        // The flag is static and outlives tests, so it is reset to let the gate run.
        SmallCardAdActivity.adsSuppressed = false;
        // A one-element array because the lambda may only capture effectively final locals.
        final boolean[] wentOn = {false};
        // The activity is constructed without setup; runAdGate is called directly.
        Robolectric.buildActivity(LoadedAdPicker.class).get().runAdGate(() -> wentOn[0] = true);
        assertTrue("the flow stopped after the interstitial loaded", wentOn[0]);
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of idling with a 20 ms sleep, about 400 ms, give background loads time to
        // post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
