/*
 * Exercises screens and components that only an intent reaches. One test asks the PackageManager
 * for each listed activity, two receivers and the job service, and checks the shared Volley queue.
 * The other tests build one activity or dialog with Robolectric and drive it through its buttons.
 * They then check what remains: finishing state, stored preferences, recycler rows, a callback
 * count or a returned result intent. The idle helper runs pending main-looper tasks and is called
 * after each action whose effect is posted rather than immediate.
 */
package com.bravonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.common.Eula;
import com.bravonex.app.dynamicfeatures.DynamicFeatureInstallDialog;
import com.bravonex.app.imagecache.ImageCacheManager;
import com.bravonex.app.manager.TrackSelectorLauncher;
import com.bravonex.app.release.GdprTogglerActivity;
import com.bravonex.app.release.IconfontCheckActivity;
import com.bravonex.app.video.TrackSelector;
import com.bravonex.xiaoyunkong.XiaoYunKongActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** Screens that only an intent starts: each is registered and does what its code says. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screensReceiversAndJobsAreRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Class<?>[] activities = {FatalErrorActivity.class, GoogleInviteActivity.class, Eula.class,
                XiaoYunKongActivity.class, IconfontCheckActivity.class, GdprTogglerActivity.class,
                FeedBackActivity.class, TrackSelector.class};
        for (Class<?> cls : activities) {
            // For an unregistered component getActivityInfo throws
            // PackageManager.NameNotFoundException. A missing manifest entry therefore fails
            // through that exception, before assertNotNull is reached.
            assertNotNull(pm.getActivityInfo(new ComponentName(app, cls), 0));
        }
        assertNotNull(pm.getReceiverInfo(new ComponentName(app, BootCompleteReceiver.class), 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(app,
                PhotoGridMainDataCollector.PhotoGridReportDataReceiver.class), 0));
        // JobScheduler refuses to schedule against a service that is not guarded by
        // BIND_JOB_SERVICE, so the permission itself is asserted, not just the entry.
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, pm.getServiceInfo(new ComponentName(app,
                com.bravonex.baselib.jobscheduler.JobSchedulerService.class), 0).permission);
        // The application start gives the shared Volley queue its context.
        assertNotNull(ImageCacheManager.getInstance().getRequestQueue());
    }

    @Test
    public void fatalErrorDialogFinishesTheScreen() {
        FatalErrorActivity activity = Robolectric.buildActivity(FatalErrorActivity.class).setup().get();
        idle();
        // getLatestDialog returns the last dialog Robolectric saw shown. The idle above runs any
        // posted work that shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eulaShowsTheBundledTerms() throws Exception {
        Eula activity = Robolectric.buildActivity(Eula.class).setup().get();
        WebView web = activity.findViewById(R.id.eula_text);
        // This checks the URL handed to the WebView, not rendered content. The asset is opened
        // separately below to prove it exists.
        assertEquals("file:///android_asset/tos.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("tos.html")) {
            // read returns -1 for an empty stream, so a positive first byte shows the bundled file
            // has content.
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void xiaoYunKongAddsAndDeletesEntries() {
        XiaoYunKongActivity activity = Robolectric.buildActivity(XiaoYunKongActivity.class).setup().get();
        ((EditText) activity.findViewById(com.bravonex.baselib.R.id.new_key)).setText("ad_test");
        ((EditText) activity.findViewById(com.bravonex.baselib.R.id.new_value)).setText("12");
        activity.findViewById(com.bravonex.baselib.R.id.button).performClick();
        // The value typed as text must be stored as an int. getInt throws ClassCastException for a
        // stored String, and the 0 default catches a missing key.
        assertEquals(12, activity.getSharedPreferences("XIAO_YUN_KONG", Context.MODE_PRIVATE).getInt("ad_test", 0));

        RecyclerView list = activity.findViewById(com.bravonex.baselib.R.id.list);
        // Measuring and laying out by hand at 1000 x 1000 forces a layout pass. The adapter's rows
        // then exist as children before they are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        // Exactly one child holds only because Robolectric gives each test fresh preferences,
        // leaving the added entry as the only one.
        assertEquals(1, list.getChildCount());
        assertEquals("ad_test", ((TextView) list.getChildAt(0).findViewById(com.bravonex.baselib.R.id.key)).getText().toString());

        list.getChildAt(0).findViewById(com.bravonex.baselib.R.id.delete).performClick();
        assertFalse(activity.getSharedPreferences("XIAO_YUN_KONG", Context.MODE_PRIVATE).contains("ad_test"));
        // The list is told to redraw; otherwise it keeps showing the deleted row.
        assertTrue(list.isLayoutRequested());
        // A second manual pass applies the requested layout. Zero children shows the adapter no
        // longer holds the deleted entry.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void iconfontCheckListsTheGlyphs() {
        IconfontCheckActivity activity = Robolectric.buildActivity(IconfontCheckActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ListView list = activity.findViewById(R.id.iconfont_listview);
        // Only a positive count is checked, not which glyphs are listed.
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void googleInviteNeedsASubjectAndPlayServices() {
        // Built with no extras at all, the screen must finish itself during setup.
        GoogleInviteActivity noSubject = Robolectric.buildActivity(GoogleInviteActivity.class).setup().get();
        assertTrue(noSubject.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleInviteActivity.class)
                .putExtra("com.bravonex.photogrid.EXTRA_GOOGLE_INVITE_SUBJECT", "Join me");
        // The extra key must match the one the activity reads. With the subject present the screen
        // stays open and shows a prompt.
        GoogleInviteActivity activity = Robolectric.buildActivity(GoogleInviteActivity.class, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button is exercised, and it ends the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dynamicFeatureDialogOffersTheModuleAndReportsLater() {
        // A plain FragmentActivity serves as the host because the dialog only needs its fragment
        // manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous callback increment a counter. A captured local
        // must be effectively final, so a plain int could not be changed.
        final int[] cancelled = {0};
        // The module name Card3D decides the title, which is checked against function_name_3dcard
        // below.
        DynamicFeatureInstallDialog dialog = DynamicFeatureInstallDialog.newInstance("Card3D", false,
                new DynamicFeatureInstallDialog.InstallCallback() {
                    @Override
                    public void onInstalled() {
                    }

                    @Override
                    public void onCancelled() {
                        cancelled[0]++;
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "df");
        idle();
        TextView title = dialog.getView().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.function_name_3dcard), title.getText().toString());
        dialog.getView().findViewById(R.id.btn_later).performClick();
        idle();
        assertEquals(1, cancelled[0]);
        // After idling, the dismissal may still be in progress or the dialog already torn down, so
        // any of the three states counts as closed.
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void dynamicFeatureDialogKeepsItsModuleAndCallbackWhenTheScreenIsRecreated() {
        // Keeping the controller lets recreate run a full destroy-and-create cycle. After that,
        // get returns the new activity instance.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final int[] cancelled = {0};
        DynamicFeatureInstallDialog.newInstance("Card3D", false, new DynamicFeatureInstallDialog.InstallCallback() {
            @Override
            public void onInstalled() {
            }

            @Override
            public void onCancelled() {
                cancelled[0]++;
            }
        }).show(controller.get().getSupportFragmentManager(), "df");
        idle();
        // After recreation the fragment manager restores the dialog from saved state. The
        // assertions below need that restored dialog to still know its module and still reach the
        // counter.
        controller.recreate();
        idle();
        // Looked up under the tag passed to show, on the recreated activity's fragment manager,
        // not the first one's.
        DynamicFeatureInstallDialog dialog = (DynamicFeatureInstallDialog) controller.get().getSupportFragmentManager().findFragmentByTag("df");
        assertNotNull("the dialog closed when the screen was recreated", dialog);
        TextView title = dialog.getView().findViewById(R.id.title);
        assertEquals(controller.get().getString(R.string.function_name_3dcard), title.getText().toString());
        dialog.getView().findViewById(R.id.btn_later).performClick();
        idle();
        // A count of 1 shows the dialog's callback still reaches the counter the test created
        // after the recreation.
        assertEquals(1, cancelled[0]);
    }

    @Test
    public void trackSelectorReturnsThePickedTrack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] before = {false};
        // The Runnable must have run by the time launch returns. Only that flag is checked, not
        // whether it ran before the activity was started.
        TrackSelectorLauncher.launch(host, () -> before[0] = true, 77);
        assertTrue(before[0]);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TrackSelector.class.getName(), started.getComponent().getClassName());

        TrackSelector selector = Robolectric.buildActivity(TrackSelector.class, started).setup().get();
        // During setup TrackSelector already asks for an audio file through ACTION_GET_CONTENT,
        // with no user step.
        Intent pick = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        Uri track = Uri.parse("content://media/external/audio/media/5");
        // receiveResult delivers the result to the selector as if the picker had returned this
        // URI.
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(track));
        // The selector must pass the same URI back with RESULT_OK and finish, so its caller
        // receives the picked track.
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(track, shadowOf(selector).getResultIntent().getData());
    }
}
