/*
 * Exercises editing of sticker and text items on the canvas of a grid editor opened through
 * openGridEditor, using synthetic single-pointer touches. Each gesture goes through
 * dispatchTouchEvent and then idles the looper so posted work such as fragments and dialogs lands
 * before the assertions. Tests call draw before tapping any corner button. The corner points array
 * gives the button positions, with indices 0, 4, 8 and 12 read as the top-left, top-right,
 * bottom-right and bottom-left buttons.
 */
package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravonex.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Items on the editor's canvas (PhotoView, joined by PhotoGridActivity) are edited by touch. */
@RunWith(RobolectricTestRunner.class)
public class CanvasItemEditTest {

    @After
    public void tearDown() {
        // The grid editor's photos live in the ImageContainer singleton; clearing them keeps the
        // next test from inheriting them.
        ImageContainer.getInstance().setImages(null);
    }

    private static PhotoGridActivity openEditor() throws Exception {
        return openGridEditor().get();
    }

    private static void touch(PhotoView canvas, int action, float x, float y) {
        // Down time and event time are both now, and meta state 0 gives a plain one-pointer event.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        // The event is recycled right after dispatch; the idle then runs whatever the touch
        // posted.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(PhotoView canvas, float x, float y) {
        // Down then up at the same point with no move in between, so it is read as a tap rather
        // than a drag.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
    }

    /** Drawing lays out the tool buttons of the selected item (delete, flip, rotate, copy). */
    private static void draw(PhotoView canvas) {
        // A 600 x 600 bitmap covers every coordinate the tests touch, the largest being 410.
        canvas.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
    }

    /** A text item of 100 x 50 centred at (x, y), added to the canvas. */
    private static TextItem addText(PhotoGridActivity editor, PhotoView canvas, float x, float y) {
        TextItem text = new TextItem(editor, "Hello");
        // The text bitmap is generated first so that the corner points give the text's natural
        // size.
        text.generateTextBitmap();
        float[] box = text.getCornerPoints().clone();
        // box[4] - box[0] is the top edge's width and box[13] - box[1] the left edge's height; for
        // a text drawn 200 x 40 the factors are 0.5 and 1.25. Math.max keeps a size under 1 px
        // from dividing by zero.
        text.setTransform(100f / Math.max(1f, box[4] - box[0]), 50f / Math.max(1f, box[13] - box[1]), 0, x, y);
        canvas.addItem(text);
        return text;
    }

    @Test
    public void aStickerIsSelectedMovedScaledFlippedAndDeletedAndATextIsCopied() throws Exception {
        PhotoGridActivity editor = openEditor();
        assertNotNull("the editor lays its canvas over the photos", editor.getPhotoView());
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        assertNotNull(canvas.getParent());

        // a 100 x 100 sticker centred at (200, 200)
        StickerItem sticker = new StickerItem(editor);
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.setCenterX(200);
        sticker.setCenterY(200);
        sticker.updateMatrix();
        canvas.addItem(sticker);
        // A newly added item is not selected until it is touched.
        assertNull(canvas.getSelectedItem());

        tap(canvas, 200, 200);
        assertSame("a tap selects the sticker", sticker, canvas.getSelectedItem());
        assertTrue("and opens the sticker panel", editor.isFragmentShown(StickerViewFragment.TAG));

        // Down on the selected sticker's centre, then two moves: the centre follows the total
        // finger offset, so (200, 200) plus (50, 60) gives (250, 260).
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 200);
        touch(canvas, MotionEvent.ACTION_MOVE, 230, 220);
        touch(canvas, MotionEvent.ACTION_MOVE, 250, 260);
        touch(canvas, MotionEvent.ACTION_UP, 250, 260);
        assertEquals("a drag moves it", 250f, sticker.getCenterX(), 0.01f);
        assertEquals(260f, sticker.getCenterY(), 0.01f);
        // A drag keeps the selection.
        assertSame(sticker, canvas.getSelectedItem());

        // the rotate handle sits on the bottom-right corner (300, 310): dragging it away from the
        // centre scales the sticker by the distance ratio
        draw(canvas);
        // The draw just above lays the tools out again after the move, so the handle is hit at its
        // new place.
        touch(canvas, MotionEvent.ACTION_DOWN, 300, 310);
        touch(canvas, MotionEvent.ACTION_MOVE, 350, 360);
        touch(canvas, MotionEvent.ACTION_MOVE, 400, 410);
        touch(canvas, MotionEvent.ACTION_UP, 400, 410);
        assertEquals(1.5f, sticker.getScale(), 0.01f);
        assertEquals("the handle follows the same direction: no rotation", 0f, sticker.getRotation() % 360, 0.5f);

        // flip button: top-right corner (325, 185)
        draw(canvas);
        // At scale 1.5 the half side is 75, so the top-right corner of the sticker centred at
        // (250, 260) is (325, 185).
        tap(canvas, 325, 185);
        assertEquals("the flip button mirrors it", -1, sticker.flipSign);

        // delete button: top-left corner (175, 185); stickers go without asking
        draw(canvas);
        // The top-left button, at (250 - 75, 260 - 75), deletes a sticker at once with no dialog.
        tap(canvas, 175, 185);
        // Both the sticker flag and the item list are checked, so nothing is left behind.
        assertFalse(canvas.hasStickerItem());
        assertTrue(canvas.getItems().isEmpty());

        // a text item's copy button (bottom-left corner) puts a copy on the canvas through the editor
        TextItem text = addText(editor, canvas, 300, 300);
        // The text is centred at (300, 300), so this tap hits its body and selects it.
        tap(canvas, 300, 300);
        assertSame(text, canvas.getSelectedItem());
        draw(canvas);
        float[] corners = text.getCornerPoints();
        // The bottom-left corner, indices 12 and 13, holds the copy button.
        tap(canvas, corners[12], corners[13]);
        assertEquals("the copy button adds a copy", 2, canvas.getTextItemSize());
    }

    @Test
    public void aTextsCopyKeepsItsAlignmentAndLineSpacing() throws Exception {
        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        TextItem text = addText(editor, canvas, 300, 300);
        // Non-default alignment and a 1.5 line spacing mean the copy can only match by carrying
        // them over.
        text.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        text.setLineSpacing(1.5f, true);
        tap(canvas, 300, 300);
        draw(canvas);
        float[] corners = text.getCornerPoints();
        tap(canvas, corners[12], corners[13]);
        assertEquals("the copy button adds a copy", 2, canvas.getTextItemSize());
        // The copy is whichever text item is not the original.
        TextItem copy = (TextItem) canvas.getTextItems().stream().filter(item -> item != text).findFirst().get();
        assertSame(Layout.Alignment.ALIGN_OPPOSITE, copy.getAlignment());
        assertEquals(1.5f, copy.getLineSpacing(), 0.001f);
    }

    @Test
    public void aTextsEditButtonOpensTheKeyboardEditorOnIt() throws Exception {
        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        TextItem text = addText(editor, canvas, 300, 300);
        tap(canvas, 300, 300);
        draw(canvas);
        float[] corners = text.getCornerPoints();
        // Indices 4 and 5, the top-right corner, hold the edit button for a text.
        tap(canvas, corners[4], corners[5]);
        // The keyboard editor is a fragment found by its tag name, and its text field starts with
        // the item's words.
        View keyboard = editor.getSupportFragmentManager().findFragmentByTag(FragmentTextEditNew.getTagName()).getView();
        EditText words = keyboard.findViewById(R.id.edit_text);
        assertEquals("the edit button opens the keyboard editor on the text", "Hello", words.getText().toString());
        words.setText("Sale");
        // Confirm writes the edited words back into the same item rather than adding a new one.
        keyboard.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sale", text.getText());
    }

    @Test
    public void tappingATextShowsItsToolsAndTappingEmptyCanvasHidesThem() throws Exception {
        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        View tools = editor.findViewById(R.id.photo_grid_text_tools);
        addText(editor, canvas, 300, 300);
        tap(canvas, 300, 300);
        assertEquals("a tap on a text shows the text tools", View.VISIBLE, tools.getVisibility());
        // (50, 50) is far from the text's 100 x 50 box around (300, 300), so the tap lands on
        // empty canvas.
        tap(canvas, 50, 50);
        assertEquals("a tap on empty canvas hides them", View.GONE, tools.getVisibility());
    }

    /** Point p turned clockwise (on screen) by degrees around (cx, cy). */
    private static float[] turn(float cx, float cy, float px, float py, double degrees) {
        // With screen y pointing down, the standard rotation formula turns points clockwise: (250,
        // 250) turned about (200, 200) by 88 degrees lands near (151.8, 251.7).
        double r = Math.toRadians(degrees);
        double x = px - cx;
        double y = py - cy;
        return new float[]{(float) (cx + x * Math.cos(r) - y * Math.sin(r)), (float) (cy + x * Math.sin(r) + y * Math.cos(r))};
    }

    @Test
    public void aTurnWithinThreeDegreesOfARightAngleSnapsToIt() throws Exception {
        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        StickerItem sticker = new StickerItem(editor);
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.setCenterX(200);
        sticker.setCenterY(200);
        sticker.updateMatrix();
        canvas.addItem(sticker);
        tap(canvas, 200, 200);
        draw(canvas);

        // the rotate handle (bottom-right corner) turned 88 degrees about the centre
        float[] to = turn(200, 200, 250, 250, 88);
        // Drag from the rotate handle at the bottom-right corner, (250, 250) for a 100 x 100
        // sticker at (200, 200), to its 88-degree turn.
        touch(canvas, MotionEvent.ACTION_DOWN, 250, 250);
        touch(canvas, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(canvas, MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals("88 degrees snap to 90", 90f, sticker.getRotation(), 0.01f);

        // 45 more: out of the snap window the sticker follows the fingers' own angle (88 + 45; the
        // canvas reads touches in whole pixels, so the angles are within a degree)
        draw(canvas);
        // Corner points after the snap; indices 8 and 9 give where the rotate handle now sits.
        float[] corners = sticker.getCornerPoints();
        float[] from = {corners[8], corners[9]};
        to = turn(200, 200, from[0], from[1], 45);
        touch(canvas, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(canvas, MotionEvent.ACTION_UP, to[0], to[1]);
        // The 1.2 degrees of slack covers the whole-pixel rounding of the touch positions.
        assertEquals(133f, sticker.getRotation(), 1.2f);
        assertEquals("turning does not scale", 1f, sticker.getScale(), 0.01f);
    }

    @Test
    public void aTextIsDeletedOnlyWhenTheConfirmationSaysYes() throws Exception {
        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        TextItem text = addText(editor, canvas, 300, 300);
        tap(canvas, 300, 300);
        draw(canvas);
        // Cloned so that the same top-left point is tapped again for the second delete below.
        float[] corners = text.getCornerPoints().clone();

        tap(canvas, corners[0], corners[1]);
        // Unlike a sticker, the delete button on a text raises a confirmation, which is the latest
        // dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a text is not deleted without asking", dialog.isShowing());
        assertEquals(1, canvas.getTextItemSize());
        // while the question is open the canvas ignores touches
        touch(canvas, MotionEvent.ACTION_DOWN, 300, 300);
        touch(canvas, MotionEvent.ACTION_MOVE, 340, 300);
        touch(canvas, MotionEvent.ACTION_UP, 340, 300);
        // The centre is unchanged within half a pixel, so the 40 px drag was ignored.
        assertEquals(300f, text.getCenterX(), 0.5f);

        // No dismisses the question and leaves the text in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No keeps it", 1, canvas.getTextItemSize());

        // Drawn again so the tools are laid out before the second tap on the same top-left point.
        draw(canvas);
        tap(canvas, corners[0], corners[1]);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yes deletes it", 0, canvas.getTextItemSize());
        // The general item list is empty too, not only the text count.
        assertTrue(canvas.getItems().isEmpty());
    }
}
