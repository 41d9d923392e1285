/*
 * Checks that VideoEditActivity reacts to the background-pack insert broadcast only while it is
 * alive. The test records a pack through the BeijingResourceManager singleton and then empties
 * that singleton's in-memory list. It opens the editor through VideoEditActivity.start, sends the
 * broadcast, and expects the list to be read back with one entry. After the editor is destroyed,
 * the list is cleared again and the same broadcast must leave it empty. Because the manager is
 * shared, each clear, broadcast and idle has to run in this order.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * While the editor is open, a background-pack broadcast from the main process makes the editor's
 * pack list re-read what the other process saved; after the editor is closed it no longer listens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditResourceReceiverTest {

    private static final String PATH = "/sdcard/DCIM/packs.mp4";
    /**
     * Action the editor listens for. The intents below set the app's own package, so the broadcast
     * stays inside the test application.
     */
    private static final String BG_INSERT = "com.gallevio.photogrid.resources.bg.insert";

    @Test
    public void backgroundBroadcastReloadsThePackListWhileTheEditorIsOpen() {
        // Gives the clip a duration of 5000 ms, the same value passed twice to start below.
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Application app = RuntimeEnvironment.getApplication();
        BeijingResourceManager packs = BeijingResourceManager.getInstance();
        BeiJingResourcesInfo pack = new BeiJingResourcesInfo();
        pack.packageName = "bg_sky";
        // addDownloaded records the pack. The later reload can then bring it back even though the
        // in-memory list is emptied on the next line.
        packs.addDownloaded(pack);
        // This process's copy goes stale: the saved list still holds the pack.
        packs.getDownloadedList().clear();

        // start only requests the launch. The recorded intent is then taken from the application
        // shadow, so the activity is built with exactly the extras start put in.
        VideoEditActivity.start(app, PATH, 0L, 5000L, 5000L, false, false, true, null);
        ActivityController<VideoEditActivity> editor =
                Robolectric.buildActivity(VideoEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Broadcasts reach receivers through the main looper, so the idle below is needed before
        // the list is checked.
        app.sendBroadcast(new Intent(BG_INSERT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, packs.getDownloadedList().size());

        // Running the lifecycle down to destroy must unregister the receiver. The second broadcast
        // then reaches no listener, so the cleared list stays at 0.
        editor.pause().stop().destroy();
        packs.getDownloadedList().clear();
        app.sendBroadcast(new Intent(BG_INSERT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, packs.getDownloadedList().size());
    }
}
