/*
 * Checks the picker's Unsplash tab against LocalServer: the tab lists the photos of the first
 * page, a tapped photo is downloaded to UnsplashConfig's download directory, and done hands that
 * file on through ImageContainer. A second test calls ViewModelUnsplash's suspending search from
 * Java through runBlocking and expects a failure result. Loading and downloading run off the main
 * thread, so the tab test waits with idleUntil, which drains the main looper between short sleeps.
 */
package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.imageselector.ImageSelectorCardFragment;
import com.bravonex.app.result.Result;
import com.bravonex.baselib.unsplash.UnsplashConfig;
import com.bravonex.baselib.unsplash.viewmodel.ViewModelUnsplash;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The picker's Unsplash tab lists the photos the Unsplash API answers; a picked one is downloaded and handed on as a file. */
@RunWith(RobolectricTestRunner.class)
public class UnsplashTabTest {

    @After
    public void tearDown() {
        // ImageContainer is a singleton; the picked photo would otherwise carry into later tests.
        ImageContainer.getInstance().setImages(null);
    }

    /**
     * Polls at most 200 times, 25 ms apart, about five seconds; on a timeout it returns quietly
     * and the assertion after it reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void theUnsplashTabListsThePhotosAndAPickedOneIsDownloadedForTheEditor() throws Exception {
        // LocalServer stands in for the Unsplash API (its base URL setting points there)
        LocalServer.start();
        // The media store is registered and emptied so the picker starts with no local photos.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.IMAGES.clear();
        ImageSelectorWithLayout picker = Robolectric.buildActivity(ImageSelectorWithLayout.class).setup().visible().get();

        picker.findViewById(R.id.image_selector_tab_unsplash).performClick();
        ImageSelectorCardFragment tab = (ImageSelectorCardFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("image_selector_unsplash");
        assertNotNull("the tab opens", tab);
        // The condition checks for an adapter first, because the tab has none until its first page
        // has loaded.
        idleUntil(() -> tab.getAdapter() != null && tab.getAdapter().getItemCount() == 3);
        assertEquals("one cell per photo of the API's first page", 3, tab.getAdapter().getItemCount());
        // The first item's dateText holds the name the server gives for the first photo.
        assertEquals("Local Lake", picker.getUnsplashItems().get(0).dateText);

        RecyclerView grid = tab.requireView().findViewById(R.id.pic_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 640);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only the expected path is built here; the file appears once the tapped photo has been
        // downloaded.
        File forest = new File(UnsplashConfig.getDownloadDirectory(), "forest.jpg");
        // imageCount reaches 1 only when the pick is recorded, so the wait ends after the download
        // is registered.
        idleUntil(() -> picker.getUnsplashItems().get(1).imageCount == 1);
        assertEquals("the picked photo shows its place", 1, picker.getUnsplashItems().get(1).imageCount);

        picker.findViewById(R.id.image_selector_done).performClick();
        // Read right after the tap with no idling, so done fills ImageContainer before it returns.
        ImageInfo[] picked = ImageContainer.getInstance().getImages();
        assertEquals(1, picked.length);
        assertEquals("the editor gets the downloaded file", forest.getAbsolutePath(), picked[0].path);
        // The width is that of the picture the server sends, showing that the downloaded bytes
        // decode as an image.
        assertEquals(120, BitmapFactory.decodeFile(picked[0].path).getWidth());
        assertTrue(forest.isFile());
    }

    @Test
    public void aKeywordSearchTheServerRefusesComesBackAsAFailure() throws Exception {
        // LocalServer answers no search, so the search fails as a network or server error would
        LocalServer.start();
        ViewModelUnsplash model = new ViewModelUnsplash();
        // loadMainPagePhotos is a suspending function, so Java passes it the continuation
        // runBlocking supplies; the raw Continuation cast satisfies the generic signature, and
        // runBlocking returns the function's result.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> model.loadMainPagePhotos("sunset", 1, (Continuation) continuation));
        assertTrue("a failed search was shown as an empty page", result instanceof Result.Failure);
    }
}
