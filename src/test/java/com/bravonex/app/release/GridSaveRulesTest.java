/*
 * Tests the save engine through a RecordingTask that counts doSave calls and a ProgressHandler
 * whose callback copies each message into uiMessages. Each test drives the task, idles the main
 * looper so posted messages reach the callback, then checks the recorded what and arg1 codes. The
 * cases are the joined strip's size, the premium check, the out-of-memory size step-down, and how
 * results are routed.
 */
package com.bravonex.app.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.bravonex.baselib.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The save engine's rules: premium gate, out-of-memory step-down, result routing. */
@RunWith(RobolectricTestRunner.class)
public class GridSaveRulesTest {

    /** A save task that records what the engine asks of it. */
    static class RecordingTask extends GridTask {
        /**
         * Counts calls so the step-down test can check that each retry saves again; no file is
         * written.
         */
        int doSaveCalls;

        @Override
        public void doSave() {
            doSaveCalls++;
        }

        /**
         * Left empty because the tests watch failures through the recorded messages.
         */
        @Override
        public void onSaveFailed(int code) {
        }
    }

    private RecordingTask task;
    private final List<Message> uiMessages = new ArrayList<>();

    @Before
    public void setUp() {
        task = new RecordingTask();
        // The activity is only constructed, not set up; it gives the tasks a Context and a cache
        // directory.
        task.activity = Robolectric.buildActivity(PhotoGridActivity.class).get();
        task.uiHandler = new ProgressHandler(new ProgressHandler.Callback() {
            @Override
            public void onSaveMessage(Message msg) {
                // Copied because the looper may recycle the original Message once dispatch
                // returns, which would wipe its fields before the asserts run.
                uiMessages.add(Message.obtain(msg));
            }

            @Override
            public void onSaveProgress(int percent, int step) {
            }

            @Override
            public void onSaveDialog(int id) {
                // Dialog requests arrive as a bare id, so they are recorded as MSG_DIALOG messages
                // with the id in arg1, letting tests check them like any other message.
                Message m = Message.obtain();
                m.what = ProgressHandler.MSG_DIALOG;
                m.arg1 = id;
                uiMessages.add(m);
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void threeImagesJoinIntoAStripOfTilesWithGaps() throws Exception {
        ImageInfo[] images = new ImageInfo[3];
        for (int i = 0; i < 3; i++) {
            java.io.File file = new java.io.File(task.activity.getCacheDir(), "tile" + i + ".jpg");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream os = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
            }
            images[i] = new ImageInfo();
            images[i].path = file.getAbsolutePath();
        }
        ResultLoadTask strip = new ResultLoadTask(task.activity, images, task.uiHandler, 1);
        strip.setImageSize(480);
        strip.doSave();
        // The strip is saved off the main thread, so this polls up to 200 times at 10 ms, about
        // two seconds, and stops at the first message.
        for (int i = 0; i < 200 && uiMessages.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("the strip was written and scanned", 5, uiMessages.get(0).what);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        android.graphics.BitmapFactory.decodeFile(strip.getSavedPath(), bounds);
        // three 360 x 480 tiles side by side, 5 px around and between them
        assertEquals(1100, bounds.outWidth);
        assertEquals(490, bounds.outHeight);
    }

    @Test
    public void aFreeUsersSaveIsNotPremiumEvenWithTheWatermarkSettingOn() {
        // Turning the watermark setting on must not make a free user count as premium.
        AppPreferences.getInstance().setWatermarkEnable(true);
        assertFalse("the watermark is left off only for premium users", task.isPremium());
    }

    @Test
    public void outOfMemoryStepsTheSizeDownAndRetriesUntilTheSmallestGivesUp() {
        // Each pair is the size before an out-of-memory error and the size the task must step down
        // to; 320 is the last size reached.
        int[][] steps = {{4096, 2048}, {2048, 1920}, {1920, 1080}, {1660, 1080}, {1080, 1024},
                {1024, 720}, {720, 540}, {540, 480}, {480, 320}};
        int retries = 0;
        for (int[] step : steps) {
            task.imageSize = step[0];
            // The error lowers imageSize and schedules a new save; the idle runs it, so
            // doSaveCalls rises by one per step.
            task.handleSaveError(new OutOfMemoryError());
            idle();
            retries++;
            assertEquals("after " + step[0], step[1], task.imageSize);
            assertEquals("each step-down saves again", retries, task.doSaveCalls);
        }
        // At 320 no retry follows; exactly one message, dialog 146, is expected instead.
        task.imageSize = 320;
        task.handleSaveError(new OutOfMemoryError());
        idle();
        assertEquals("no retry below the smallest size", retries, task.doSaveCalls);
        assertEquals(1, uiMessages.size());
        assertEquals(ProgressHandler.MSG_DIALOG, uiMessages.get(0).what);
        assertEquals(146, uiMessages.get(0).arg1);
    }

    @Test
    public void renderResultsAreRoutedToTheirMessages() {
        // A null result means success here and is routed to what 7 with arg1 145.
        task.sendSaveResult(null);
        idle();
        assertEquals(1, uiMessages.size());
        assertEquals(7, uiMessages.get(0).what);
        assertEquals(145, uiMessages.get(0).arg1);

        uiMessages.clear();
        task.sendSaveResult(new GridRenderer.RenderError(1, "write failed"));
        idle();
        // code 1 closes the progress (15) and shows the error
        assertEquals(1, uiMessages.size());
        assertEquals(15, uiMessages.get(0).what);

        uiMessages.clear();
        // handleSaveResult, unlike sendSaveResult, acts at once; code 0 carries the written path
        // in the message field, which becomes the saved path.
        task.handleSaveResult(new GridRenderer.RenderError(0, "/sdcard/x.jpg"));
        idle();
        assertEquals("/sdcard/x.jpg", task.getSavedPath());
        // Guards the index so that a missing message fails with a clear assertion, not an
        // exception.
        assertNotNull(uiMessages.isEmpty() ? null : uiMessages.get(0));
        assertEquals("a written file is scanned and announced", 5, uiMessages.get(0).what);
    }
}
