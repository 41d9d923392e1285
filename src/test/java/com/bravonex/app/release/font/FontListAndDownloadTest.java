/*
 * Checks the cloud font list and one download against LocalServer. The server is started before
 * each test, and its base URL is kept for building expected URLs. The list comes from calling the
 * suspend function queryFontListCo under runBlocking and is then searched by title and by
 * category. download posts a request message to a FontDownloadHandler, pumps the main looper until
 * the Recorder sees a status event, and then releases the handler. The success case compares the
 * saved file with the server's resource bytes; the failure case checks the error code and that no
 * file is left behind.
 */
package com.bravonex.app.release.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.bravonex.app.resources.font.FontResourceInfo;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The cloud font list comes from the local server (GET /v2/font) and a listed font downloads
 * into the font folder through FontDownloadHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class FontListAndDownloadTest {
    private Application app;
    private String baseUrl;

    /** What the handler told its listener. */
    private static class Recorder implements FontSelectionListener {
        /**
         * Events and error codes, in arrival order; the tests read element 0, the first report for
         * their single download.
         */
        final List<DownloadStatusEvent> events = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onDownloadEvent(DownloadStatusEvent event) {
            events.add(event);
        }

        /**
         * Left empty because no test here looks at list refreshes.
         */
        @Override
        public void refreshServerFonts() {
        }

        @Override
        public void onFontError(Object payload, int errorType) {
            errors.add(errorType);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned base URL is kept so that expected download URLs can be built from it.
        baseUrl = LocalServer.start();
    }

    @Test
    public void fontListFromServerThenDownloadLandsTheFile() throws Exception {
        FontListViewModel viewModel = new FontListViewModel();
        // queryFontListCo is a Kotlin suspend function, so from Java it takes a Continuation as
        // its last argument. runBlocking supplies one and blocks until the list is returned. The
        // raw cast is needed because the lambda's continuation is typed for the block's result.
        @SuppressWarnings("unchecked")
        List<FontResourceInfo> fonts = (List<FontResourceInfo>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> viewModel.queryFontListCo(app, "test", (Continuation) continuation));

        // The server lists four fonts with Lora-Regular first, and that font's download URL sits
        // under the server's fonts/ path.
        assertEquals(4, fonts.size());
        FontResourceInfo lora = fonts.get(0);
        assertEquals("Lora-Regular", lora.getTitle());
        assertEquals(baseUrl + "fonts/Lora-Regular.ttf", lora.archivesUrl);
        // Found by title and by category once the list is loaded.
        assertEquals(lora, viewModel.findFontResource("Lora-Regular"));
        // Looking up the category Display returns the font whose file is Oswald-Bold.ttf, so
        // findFontResource matches categories as well as titles.
        assertEquals("Oswald-Bold.ttf", viewModel.findFontResource("Display").getFileName());

        // Any copy from an earlier run is deleted, so the byte comparison below shows that this
        // download wrote the file.
        File target = new File(BaseDownloadTask.fontDir, lora.getFileName());
        target.delete();
        Recorder listener = new Recorder();
        download(listener, new FontItem(lora.archivesUrl, lora.getFileName()));

        assertTrue(listener.errors.toString(), listener.errors.isEmpty());
        assertTrue(listener.events.get(0).success);
        assertArrayEquals(serverCopy("Lora-Regular.ttf"), Files.readAllBytes(target.toPath()));
        // The downloaded font file counts as a valid archive.
        assertEquals(2, lora.confirmArchiveValid(false));
    }

    @Test
    public void missingServerFileFailsAndLeavesNoPartialFile() throws Exception {
        // The server has no file by this name, so the download fails. The target must not exist
        // afterwards, not even as a partial file.
        File target = new File(BaseDownloadTask.fontDir, "NoSuch-Font.ttf");
        Recorder listener = new Recorder();
        FontItem font = new FontItem(baseUrl + "fonts/NoSuch-Font.ttf", "NoSuch-Font.ttf");
        download(listener, font);

        assertFalse(listener.events.get(0).success);
        // A failed download is also reported as error 4356 with the font.
        assertEquals(Integer.valueOf(4356), listener.errors.get(0));
        assertFalse(target.exists());
        // The font list shows a row at progress 100 as downloaded (with the delete button).
        assertNotEquals(100, font.getProgress());
    }

    /**
     * Sends a message with what 8976, carrying the request built by DownloadRequest.create(178,
     * font, -1, -1). It then idles the main looper every 25 ms, up to 200 times (about 5 s), until
     * a status event arrives. A last idle delivers anything still queued before the assertion, and
     * after that the handler is released.
     */
    private static void download(Recorder listener, FontItem font) throws InterruptedException {
        FontDownloadHandler handler = new FontDownloadHandler(listener);
        Message message = Message.obtain(handler, 8976, DownloadRequest.create(178, font, -1, -1));
        handler.sendMessage(message);
        for (int i = 0; i < 200 && listener.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The ternary turns an empty list into null, so a missing status fails with this message
        // instead of throwing from get(0).
        assertNotNull("no download status", listener.events.isEmpty() ? null : listener.events.get(0));
        handler.release();
    }

    /**
     * Reads the resource that the server serves, found beside LocalServer's class, in 8 KB chunks
     * until read returns no more bytes.
     */
    private static byte[] serverCopy(String name) throws Exception {
        try (InputStream in = LocalServer.class.getResourceAsStream("fonts/" + name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
