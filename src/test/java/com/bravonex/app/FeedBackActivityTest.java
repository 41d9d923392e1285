/*
 * Runs the feedback screen end to end against a local HTTP server started before each test, then
 * reads what the server received. Helpers drive the UI as a user would: clicking the type row and
 * picking an item from the dialog it opens, and returning a generated PNG through the gallery-pick
 * result. The success test checks the posted body and that the screen finishes with the success
 * toast. The failure test points the base URL at a closed port and checks for the failure toast,
 * with the screen left open.
 */
package com.bravonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravonex.baselib.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bravonex.server.FeedbackEndpoints;
import com.bravonex.server.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;

/** The feedback screen: type, description, contact and a screenshot go to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        // The base URL is a system property that outlives the test. Clearing it stops the
        // closed-port address from reaching later tests.
        System.clearProperty(ServerUrls.PROPERTY_BASE_URL);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseType(FeedBackActivity activity, int index) {
        activity.findViewById(R.id.feedback_common_question_layout).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks by position in the dialog's list, so the index given depends on the order of types
        // in that list.
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /** A picked gallery image, handed back as a file Uri (scoped storage gives no DATA path). */
    private static void pickScreenshot(FeedBackActivity activity) throws Exception {
        // A real 40 by 40 PNG is written, so the activity has an actual image to read through the
        // returned Uri.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        }
        activity.findViewById(R.id.btn_screen_shot).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picked Uri to the activity's result handling as if the gallery had returned
        // it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    @Test
    public void feedbackIsPostedAndTheScreenCloses() throws Exception {
        // The server's list can already hold earlier posts, so the size before this test is the
        // baseline.
        int before = FeedbackEndpoints.received().size();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText description = activity.findViewById(R.id.edit_des);

        // A type alone, without a description, is refused.
        chooseType(activity, 2);
        // The commit button stays disabled until a description is entered.
        assertFalse(activity.findViewById(R.id.btn_commit).isEnabled());

        description.setText("The app freezes when saving");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("me@example.com");
        pickScreenshot(activity);
        // Each picked screenshot adds one child to image_layout.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.image_layout)).getChildCount());
        assertTrue(activity.findViewById(R.id.btn_commit).isEnabled());

        activity.findViewById(R.id.btn_commit).performClick();
        // Polls up to 200 × 20 ms, about four seconds, for the activity to finish, idling the
        // looper each time so the post's result can be delivered.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        List<String> received = FeedbackEndpoints.received();
        assertEquals("no feedback post reached the server", before + 1, received.size());
        String body = received.get(received.size() - 1);
        assertTrue(body.contains("\r\n\r\n685\r\n"));
        assertTrue(body.contains("The app freezes when saving"));
        assertTrue(body.contains("me@example.com"));
        // The screenshot is sent as a multipart part named image1.
        assertTrue(body.contains("name=\"image1\""));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPostKeepsTheScreenForARetry() throws Exception {
        // No server listens on this port: the post fails.
        int port;
        // Port 0 lets the system pick a free port. Closing the socket right away leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ServerUrls.PROPERTY_BASE_URL, "http://127.0.0.1:" + port + "/");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        chooseType(activity, 0);
        ((EditText) activity.findViewById(R.id.edit_des)).setText("crash");
        activity.findViewById(R.id.btn_commit).performClick();
        // A null toast text means no toast has been shown yet, so polling continues.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.feedback_fail_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The commit button is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.btn_commit).isEnabled());
    }
}
