/*
 * Opens the grid editor, adds a text, types a long sentence and confirms it, then opens
 * FragmentTextPath from the text tools. The checks are that the text starts straight, takes the
 * first listed path when the panel opens, switches to the tapped path, and keeps it after the
 * panel is closed and reopened. openPathPanel lays out the path list by hand at 480x80 so its rows
 * have view holders to click. ImageContainer images are cleared afterwards, since the singleton
 * outlives the editor.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.CanvasView;
import com.bravonex.app.release.FragmentTextEditNew;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.TextItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The editor's text-on-a-path panel lays the selected text along the path picked from the app's SVG paths. */
@RunWith(RobolectricTestRunner.class)
public class TextPathPanelTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PhotoGridActivity openEditor() throws Exception {
        return openGridEditor().visible().get();
    }

    private static RecyclerView openPathPanel(PhotoGridActivity editor) {
        View pathTool = editor.findViewById(R.id.text_tool_path);
        // The check is on the tool's parent bar, which shows only after the text is confirmed.
        // Opening the panel before that fails here.
        assertEquals("the text tools show once the text is edited", View.VISIBLE,
                ((View) pathTool.getParent()).getVisibility());
        pathTool.performClick();
        idle();
        Fragment panel = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextPath");
        assertNotNull("the path panel opens", panel);
        RecyclerView paths = panel.getView().findViewById(R.id.path_list);
        // RecyclerView binds view holders only during layout, so the list gets an exact size
        // before its rows are clicked.
        paths.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        paths.layout(0, 0, 480, 80);
        return paths;
    }

    @Test
    public void aPickedPathCarriesTheSelectedText() throws Exception {
        PhotoGridActivity editor = openEditor();
        editor.findViewById(R.id.photo_grid_tool_text).performClick();
        idle();
        CanvasView canvas = editor.getPhotoView();
        TextItem text = (TextItem) canvas.getSelectedItem();
        FragmentTextEditNew keyboard = (FragmentTextEditNew) editor.getSupportFragmentManager()
                .findFragmentByTag(FragmentTextEditNew.getTagName());
        ((EditText) keyboard.getView().findViewById(R.id.edit_text)).setText("Summer sale on the beach, every day of July and August");
        // The long sentence is set before confirming, so the text has enough length for the circle
        // check below.
        keyboard.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        // Confirming alone gives the text no path.
        assertFalse(text.hasTextPath());

        RecyclerView paths = openPathPanel(editor);
        assertEquals("the four SVG paths of the assets are listed", 4, paths.getAdapter().getItemCount());
        // Opening the panel already gives a straight text the first path, arc. That is why the
        // state is read again after the explicit pick.
        assertEquals("a straight text takes the first path when the panel opens", "arc", text.getTextPath());

        // Row 1 is circle. The click applies without idling the looper, so the path can be read
        // straight away.
        paths.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("circle", text.getTextPath());
        assertTrue(text.hasTextPath());
        // The bitmap is regenerated so the base size reflects the circle. With the 10% tolerance,
        // a box 500 wide passes with any height from 450 to 550.
        text.generateTextBitmap();
        // the text runs the circle's length, so its box is the circle's square, not a line's strip
        assertEquals("the text is drawn around the circle", text.getBaseWidth(), text.getBaseHeight(),
                0.1f * text.getBaseWidth());

        // Removing and reopening the panel checks that it reads the text's current path instead of
        // resetting it to the first one.
        editor.removeFragmentByTag("FragmentTextPath");
        idle();
        openPathPanel(editor);
        assertEquals("reopening the panel keeps the picked path", "circle", text.getTextPath());
    }
}
