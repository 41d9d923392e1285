/*
 * Drives the save result page under Robolectric. Each test writes a small JPEG into the app's
 * files directory and opens NewShareActivity with a ShareInfo extra and an entry name. It then
 * forces the page's list through a layout pass, clicks cards, and checks the intents, dialogs and
 * results that follow. ShareRulesTest imports these static helpers, so they read the static app
 * field rather than an instance field, and that field must be set before any helper runs. Started
 * activities are read back through Robolectric shadows, and each read consumes one recorded start.
 */
package com.bravonex.app.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.cloud.share.newshare.ShareLightBoxActivity;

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

/**
 * The result page after a save: its cards, the preview, a share target, the "More" list, the
 * lightbox and leaving the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    /**
     * Static so the static helpers, also used by ShareRulesTest, can reach it; only a setUp
     * assigns it, so a helper called before one has run sees a null application.
     */
    static Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs all tasks waiting on the main looper, which Robolectric holds until idled, so work the
     * page posts has happened before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A saved JPEG in the app's files, as an editor save leaves it. */
    static File savedPhoto(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // A 60 by 40 bitmap compressed at quality 90 gives a real, decodable JPEG file, so the
        // preview has a picture it can load.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    /** Opens the result page the way a save does: share_info plus the entry name. */
    static ActivityController<NewShareActivity> openResultPage(ShareInfo info, String entry) {
        Intent intent = new Intent(app, NewShareActivity.class);
        intent.putExtra("share_info", info);
        if (entry != null) {
            intent.putExtra("entry", entry);
        }
        // setup() takes the activity through create, start and resume; the idle then lets posted
        // work run before the list is read.
        ActivityController<NewShareActivity> controller = Robolectric.buildActivity(NewShareActivity.class, intent).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.result_page_list);
        // Without an explicit layout pass the RecyclerView may hold no children, so it is measured
        // and laid out at 1080 by 4000, tall enough that the cards card() looks up are attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The second idle runs work queued while the laid-out cards were bound.
        idle();
        return controller;
    }

    static void installApp(String pkg, String label) {
        // Registers the package with Robolectric's package manager, using nonLocalizedLabel so its
        // label comes back as given without any resources.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    static ResolveInfo sendTarget(String pkg, String cls, String label) {
        // Builds an activity entry for the package manager; the label is set on both the
        // ResolveInfo and its ActivityInfo, so the same text comes back whichever one is asked for
        // its label.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = cls;
        ri.activityInfo.nonLocalizedLabel = label;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = label;
        return ri;
    }

    static List<Integer> viewTypes(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        // Reads view types from the adapter, so it covers every item in adapter order, whether or
        // not it is laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** The bound view of the card with this view type. */
    static View card(RecyclerView list, int viewType) {
        // Only attached children are searched, so a card never laid out is reported as missing;
        // the first child of the type wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child).getItemViewType() == viewType) {
                return child;
            }
        }
        throw new AssertionError("no card of type " + viewType + " laid out");
    }

    /** The share-target button with this label in the share card. */
    static View shareTarget(RecyclerView list, String label) {
        // View type 2 is the share card; its targets sit in two rows, searched first row then
        // second.
        View share = card(list, 2);
        for (int row : new int[]{R.id.multi_item_view1, R.id.multi_item_view2}) {
            ViewGroup items = share.findViewById(row);
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView name = items.getChildAt(i).findViewById(R.id.app_item_name);
                // contentEquals compares the CharSequence content, so a styled label still matches
                // a plain String.
                if (label.contentEquals(name.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no share target " + label);
    }

    @Test
    public void savedPhotoOpensTheResultPageWithItsCards() throws Exception {
        File photo = savedPhoto("saved.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();

        RecyclerView list = page.findViewById(R.id.result_page_list);
        // preview, share targets, premium card (not a premium user), store
        assertEquals(java.util.Arrays.asList(1, 2, 23, 21), viewTypes(list));

        // Card type 1 is the preview; for a single saved photo its pager holds one page.
        ViewPager pager = card(list, 1).findViewById(R.id.preview_card_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = pager.findViewById(R.id.preview_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A photo shows the image view and hides the video layout; ShareRulesTest checks the
        // reverse for a video.
        assertEquals(View.GONE, pager.findViewById(R.id.texture_video_layout).getVisibility());
        // The drawable arrives asynchronously, so the test polls: up to 60 tries of a 50 ms sleep
        // plus an idle gives the load about three seconds before the assertion.
        for (int i = 0; i < 60 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull("the saved photo was not loaded into the preview", image.getDrawable());
    }

    @Test
    public void shareTargetSendsTheFileWithItsMimeType() throws Exception {
        // The package is installed before the page opens; the share card lists it under the label
        // given here.
        installApp("com.whatsapp", "WhatsApp");
        File photo = savedPhoto("share.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);

        shareTarget(list, "WhatsApp").performClick();

        // Reads the next recorded start; opening the page through the controller records none, so
        // this is the click's send.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's file provider authority, and the path
        // still ends with the saved file name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.bravonex.app.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/share.jpg"));
    }

    @Test
    public void moreListsEveryAppThatTakesTheFileAndStartsThePickedOne() throws Exception {
        File photo = savedPhoto("more.jpg");
        // Three ACTION_SEND handlers for image/jpeg are registered before the page opens, so the
        // More dialog has them to query.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sendTarget("org.example.notes", "org.example.notes.Share", "Notes"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sendTarget("com.cleanmaster.security", "com.cleanmaster.Share", "Clean"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sendTarget("org.example.mail", "org.example.mail.Compose", "Mail"));
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);

        shareTarget(list, app.getString(R.string.share_option_more)).performClick();
        idle();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        RecyclerView apps = dialog.findViewById(R.id.rv_share_apps);
        // Two of the three registered handlers are expected, with Mail in the second slot, so one
        // registered package is filtered out of the list.
        assertEquals("Clean Master is left out", 2, apps.getAdapter().getItemCount());
        // The dialog's list gets a layout pass by hand for the same reason as the page list, so
        // its children exist to read and click.
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 800);
        TextView second = apps.getChildAt(1).findViewById(R.id.iv_share_on_item_txt);
        assertEquals("Mail", second.getText().toString());

        apps.getChildAt(1).performClick();

        // A handler picked from More is started by explicit component, package and class, with the
        // same MIME type and a stream, and the dialog is dismissed.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("org.example.mail", started.getComponent().getPackageName());
        assertEquals("org.example.mail.Compose", started.getComponent().getClassName());
        assertEquals("image/jpeg", started.getType());
        assertNotNull(started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void tappingThePhotoOpensTheLightboxWithTheSavedImage() throws Exception {
        File photo = savedPhoto("light.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();
        RecyclerView list = page.findViewById(R.id.result_page_list);
        // The same polling as in the first test lets the preview's image load before it is
        // clicked.
        ImageView image = card(list, 1).findViewById(R.id.preview_image);
        for (int i = 0; i < 60 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }

        image.performClick();

        // The click is recorded on the page's shadow, and that intent is then used to build the
        // lightbox for real.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareLightBoxActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ShareLightBoxActivity> box = Robolectric.buildActivity(ShareLightBoxActivity.class, next).setup();
        ImageView shown = findImage(box.get().getWindow().getDecorView());
        assertNotNull(shown);
        assertTrue("the lightbox shows the preview's picture", shown.getDrawable() != null);

        // turning the device rebuilds the lightbox, which keeps showing the picture
        box.recreate();
        assertTrue(findImage(box.get().getWindow().getDecorView()).getDrawable() != null);
    }

    /**
     * Depth-first search that returns the first ImageView in child order, or null when the tree
     * has none; the lightbox checks treat that first ImageView as the one showing the picture.
     */
    static ImageView findImage(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void leavingThePageGoesWhereTheEntryPointSays() throws Exception {
        File photo = savedPhoto("leave.jpg");
        NewShareActivity page = openResultPage(new ShareInfo(photo.getAbsolutePath(), 0), "ImageSelector").get();

        // From the ImageSelector entry, back finishes the page with result code 0x8800 and a
        // result intent aimed at MainPage that carries try_again_fun.
        page.onBackPressed();
        idle();

        assertTrue(page.isFinishing());
        assertEquals(0x8800, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(MainPage.class.getName(), result.getComponent().getClassName());
        assertTrue(result.hasExtra("try_again_fun"));
    }
}
