/*
 * Opens PhotoGridActivity with the slideshow feature on images placed in the ImageContainer
 * singleton, then checks the template strip and the transition strip. A template tap writes the mv
 * id to SlideshowSettings and the transition type to ImageContainer and to the editor's
 * VideoEditController. Transition strip items are found by using the TransitionType ordinal as the
 * view id. tearDown puts those singletons back to no images, a count of 0, OFF and mv id 0.
 */
package com.bravonex.app.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoEditController;
import com.bravonex.app.slideshow.model.TemplateItem;
import com.bravonex.app.slideshow.settings.SlideshowSettings;
import com.bravonex.videolib.transition.TransitionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "slideshow" tool: the template strip lists the asset templates, tapping one sets the MV and its
 * transition; the transition strip sets a plain transition.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTemplateTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
        ImageContainer.getInstance().setCurrentPhotoMVType(TransitionType.OFF);
        SlideshowSettings.getInstance().setMvId(0);
    }

    @Test
    public void theSlideshowToolListsTheAssetTemplatesAndApplyingOneSetsItsTransition() {
        // The images go into ImageContainer before buildActivity, because setup() takes the
        // activity through create, start and resume at once.
        ImageInfo[] images = {new ImageInfo(), new ImageInfo(), new ImageInfo()};
        ImageContainer.getInstance().setImages(images);
        ImageContainer.getInstance().setImageCount(images.length);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "slideshow")).setup().get();
        // Lets posted work run so the strip fragment is attached before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentSlideshowTemplateList strip = (FragmentSlideshowTemplateList) editor.getSupportFragmentManager()
                .findFragmentByTag(FragmentSlideshowTemplateList.TAG);
        assertNotNull("the slideshow tool opens the template strip", strip);
        assertTrue(editor.currentEditor instanceof VideoEditController);

        // The Xmas template (id 3) was read from assets/slideshowtemplate/3/template.json.
        TemplateItem xmas = strip.getTemplates().get(1);
        // Index 1 of getTemplates and child 1 of the list are the same template; its id 3 is what
        // the tap below must write to SlideshowSettings.
        assertEquals(3, xmas.getId());
        assertNotNull(xmas.getConfig());
        assertEquals("slideshowtemplate/3/frame.png", xmas.getConfig().getAsset().getPath());
        assertEquals(TemplateItem.DownloadState.COMPLETED, xmas.getDownloadState());

        RecyclerView list = editor.findViewById(R.id.slideshow_template_list);
        // Six rows in the strip. Row 0 is the entry that turns the template off, as the tap
        // further down shows by writing id 0 and OFF.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(1).findViewById(R.id.slideshow_template_name);
        assertEquals(editor.getString(R.string.mv_xmas), name.getText().toString());

        // Tapping the Xmas row sets mv id 3 and makes TEMPLATE the type in both ImageContainer and
        // the editor's controller.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SlideshowSettings.getInstance().getMvId());
        assertEquals(TransitionType.TEMPLATE, ImageContainer.getInstance().getCurrentPhotoMVType());
        assertEquals(TransitionType.TEMPLATE, ((VideoEditController) editor.currentEditor).getTransitionType());

        // Tapping the first row undoes the template: the id goes back to 0 and the type back to
        // OFF.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SlideshowSettings.getInstance().getMvId());
        assertEquals(TransitionType.OFF, ImageContainer.getInstance().getCurrentPhotoMVType());
    }

    @Test
    public void theTransitionStripShowsATemplateAsOffAndSetsThePickedTransition() {
        ImageInfo[] images = {new ImageInfo(), new ImageInfo()};
        ImageContainer.getInstance().setImages(images);
        ImageContainer.getInstance().setImageCount(images.length);
        // a template was applied earlier: the transition strip has no item for it
        ImageContainer.getInstance().setCurrentPhotoMVType(TransitionType.TEMPLATE);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "slideshow")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The strip's first child holds the item views, each using its TransitionType's ordinal as
        // its view id, so findViewById(ordinal) reaches an item directly.
        ViewGroup items = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.video_transition_list)).getChildAt(0);
        View off = items.findViewById(TransitionType.OFF.ordinal());
        View pop = items.findViewById(TransitionType.POP.ordinal());
        // With TEMPLATE current, the strip has no item for it and shows OFF selected instead.
        assertTrue(off.isSelected());
        assertFalse(pop.isSelected());

        pop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransitionType.POP, ImageContainer.getInstance().getCurrentPhotoMVType());
        assertEquals(TransitionType.POP, ((VideoEditController) editor.currentEditor).getTransitionType());
        // Selection moves to POP, and OFF is cleared.
        assertTrue(pop.isSelected());
        assertFalse(off.isSelected());
    }
}
