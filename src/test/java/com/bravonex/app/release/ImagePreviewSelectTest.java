/*
 * Tests the full-screen preview in ImageSelectorWithLayout. Two photos are added; the preview
 * button on the second cell opens NewImageSelectorImagePreview on page 1 without picking anything.
 * The preview's add and remove icons then change picker.getItems and switch its status views, and
 * its back button closes the fragment while the grid still picks. setUp and tearDown reset the
 * shared store and ImageContainer.
 */
package com.bravonex.app.release;

import static com.bravonex.app.release.PhotoEditorTests.addPhoto;

import static com.bravonex.app.release.PhotoEditorTests.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;


/** A cell's preview button opens the picker's full-screen preview on its photo, which picks and unpicks that photo. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewSelectTest {

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        // The static list is shared between tests, so it starts empty.
        FakeMediaStore.IMAGES.clear();
        // Clears picks and counts left in the ImageContainer instance by earlier tests.
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
    }

    @Test
    public void thePreviewButtonOpensThePreviewWhoseAddAndRemovePickAndUnpickThatPhoto() throws Exception {
        String photo = addPhoto("older.jpg", Color.BLUE);
        addPhoto("newer.jpg", Color.BLUE);
        ImageSelectorWithLayout picker = Robolectric.buildActivity(ImageSelectorWithLayout.class).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.pic_grid);

        // newest first: the older photo is the second cell
        cell(grid, 1).previewButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the preview button picks nothing", picker.getItems().isEmpty());
        // The fragment is found by its TAG in the activity's support fragment manager.
        NewImageSelectorImagePreview preview = (NewImageSelectorImagePreview) picker.getSupportFragmentManager()
                .findFragmentByTag(NewImageSelectorImagePreview.TAG);
        assertNotNull("it opens the preview", preview);
        // The page index matches the cell's position, 1.
        assertEquals("on that photo", 1, ((ViewPager) preview.getView().findViewById(R.id.preview_viewpager)).getCurrentItem());

        // No idle follows; the click updates the picks and status views at once.
        preview.getView().findViewById(R.id.add_icon_2).performClick();
        assertEquals("add picks the shown photo", 1, picker.getItems().size());
        assertEquals(photo, picker.getItems().get(0).path);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.selected_status_view).getVisibility());
        assertEquals("1", ((TextView) preview.getView().findViewById(R.id.count_text)).getText().toString());

        preview.getView().findViewById(R.id.remove_icon_2).performClick();
        assertTrue("remove unpicks it", picker.getItems().isEmpty());
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.default_status_view).getVisibility());

        // the preview's own back button (its pages carry a hidden one of the same id)
        ViewGroup root = (ViewGroup) preview.getView();
        // Only the root's direct children are searched, so the click reaches the preview's own
        // back button, not a hidden one inside a page.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.back_btn) {
                root.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("back closes the preview", picker.getSupportFragmentManager().findFragmentByTag(NewImageSelectorImagePreview.TAG));
        // Once the preview is closed, the same cell picks the older photo by a plain click.
        cell(grid, 1).itemView.performClick();
        assertEquals("the cell still picks", photo, picker.getItems().get(0).path);
    }
}
