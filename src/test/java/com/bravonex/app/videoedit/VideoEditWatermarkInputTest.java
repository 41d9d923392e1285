/*
 * Drives the watermark tool of a VideoEditActivity opened on an 8 s clip through the shared
 * VideoEditorTests helpers. openNameInput taps the tool bar item labelled with the watermark
 * string and checks that FragmentWatermark is the second-level panel. It then switches to the name
 * tab and taps the first grid cell, expecting FragmentVideoEditWatermarkInput under the text_input
 * tag. One test types a name and confirms, expecting both the single canvas text item and
 * WatermarkUtils to hold it. The other taps the dim background and expects the input to close.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.watermark.ui.FragmentWatermark;
import com.bravonex.baselib.watermark.WatermarkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The editor's watermark tool opens the watermark panel; a name watermark without a name puts a
 * text on the canvas over the video and opens the watermark input, whose typed text becomes the
 * watermark's text and the stored watermark text.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditWatermarkInputTest {

    private static final String PATH = "/sdcard/DCIM/mark_me.mp4";

    @Test
    public void watermarkInputSetsTheWatermarkText() {
        VideoEditActivity activity = open(PATH, 8000L).get();
        Fragment input = openNameInput(activity);
        // The item is fetched before confirming and read afterwards, so the assertion needs that
        // same TextItem object to receive the typed text.
        List<BaseItem> texts = activity.getCanvasView().getTextItems();
        assertEquals(1, texts.size());
        EditText edit = input.requireView().findViewById(R.id.edit_text);
        edit.setText("Studio Nine");
        // Reading the text back catches a filter or listener that would reject or rewrite the
        // typed characters.
        assertEquals("typing is not blocked", "Studio Nine", edit.getText().toString());
        input.requireView().findViewById(R.id.confirm_button).performClick();
        idle();

        assertEquals("Studio Nine", ((TextItem) texts.get(0)).getText());
        // Besides the canvas item, the confirmed text must also be stored where WatermarkUtils
        // reads it.
        assertEquals("Studio Nine", WatermarkUtils.getWatermarkText());
        // Confirming must also remove the input fragment, not only apply the text.
        assertNull(activity.findFragment("text_input"));
    }

    @Test
    public void tappingTheDimBackgroundOfTheWatermarkInputClosesItLikeCancel() {
        VideoEditActivity activity = open(PATH, 8000L).get();
        Fragment input = openNameInput(activity);

        // Tapping the area around the input is expected to behave like cancel and take the
        // text_input fragment away.
        input.requireView().findViewById(R.id.frame_background).performClick();
        idle();

        assertNull("the background tap left the watermark input open", activity.findFragment("text_input"));
    }

    /** Opens the watermark tool's name tab and taps its first cell, which has no name yet: the input shows. */
    private static Fragment openNameInput(VideoEditActivity activity) {
        View markTool = toolItem(activity, activity.getString(R.string.watermark));
        assertNotNull("no watermark tool on the tool bar", markTool);
        markTool.performClick();
        idle();
        Fragment panel = activity.findFragment("second_level");
        assertTrue(panel instanceof FragmentWatermark);

        // wmName switches the panel to the name tab. Its grid is a child fragment placed in
        // wmContent and is looked up through the panel's child fragment manager.
        panel.requireView().findViewById(R.id.wmName).performClick();
        idle();
        Fragment grid = panel.getChildFragmentManager().findFragmentById(R.id.wmContent);
        RecyclerView cells = grid.requireView().findViewById(R.id.wmGridList);
        // A RecyclerView has no view holders until it is measured and laid out. Without this step,
        // findViewHolderForAdapterPosition(0) returns null.
        cells.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 800, 400);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        Fragment input = activity.findFragment("text_input");
        assertTrue("the watermark input is not shown", input instanceof FragmentVideoEditWatermarkInput);
        return input;
    }
}
