/*
 * Exercises PhotoGridActivity's add-image menu in grid mode. openEditorWith seeds ImageContainer
 * with n blank cells, starts the editor and opens the menu from the tool row, and each test then
 * clicks one menu entry. One test follows a pick through the picker's result and checks that the
 * grid grows. The other fills the grid to ImageSelector.MAX_SELECTION and checks that a toast
 * appears instead of a picker.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.PhotoGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The editor's add-image menu: picked photos join the grid; a full grid only shows the limit. */
@RunWith(RobolectricTestRunner.class)
public class AddImagePanelTest {

    /**
     * ImageContainer is a singleton that outlives each test, so its images and count are reset
     * here before the next test.
     */
    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    /**
     * Blank ImageInfo entries with default fields, enough to give the grid n cells.
     */
    private static ImageInfo[] images(int n) {
        ImageInfo[] images = new ImageInfo[n];
        for (int i = 0; i < n; i++) {
            images[i] = new ImageInfo();
        }
        return images;
    }

    private static PhotoGridActivity openEditorWith(int n) {
        ImageContainer.getInstance().setImages(images(n));
        ImageContainer.getInstance().setImageCount(n);
        // setup() takes the activity through create, start and resume, so the tool row's views
        // exist before the click.
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().get();
        // the tool row's "Add photo" entry opens the menu
        editor.findViewById(R.id.photo_grid_tool_add).performClick();
        // Idling runs the menu fragment's transaction and any posted work before the caller looks
        // for the menu's entries.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void addToGridAppendsThePickedPhotosToTheGrid() {
        PhotoGridActivity editor = openEditorWith(2);

        editor.findViewById(R.id.add_photo_to_grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is started for a result, so the result delivered below returns to the editor.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelector.class.getName(), picker.getComponent().getClassName());
        assertNull("the menu closes", editor.getSupportFragmentManager().findFragmentByTag("FragmentAddImage"));

        // the picker hands its picks back through ImageContainer
        ImageContainer.getInstance().setImages(images(1));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, null);

        // Two cells plus the one picked make three, and the images array, the stored count and the
        // grid's child views must all agree.
        assertEquals(3, ImageContainer.getInstance().getImages().length);
        assertEquals(3, ImageContainer.getInstance().getImageCount());
        assertEquals(3, editor.gridLayout.view.getChildCount());
    }

    @Test
    public void aFullGridShowsTheLimitAndOpensNoPicker() {
        // MAX_SELECTION cells fill the grid, so the add entry must refuse; the toast text below
        // gives the limit as 9.
        PhotoGridActivity editor = openEditorWith(ImageSelector.MAX_SELECTION);

        editor.findViewById(R.id.add_photo_on_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no activity started for a result, the picker never opened.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("No more than 9 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(ImageSelector.MAX_SELECTION, editor.gridLayout.view.getChildCount());
    }
}
