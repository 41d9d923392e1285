/*
 * Runs the album list activity against a local HTTP server that answers both the token URL and the
 * albums URL, reached through system properties. Setup saves a signed-in account and a refresh
 * token. The albums request is expected to carry access token access-1 from the token response.
 * The albums handler records the Authorization header and answers with albumsStatus, so a test can
 * set 401 before opening the screen to check that the account is forgotten.
 */
package com.bravonex.cloudlib.googlephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravonex.app.R;
import com.bravonex.cloudlib.common.CloudCommonUtils;
import com.bravonex.cloudlib.common.CloudPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The album list of the signed-in account, against a photo service and token endpoint run by the test. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotoAlbumListTest {
    /**
     * Created and started for each test on a free port, and stopped after it.
     */
    private HttpServer server;
    /**
     * The handler reads this on every request, so a test changes it before opening the activity.
     */
    private int albumsStatus = 200;
    /**
     * Authorization header of the last albums request. It is written on the server thread and read
     * by the test after the wait.
     */
    private String authorization;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/token", ex -> answer(ex, 200, "{\"access_token\":\"access-1\",\"expires_in\":3600}"));
        server.createContext("/v1/albums", ex -> {
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            answer(ex, albumsStatus, "{\"albums\":[{\"id\":\"a1\",\"title\":\"Trip\",\"mediaItemsCount\":\"3\"},"
                    + "{\"id\":\"a2\",\"title\":\"Home\",\"mediaItemsCount\":\"5\"}]}");
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        // Both URLs go through system properties, so they must be set before the activity sends
        // its first request.
        System.setProperty("google.photos.base_url", base);
        System.setProperty("google.oauth.token_url", base + "/token");
        // Saves the account whose name "Ann" appears in the screen title.
        CloudCommonUtils.saveGoogleAccount(RuntimeEnvironment.getApplication(), "Ann", "g-1", "ann@example.org");
        CloudPrefs.init();
        // The refresh token expires 3_600_000 ms (one hour) from now, so it is still valid while
        // the screen loads.
        CloudPrefs.saveToken("refresh-1", System.currentTimeMillis() + 3_600_000L);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, not its character count.
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange, so the client receives the full response.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each round so that
     * results posted from background network work are delivered. It returns the activity whether
     * or not the condition came true, so callers assert afterwards.
     */
    private static GooglePhotoAlbumListActivity openAndWait(
            java.util.function.Predicate<GooglePhotoAlbumListActivity> done) throws Exception {
        GooglePhotoAlbumListActivity activity = Robolectric.buildActivity(GooglePhotoAlbumListActivity.class).setup().get();
        for (int i = 0; i < 200 && !done.test(activity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void listsTheAlbumsOfTheSignedInAccount() throws Exception {
        GooglePhotoAlbumListActivity activity = openAndWait(a -> {
            ListView list = a.findViewById(R.id.list_google_photo_album);
            // Ready once the adapter holds both albums from the response.
            return list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = activity.findViewById(R.id.list_google_photo_album);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bearer access-1", authorization);
        assertEquals("Albums of Ann", ((TextView) activity.findViewById(R.id.textName_back)).getText().toString());
    }

    @Test
    public void anUnauthenticatedAnswerForgetsTheAccount() throws Exception {
        // The albums endpoint answers 401, and the test then expects both the saved and the
        // current account to be cleared.
        albumsStatus = 401;
        openAndWait(a -> CloudPrefs.getSavedAccount().isEmpty());
        assertTrue(CloudPrefs.getSavedAccount().isEmpty());
        assertTrue(CloudPrefs.getCurrentAccount().isEmpty());
    }
}
