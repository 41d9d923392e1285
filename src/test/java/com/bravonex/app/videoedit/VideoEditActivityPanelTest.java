package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The editor's tool bar opens the rotate panel; its buttons change the edit settings, which
 * survive the activity being recreated, and its check button returns to the tool bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityPanelTest {

    private static final String PATH = "/sdcard/DCIM/edit_me.mp4";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tool bar item whose label is text. */
    private static View toolItem(VideoEditActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        // The rotate tool sits near the end of the bar, off screen at first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = item.findViewById(R.id.function_text);
            if (label != null && text.contentEquals(label.getText())) {
                return item.findViewById(R.id.item_area);
            }
        }
        return null;
    }

    @Test
    public void rotatePanelChangesTheEditSettings() {
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity.start(app, PATH, 0L, 12000L, 12000L, false, false, true, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);

        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        idle();
        VideoEditActivity activity = controller.get();

        View rotateTool = toolItem(activity, activity.getString(R.string.rotate_text));
        assertNotNull("no rotate tool on the tool bar", rotateTool);
        rotateTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditRotate);

        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.mirror).performClick();
        assertEquals(180, activity.getEditInfo().rotation);
        assertTrue(activity.getEditInfo().flipHorizontal);
        assertFalse(activity.getEditInfo().flipVertical);

        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(180, activity.getEditInfo().rotation);
        assertTrue(activity.getEditInfo().flipHorizontal);

        ViewGroup panel = activity.findViewById(R.id.sec_fragment);
        panel.findViewById(R.id.btn_check).performClick();
        idle();
        assertNull(activity.findFragment("second_level"));
        assertTrue(activity.findFragment("first_level") instanceof FragmentMainToolBar);
    }
}
