/*
 * Checks the rules behind the result page's choices, using ResultPageTest's static helpers. It
 * covers share targets chosen by the default locale, video MIME types and filtering, known share
 * screens and the square-copy path picked from More. It also covers where leaving goes for each
 * entry name, the paywall, and the video editor stub that relays results. The helpers read
 * ResultPageTest.app, so setUp points that static field at this run's application. tearDown undoes
 * any locale change a test makes, so later tests see the original default.
 */
package com.bravonex.app.cloud.share;

import static com.bravonex.app.cloud.share.ResultPageTest.card;
import static com.bravonex.app.cloud.share.ResultPageTest.idle;
import static com.bravonex.app.cloud.share.ResultPageTest.installApp;
import static com.bravonex.app.cloud.share.ResultPageTest.openResultPage;
import static com.bravonex.app.cloud.share.ResultPageTest.savedPhoto;
import static com.bravonex.app.cloud.share.ResultPageTest.sendTarget;
import static com.bravonex.app.cloud.share.ResultPageTest.shareTarget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.CrossProcessVideoEditorStubActivity;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Rules the result page's jobs rest on: target tables, video handling, known share screens, leave routes, trampolines. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    private Application app;
    private Locale savedLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The imported helpers read this static field, and ResultPageTest's setUp does not run for
        // this class, so without this line they would use a stale or null application.
        ResultPageTest.app = app;
        // Kept so tearDown can put back the JVM-wide default after a test switches it.
        savedLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Both defaults are restored because the region test sets both; leaving either one changed
        // would carry that locale into later tests.
        Locale.setDefault(savedLocale);
        LocaleList.setDefault(new LocaleList(savedLocale));
    }

    private static List<String> targetLabels(RecyclerView list) {
        // Collects every label across both rows of the share card in display order, for checks on
        // what is listed and what is not.
        View share = card(list, 2);
        List<String> labels = new ArrayList<>();
        for (int row : new int[]{R.id.multi_item_view1, R.id.multi_item_view2}) {
            ViewGroup items = share.findViewById(row);
            for (int i = 0; i < items.getChildCount(); i++) {
                labels.add(((TextView) items.getChildAt(i).findViewById(R.id.app_item_name)).getText().toString());
            }
        }
        return labels;
    }

    private File savedVideo(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Writes a short fixed byte header rather than a full clip, enough for a file to exist
            // under the .mp4 name.
            os.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return file;
    }

    @Test
    public void targetListFollowsTheCountryTable() throws Exception {
        // The package is installed once; only the locale differs between the two pages opened
        // below.
        installApp("com.path", "Path");
        File photo = savedPhoto("region.jpg");

        // "in" is the language code java.util.Locale uses for Indonesian; Locale and LocaleList
        // defaults are both set, so the country reads as ID whichever one the page asks.
        Locale.setDefault(new Locale("in", "ID"));
        LocaleList.setDefault(new LocaleList(new Locale("in", "ID")));
        RecyclerView indonesia = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get()
                .findViewById(R.id.result_page_list);
        assertTrue("Indonesia's table lists Path", targetLabels(indonesia).contains("Path"));

        // The same photo and entry under a US default must not list the installed package, so the
        // targets come from a per-country table and not just from what is installed.
        Locale.setDefault(Locale.US);
        LocaleList.setDefault(new LocaleList(Locale.US));
        RecyclerView usa = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get()
                .findViewById(R.id.result_page_list);
        assertFalse("the US table has no Path", targetLabels(usa).contains("Path"));
    }

    @Test
    public void aVideoGoesOutAsVideoAndSkipsTargetsThatCannotTakeIt() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.snapchat.android", "Snapchat");
        File video = savedVideo("clip.mp4");
        NewShareActivity page = openResultPage(new ShareInfo(video.getAbsolutePath(), 10), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);

        // Both packages are installed, yet one of them is left out of the targets for a video,
        // while the preview card shows its video layout.
        assertFalse(targetLabels(list).contains("Snapchat"));
        assertEquals(View.VISIBLE, card(list, 1).findViewById(R.id.texture_video_layout).getVisibility());

        // The remaining target still sends, now typed video/mp4 instead of image/jpeg.
        shareTarget(list, "WhatsApp").performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
    }

    @Test
    public void knownShareScreensPickedInMoreGoThroughTheirOwnPath() throws Exception {
        File photo = savedPhoto("known.jpg");
        // A single handler is registered, the composer share screen, so it is the first child of
        // the dialog list.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send,
                sendTarget("com.twitter.android", "com.twitter.android.composer.ComposerShareActivity", "Tweet"));
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);
        shareTarget(list, app.getString(R.string.share_option_more)).performClick();
        idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_apps);
        // Laid out by hand, as in ResultPageTest, so the dialog's children exist to click.
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 800);

        apps.getChildAt(0).performClick();

        // Twitter's composer is shared to the package (its own path), not pinned to the picked component.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertNull(sent.getComponent());
    }

    @Test
    public void leavingWithoutAKnownEntryOnlyClosesAndBotEditIsReopened() throws Exception {
        File photo = savedPhoto("routes.jpg");
        // A null entry adds no entry extra; back then only finishes with RESULT_CANCELED and sets
        // no return route.
        NewShareActivity plain = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), null).get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());

        // The BotEditActivity entry makes back start that screen and also set result code 0x8800,
        // so the editor is reopened rather than the page only closing.
        NewShareActivity bot = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "BotEditActivity").get();
        bot.onBackPressed();
        Intent next = shadowOf(bot).getNextStartedActivity();
        assertEquals("com.bravonex.app.release.smarttech.BotEditActivity", next.getComponent().getClassName());
        assertEquals(0x8800, shadowOf(bot).getResultCode());
    }

    @Test
    public void removeAdsOpensThePaywall() throws Exception {
        File photo = savedPhoto("paywall.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);

        // The remove-ads button sits on the preview card; the paywall it opens is checked through
        // the fragment manager no longer being empty.
        card(list, 1).findViewById(R.id.resultpage_remove_ads_btn).performClick();
        idle();
        assertFalse("the paywall dialog is shown", page.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void tryAgainReturnsToMainPageWithTheTryAgainExtras() throws Exception {
        File photo = savedPhoto("again.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);
        View preview = card(list, 1);

        // Try again finishes with 34833, a different code from the back route's 0x8800, but still
        // returns a MainPage intent carrying try_again_fun.
        preview.findViewById(R.id.try_again_btn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(34833, shadowOf(page).getResultCode());
        Intent again = shadowOf(page).getResultIntent();
        assertEquals(MainPage.class.getName(), again.getComponent().getClassName());
        assertTrue(again.hasExtra("try_again_fun"));
    }

    @Test
    public void videoEditorTrampolineOpensTheResultPageAndRelaysItsResult() throws Exception {
        File video = savedVideo("tramp.mp4");
        // The stub is started with the action and share_info extra it expects, here holding the
        // video's ShareInfo.
        Intent start = new Intent(app, CrossProcessVideoEditorStubActivity.class).setAction("action_show_result_page");
        start.putExtra("share_info", new ShareInfo(video.getAbsolutePath(), 10));
        ActivityController<CrossProcessVideoEditorStubActivity> controller =
                Robolectric.buildActivity(CrossProcessVideoEditorStubActivity.class, start).setup();
        idle();
        CrossProcessVideoEditorStubActivity stub = controller.get();

        // The stub starts NewShareActivity for a result and sends an ACTION_AD_CLOSED broadcast;
        // the loop ORs over every recorded broadcast, so one match anywhere passes.
        Intent next = shadowOf(stub).getNextStartedActivityForResult().intent;
        assertEquals(NewShareActivity.class.getName(), next.getComponent().getClassName());
        boolean closed = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            closed |= CrossProcessVideoEditorStubActivity.ACTION_AD_CLOSED.equals(b.getAction());
        }
        assertTrue(closed);

        // Feeding back the page's try-again code 34833 makes the stub set its own result 8192 and
        // finish, passing the outcome on to whatever started it.
        shadowOf(stub).receiveResult(next, 34833, null);
        assertEquals(8192, shadowOf(stub).getResultCode());
        assertTrue(stub.isFinishing());
    }

    @Test
    public void instagramPickedInMoreGetsTheSquareCopy() throws Exception {
        File photo = savedPhoto("square.jpg");
        // The one registered handler is this package's share screen, so it is the first dialog
        // child.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send,
                sendTarget("com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity", "Instagram"));
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);
        shareTarget(list, app.getString(R.string.share_option_more)).performClick();
        idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_apps);
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 800);
        apps.getChildAt(0).performClick();

        // Picking it does not send directly: EditPhotoForIG opens with the original photo path
        // under image_path.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPhotoForIG.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_path"));

        EditPhotoForIG square = Robolectric.buildActivity(EditPhotoForIG.class, edit).setup().get();
        idle();
        // Sharing from the square screen completes asynchronously, so the test polls up to 100
        // times at 50 ms, about five seconds, for the send.
        square.findViewById(R.id.edit_ig_share).performClick();
        Intent sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            idle();
            sent = shadowOf(square).getNextStartedActivity();
        }
        assertNotNull("the square copy was not shared", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        android.net.Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points at a new copy, named with the prefix checked here, not at the original
        // photo; the square screen finishes once it has sent.
        assertTrue(stream.getLastPathSegment().startsWith("Bizny_Ig"));
        assertTrue(square.isFinishing());
    }
}
