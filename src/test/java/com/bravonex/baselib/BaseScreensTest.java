/*
 * Exercises the base library's host activities and dialog fragments one by one, each hosted on a
 * plain FragmentActivity built by Robolectric. Most tests start a screen or show a dialog, idle
 * the main looper so fragment transactions commit, then look up views by id and check texts,
 * listener calls or the next started intent. Two tests recreate the activity through its
 * controller to check what survives: the web page's url and title, and the absence of the alert
 * fragment. The last test checks that a camera permission request shows an alert dialog and
 * reports no grant.
 */
package com.bravonex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.common.SimpleWebViewActivity;
import com.bravonex.baselib.dialogs.AlertDialogFragment;
import com.bravonex.baselib.dialogs.DialogTemplate08;
import com.bravonex.baselib.dialogs.VideoProcessingDialog;
import com.bravonex.baselib.permission.PermissionRequest;
import com.bravonex.baselib.view.NonLeakingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The base library's host screens and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** A fragment the host screen builds by its class name. */
    public static class NamedFragment extends Fragment {
        /**
         * The host builds this fragment from its class name, which needs a public no-argument
         * constructor on a public static class.
         */
        public NamedFragment() {
        }
    }

    @Test
    public void simpleFragmentActivityShowsTheFragmentNamedInItsIntent() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The class name, an empty bundle and 7 are passed to launch; the intent it starts is then
        // used to build the host screen.
        SimpleFragmentActivity.launch(caller, NamedFragment.class.getName(), new Bundle(), 7);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SimpleFragmentActivity.class.getName(), started.getComponent().getClassName());

        SimpleFragmentActivity host = Robolectric.buildActivity(SimpleFragmentActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The host adds the fragment under its simple class name as the tag.
        Fragment shown = host.getSupportFragmentManager().findFragmentByTag("NamedFragment");
        assertTrue(shown instanceof NamedFragment);
        // The host puts an isInitFragment flag set to true into the arguments it hands the
        // fragment.
        assertTrue(shown.requireArguments().getBoolean("isInitFragment"));

        // A class that is not a fragment closes the screen instead of leaving it empty.
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra("initFragment", String.class.getName());
        // String is a real class but not a fragment, so the screen must already be finishing right
        // after setup.
        assertTrue(Robolectric.buildActivity(SimpleFragmentActivity.class, bad).setup().get().isFinishing());
    }

    @Test
    public void simpleWebViewActivityKeepsItsUrlWhenRecreated() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SimpleWebViewActivity.openUrl(caller, "https://example.com/terms", "Terms");
        Intent started = shadowOf(caller).getNextStartedActivity();

        ActivityController<SimpleWebViewActivity> controller =
                Robolectric.buildActivity(SimpleWebViewActivity.class, started).setup();
        // Recreating destroys and rebuilds the activity, so the url and title must be restored
        // from the intent or from saved state.
        controller.recreate();
        SimpleWebViewActivity page = controller.get();
        NonLeakingWebView web = page.findViewById(com.bravonex.app.R.id.webView);
        // The url is read from the new instance's web view, so this checks the load made after
        // recreation.
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms", page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void template08BuilderShowsItsTextsAndButton() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] clicked = {0};
        // The positive button's listener counts clicks in a one-element array, because captured
        // locals must be effectively final.
        DialogTemplate08 dialog = new DialogTemplate08.Template08Builder()
                .setDescription("Your free trial has ended")
                .setPositiveButton(android.R.string.ok, (d, which) -> clicked[0]++)
                .showDialog(host.getSupportFragmentManager(), "tpl08");
        // Idling commits the dialog fragment, so requireView below has a view to return.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        TextView description = root.findViewById(com.bravonex.app.R.id.description);
        TextView positive = root.findViewById(com.bravonex.app.R.id.btn_positive);
        assertEquals("Your free trial has ended", description.getText().toString());
        // The description must be visible, not only filled with text.
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(host.getString(android.R.string.ok), positive.getText().toString());
        positive.performClick();
        // One click on the positive button calls the listener exactly once.
        assertEquals(1, clicked[0]);
    }

    @Test
    public void videoProcessingDialogShowsItsMessageAndCancelReachesTheListener() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoProcessingDialog dialog = new VideoProcessingDialog();
        Bundle args = new Bundle();
        // The dialog reads its message from the msg argument, which must be set before show.
        args.putString("msg", "Saving your video");
        dialog.setArguments(args);
        final int[] cancelled = {0};
        dialog.setListener(() -> cancelled[0]++);
        dialog.show(host.getSupportFragmentManager(), "processing");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        assertEquals("Saving your video",
                ((TextView) root.findViewById(com.bravonex.app.R.id.msg_view)).getText().toString());
        // getDialog is non-null only while the fragment is showing as a dialog.
        assertNotNull(dialog.getDialog());
        root.findViewById(com.bravonex.app.R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel button's click must reach the listener set through setListener exactly once.
        assertEquals(1, cancelled[0]);
    }

    @Test
    public void alertDialogFragmentRecreatedWithoutItsDialogCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Factory.create wraps a platform AlertDialog, and the fragment is shown under the tag
        // alert.
        AlertDialogFragment.Factory.create(new android.app.AlertDialog.Builder(controller.get()).setMessage("Saved").create())
                .show(controller.get().getSupportFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("alert"));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation no fragment remains under that tag, so the rebuilt fragment, which has
        // no dialog to show, has removed itself.
        assertNull("a blank dialog took the alert's place", controller.get().getSupportFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void aPermissionRequestAsksForAMissingPermissionThatIsNotStorage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] granted = {false};
        // The string resource and the byte 1 go to the constructor, and CAMERA is the only
        // permission requested.
        new PermissionRequest(host, com.bravonex.app.R.string.permission_store_dialog_hint, (byte) 1)
                .request(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        granted[0] = true;
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onRequest() {
                    }
                }, android.Manifest.permission.CAMERA);

        // No grant arrives for the camera; instead the request shows an alert dialog, which is the
        // latest one Robolectric has recorded.
        assertFalse("storage needs no permission here, the camera does", granted[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
