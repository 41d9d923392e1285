package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.watermark.ui.FragmentWatermark;
import com.bravonex.baselib.watermark.WatermarkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.List;

/**
 * The editor's watermark tool opens the watermark panel; a name watermark without a name puts a
 * text on the canvas over the video and opens the watermark input, whose typed text becomes the
 * watermark's text and the stored watermark text.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditWatermarkInputTest {

    private static final String PATH = "/sdcard/DCIM/mark_me.mp4";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View toolItem(VideoEditActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                TextView label = item.findViewById(R.id.function_text);
                if (label != null && text.contentEquals(label.getText())) {
                    return item.findViewById(R.id.item_area);
                }
            }
        }
        return null;
    }

    @Test
    public void watermarkInputSetsTheWatermarkText() {
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity.start(app, PATH, 0L, 8000L, 8000L, false, false, true, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle();

        View markTool = toolItem(activity, activity.getString(R.string.watermark));
        assertNotNull("no watermark tool on the tool bar", markTool);
        markTool.performClick();
        idle();
        Fragment panel = activity.findFragment("second_level");
        assertTrue(panel instanceof FragmentWatermark);

        // name tab: the first name watermark has no name yet, so it asks for one
        panel.requireView().findViewById(R.id.wmName).performClick();
        idle();
        Fragment grid = panel.getChildFragmentManager().findFragmentById(R.id.wmContent);
        RecyclerView cells = grid.requireView().findViewById(R.id.wmGridList);
        cells.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 800, 400);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        Fragment input = activity.findFragment("text_input");
        assertTrue("the watermark input is not shown", input instanceof FragmentVideoEditWatermarkInput);
        List<BaseItem> texts = activity.getCanvasView().getTextItems();
        assertEquals(1, texts.size());
        EditText edit = input.requireView().findViewById(R.id.edit_text);
        edit.setText("Studio Nine");
        assertEquals("typing is not blocked", "Studio Nine", edit.getText().toString());
        input.requireView().findViewById(R.id.confirm_button).performClick();
        idle();

        assertEquals("Studio Nine", ((TextItem) texts.get(0)).getText());
        assertEquals("Studio Nine", WatermarkUtils.getWatermarkText());
        assertNull(activity.findFragment("text_input"));
    }
}
