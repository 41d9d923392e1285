package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.R;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.PhotoView;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.videoedit.backgroud.view.BgColorPage;
import com.bravonex.baselib.common.BgResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's text tool puts a selected text on the canvas over the video and opens the text
 * panel; its colour, background and alignment tabs change that text, which the edit settings then
 * count as a text edit; the check button returns to the tool bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTextPanelTest {

    private static final String PATH = "/sdcard/DCIM/text_me.mp4";

    private static BgColorPage colourPage(View panel) {
        if (panel instanceof BgColorPage) {
            return (BgColorPage) panel;
        }
        if (panel instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) panel;
            for (int i = 0; i < group.getChildCount(); i++) {
                BgColorPage page = colourPage(group.getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    private static void tapColour(View panel, int index) {
        BgColorPage colours = colourPage(panel);
        assertNotNull("the panel does not show a colour page", colours);
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 200);
        colours.getChildAt(index).findViewById(R.id.bg_color_view).performClick();
        idle();
    }

    @Test
    public void textToolEditsATextOverTheVideo() {
        VideoEditActivity activity = open(PATH, 8000L).get();
        assertEquals(0, activity.getEditInfo().computeFlags(activity.getCanvasView(), false, null) & 0x40);

        View textTool = toolItem(activity, activity.getString(R.string.text_text));
        assertNotNull("no text tool on the tool bar", textTool);
        textTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditText);
        PhotoView canvas = activity.getCanvasView();
        assertNotNull("no canvas over the video", canvas);
        BaseItem selected = canvas.getSelectedItem();
        assertTrue(selected instanceof TextItem);
        TextItem text = (TextItem) selected;
        assertEquals(0x40, activity.getEditInfo().computeFlags(canvas, false, null) & 0x40);

        // colour tab (shown first)
        View panel = activity.findViewById(R.id.sec_fragment);
        tapColour(panel, 3);
        assertEquals(BgResources.colors[3], text.getTextColor());

        // background tab: a colour of its colour page becomes the text's background
        panel.findViewById(R.id.text_tab_bg).performClick();
        idle();
        tapColour(panel.findViewById(R.id.text_panel_container), 2);
        assertEquals(BgResources.colors[2], text.getBgColor());

        // alignment tab
        panel.findViewById(R.id.text_tab_align).performClick();
        idle();
        assertNotEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        panel.findViewById(R.id.text_align_right).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());

        // font tab: a row of the local font list becomes the text's typeface
        panel.findViewById(R.id.text_tab_font).performClick();
        idle();
        android.widget.ListView fonts = panel.findViewById(R.id.edit_font_list);
        fonts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 1080, 600);
        assertTrue(fonts.getCount() > 1);
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        idle();
        assertEquals(com.bravonex.app.release.FontManager.getInstance(activity).getTypefaces().get(1), text.getTypeface());

        panel.findViewById(R.id.btn_check).performClick();
        idle();
        assertTrue(activity.findFragment("first_level") instanceof FragmentMainToolBar);
        // The text stays on the canvas, and the text tool opens the panel on it again.
        textTool = toolItem(activity, activity.getString(R.string.text_text));
        textTool.performClick();
        idle();
        assertEquals(1, canvas.getTextItemSize());
    }
}
