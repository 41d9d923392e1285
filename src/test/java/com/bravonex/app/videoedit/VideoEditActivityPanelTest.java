/*
 * Drives the editor through the VideoEditorTests helpers. It opens the editor on a clip path,
 * clicks the rotate tool found by its label, and presses the panel's buttons. It then recreates
 * the activity through its controller and checks the edit settings and which panel is shown.
 * Panels are looked up by fragment tag: second_level for the open panel and first_level for the
 * tool bar.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The editor's tool bar opens the rotate panel; its buttons change the edit settings, which
 * survive the activity being recreated, and its check button returns to the tool bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityPanelTest {

    private static final String PATH = "/sdcard/DCIM/edit_me.mp4";

    @Test
    public void rotatePanelChangesTheEditSettings() {
        // The controller is kept rather than just the activity, because recreate is called on it
        // later.
        ActivityController<VideoEditActivity> controller = open(PATH, 12000L);
        VideoEditActivity activity = controller.get();

        View rotateTool = toolItem(activity, activity.getString(R.string.rotate_text));
        assertNotNull("no rotate tool on the tool bar", rotateTool);
        rotateTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditRotate);

        // The assertions below expect two rotate presses to give 180 and one mirror press to set
        // only the horizontal flip.
        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.mirror).performClick();
        assertEquals(180, activity.getEditInfo().rotation);
        assertTrue(activity.getEditInfo().flipHorizontal);
        assertFalse(activity.getEditInfo().flipVertical);

        // After recreate, controller.get() returns the new instance, so the activity must be
        // fetched again. The checks that follow show the settings outlive the old instance.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(180, activity.getEditInfo().rotation);
        assertTrue(activity.getEditInfo().flipHorizontal);

        // Scoping the lookup to sec_fragment picks the panel's own check button even if another
        // btn_check exists elsewhere in the layout.
        ViewGroup panel = activity.findViewById(R.id.sec_fragment);
        panel.findViewById(R.id.btn_check).performClick();
        idle();
        assertNull(activity.findFragment("second_level"));
        assertTrue(activity.findFragment("first_level") instanceof FragmentMainToolBar);
    }
}
