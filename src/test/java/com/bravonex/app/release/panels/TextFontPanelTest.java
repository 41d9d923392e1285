/*
 * Each test opens the grid editor through PhotoEditorTests, adds and confirms a text, and opens
 * the font panel from the text tools. It then measures and lays out the font RecyclerView by hand
 * so its rows have clickable view holders. The second test copies font files from the server's
 * resources into the font directory before the panel opens, so they are listed as downloaded.
 * ImageContainer images are cleared after each test because the singleton outlives the activity.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.BuiltinFonts;
import com.bravonex.app.release.CanvasView;
import com.bravonex.app.release.FontManager;
import com.bravonex.app.release.FragmentTextEditNew;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.release.TextTypefaceUtils;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The editor's font panel: a text is added, the "Font" text tool opens FragmentTextFont, and a
 * picked row sets the text's typeface; downloaded fonts of the server's font list (GET /v2/font)
 * lead the list, a premium one is dropped for an unpaid user, and a deleted font falls back to
 * the default face.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFontPanelTest {

    @Before
    public void setUp() throws Exception {
        // The panel reads its font list from this server, so it must be running before any panel
        // opens.
        LocalServer.start();
    }

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PhotoGridActivity openEditor() throws Exception {
        // visible() attaches the editor's window, so its views are laid out before the tool
        // buttons are clicked.
        return openGridEditor().visible().get();
    }

    /** Adds a text, confirms it in the keyboard editor and opens the font panel from the text tools. */
    private static RecyclerView openFontPanel(PhotoGridActivity editor) throws Exception {
        // The text tool adds a text and opens the keyboard fragment. Confirming there is what
        // brings up the text tools checked below.
        editor.findViewById(R.id.photo_grid_tool_text).performClick();
        idle();
        editor.getSupportFragmentManager().findFragmentByTag(FragmentTextEditNew.getTagName())
                .getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        View tools = editor.findViewById(R.id.photo_grid_text_tools);
        assertEquals("the text tools show for the new text", View.VISIBLE, tools.getVisibility());
        editor.findViewById(R.id.text_tool_font).performClick();
        idle();
        // The fragment is found by the literal tag FragmentTextFont, so a different tag makes
        // getView throw a NullPointerException here.
        View panel = editor.getSupportFragmentManager().findFragmentByTag("FragmentTextFont").getView();
        RecyclerView list = panel.findViewById(R.id.edit_font_list);
        // the list comes after the server's font list is read in the background
        for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertNotNull("the font list loads", list.getAdapter());
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at a fixed 480x2000. That height is meant to keep every row bound for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static void pick(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so picking
        // such a row throws here.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void pickingABuiltinFontSetsTheTextsTypeface() throws Exception {
        PhotoGridActivity editor = openEditor();
        RecyclerView list = openFontPanel(editor);
        CanvasView canvas = editor.getPhotoView();
        TextItem text = (TextItem) canvas.getSelectedItem();

        // no downloaded fonts: the rows are the bundled fonts
        assertEquals(BuiltinFonts.getFontNames().size(), list.getAdapter().getItemCount());
        // With no downloaded fonts, a row index equals its index in the bundled name list. If
        // Serif were missing, indexOf would give -1 and the pick would throw.
        int serif = BuiltinFonts.getFontNames().indexOf("Serif");
        pick(list, serif);

        Typeface face = text.getTypeface();
        assertNotNull("the text takes the picked font", face);
        assertNotSame(Typeface.DEFAULT, face);
        // The same index into FontManager's typeface list must yield the identical instance, not
        // an equal copy.
        assertSame(FontManager.getInstance(editor).getTypefaces().get(serif), face);
        assertEquals("the text's font index is the picked row", serif, text.getFontIndex());
    }

    @Test
    public void downloadedFontsLeadTheListPremiumOnesAreDroppedAndDeletingFallsBack() throws Exception {
        PhotoGridActivity editor = openEditor();
        // Files are placed straight into the font directory, as a download would leave them.
        File fonts = new File(FontManager.getInstance(editor).getFontDir());
        File lora = new File(fonts, "Lora-Regular.ttf");
        File oswald = new File(fonts, "Oswald-Bold.ttf");
        // as downloaded from the font list: Lora is free, Oswald premium (type 1)
        copyServerFont(lora);
        copyServerFont(oswald);

        RecyclerView list = openFontPanel(editor);
        TextItem text = (TextItem) editor.getPhotoView().getSelectedItem();

        // The count is the bundled fonts plus one, because Lora adds a row and Oswald adds none.
        // With 10 bundled fonts the list must have 11 rows.
        assertEquals("Lora leads the bundled fonts; Oswald is not offered to an unpaid user",
                BuiltinFonts.getFontNames().size() + 1, list.getAdapter().getItemCount());
        // The premium file is removed in the background, so the test polls up to 200 times at 25
        // ms, about five seconds, before asserting.
        for (int i = 0; i < 200 && oswald.exists(); i++) {
            Thread.sleep(25);
        }
        assertFalse("the unpaid premium font file is deleted", oswald.exists());

        // Row 0 is Lora, because downloaded fonts come before the bundled ones.
        pick(list, 0);
        // Identity is checked against the instance TextTypefaceUtils holds for the file.
        assertSame(TextTypefaceUtils.getInstance(editor).getTypeface(lora), text.getTypeface());

        View trash = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.font_trash_bin_btn);
        assertEquals("a downloaded font can be deleted", View.VISIBLE, trash.getVisibility());
        trash.performClick();
        idle();
        // Deleting goes through a confirmation dialog, and only its positive button performs the
        // deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // This is the same bounded wait as in openFontPanel, in case the list is rebuilt without
        // an adapter for a while. If the adapter is still set, the loop ends at once.
        for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertFalse(lora.exists());
        assertSame("the text of the deleted font falls back to the default face", Typeface.DEFAULT, text.getTypeface());
        // Once Lora is gone, only the bundled rows remain.
        assertEquals(BuiltinFonts.getFontNames().size(), list.getAdapter().getItemCount());
    }

    /**
     * The resource name has no leading slash, so it resolves relative to LocalServer's package.
     * Any copy left by an earlier run is overwritten.
     */
    private static void copyServerFont(File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = LocalServer.class.getResourceAsStream("fonts/" + target.getName())) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
