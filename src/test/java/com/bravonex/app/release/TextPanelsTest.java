/*
 * Checks the editor's text panels on the one-photo grid editor that PhotoEditorTests opens, made
 * visible so its views take part in layout and get touch events. Each test taps the text tool,
 * which adds a text, selects it and opens the keyboard editor; the first then types, aligns,
 * spaces and curves the text and applies a template, and the other two show that a blank confirm
 * and a cancel leave the default text. The panels are reached through the editor's fragment
 * manager by tag.
 */
package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;

import android.graphics.Point;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.time.Duration;

/** The editor's text tool: a text is added, typed in the keyboard editor, aligned and curved from the text tools, and a template adds its texts. */
@RunWith(RobolectricTestRunner.class)
public class TextPanelsTest {

    @After
    public void tearDown() {
        // ImageContainer and the template cache are static, so clearing them keeps one test's
        // photo and loaded templates out of the next.
        ImageContainer.getInstance().setImages(null);
        FragmentTextTemplate.getTemplateCache().clear();
    }

    /**
     * Runs only tasks already due on the main looper; a panel opened by a click is in place once
     * this returns.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PhotoGridActivity openEditor() throws Exception {
        return openGridEditor().visible().get();
    }

    @Test
    public void aTextIsTypedAlignedAndATemplateAddsItsTexts() throws Exception {
        PhotoGridActivity editor = openEditor();
        editor.findViewById(R.id.photo_grid_tool_text).performClick();
        idle();
        CanvasView canvas = editor.getPhotoView();
        // The canvas counts text items, so the three expected after the template is this one plus
        // the template's two.
        assertEquals("the text tool adds a text", 1, canvas.getTextItemSize());
        TextItem text = (TextItem) canvas.getSelectedItem();
        assertNotNull("the new text is selected", text);

        FragmentTextEditNew keyboard = (FragmentTextEditNew) editor.getSupportFragmentManager()
                .findFragmentByTag(FragmentTextEditNew.getTagName());
        assertNotNull("the keyboard editor opens on it", keyboard);
        ((EditText) keyboard.getView().findViewById(R.id.edit_text)).setText("Sale");
        keyboard.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("confirm puts the typed text on the item", "Sale", text.getText());

        editor.findViewById(R.id.text_tool_align).performClick();
        idle();
        View align = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextAlign").getView();
        align.findViewById(R.id.btn_right_align).performClick();
        assertSame(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        ((android.widget.SeekBar) align.findViewById(R.id.letter_seek_bar)).setProgress(75);
        assertEquals("letter spacing follows the bar", 0.5f, text.getLetterSpacing(), 0.001f);

        editor.findViewById(R.id.text_tool_curve).performClick();
        idle();
        View curve = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextCurve").getView();
        ((com.bravonex.imagelib.filter.StartPointSeekBar) curve.findViewById(R.id.curve_seek_bar)).setProgress(-500);
        // A wall-clock wait followed by idling, so the curve is read only after its update has
        // run; reading it straight after setProgress would not test the settled value.
        Thread.sleep(300);
        idle();
        assertEquals("the curve follows the bar once it settles", -500, text.getCurve());

        // the first template (id 23) comes from the app's assets; its two fonts are on the device
        File fonts = new File(FontManager.getInstance(editor).getFontDir());
        fonts.mkdirs();
        new File(fonts, "SeaweedScript-Regular.ttf").createNewFile();
        new File(fonts, "SourceSansPro-ExtraLight.ttf").createNewFile();
        editor.showTextPanel(new FragmentTextTemplate(), "FragmentTextTemplate");
        idle();
        RecyclerView templates = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextTemplate")
                .getView().findViewById(R.id.textTemplateRecyclerView);
        // An exact 480 by 600 layout makes the RecyclerView bind its first cells, without which
        // findViewHolderForAdapterPosition gives null.
        templates.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        templates.layout(0, 0, 480, 600);
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("the template adds its two texts", 3, canvas.getTextItemSize());
        // The used ids record which template was applied, so this ties the two added texts to
        // template 23.
        assertTrue(FragmentTextTemplate.getUsedTextIds().contains("23"));
    }

    @Test
    public void confirmingABlankTextKeepsThePreviousText() throws Exception {
        PhotoGridActivity editor = openEditor();
        editor.findViewById(R.id.photo_grid_tool_text).performClick();
        idle();
        TextItem text = (TextItem) editor.getPhotoView().getSelectedItem();
        View keyboard = editor.getSupportFragmentManager().findFragmentByTag(FragmentTextEditNew.getTagName()).getView();
        ((EditText) keyboard.findViewById(R.id.edit_text)).setText("  ");
        keyboard.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(FontNames.DEFAULT_TEXT, text.getText());
    }

    @Test
    public void cancellingWhileTheKeyboardIsUpKeepsThePreviousText() throws Exception {
        PhotoGridActivity editor = openEditor();
        editor.findViewById(R.id.photo_grid_tool_text).performClick();
        idle();
        TextItem text = (TextItem) editor.getPhotoView().getSelectedItem();
        View keyboard = editor.getSupportFragmentManager().findFragmentByTag(FragmentTextEditNew.getTagName()).getView();
        ((EditText) keyboard.findViewById(R.id.edit_text)).setText("Sale");

        // the keyboard takes the lower 40% of the window's visible frame; cancel hides it again
        View root = keyboard.getRootView();
        // The real display size is kept so it can be put back after the keyboard has been faked.
        Point screen = new Point();
        ShadowDisplay.getDefaultDisplay().getSize(screen);
        // Shrinking the display to 60 percent of the root height makes the next global layout look
        // like a raised keyboard; with a root 800 px tall the display reports 480.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() * 6 / 10);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Cancel is tapped while the keyboard still counts as up, the case under test; restoring
        // the height afterwards looks like the keyboard closing.
        keyboard.findViewById(R.id.btn_cancel).performClick();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.y);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Advancing the looper's clock by one second also runs tasks posted with a delay, unlike a
        // plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(FontNames.DEFAULT_TEXT, text.getText());
    }
}
