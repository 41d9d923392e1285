/*
 * Checks that the home list is first filled from the server's config, and that a refresh sends the
 * cached ETag, gets a 304 and serves the cached copy. HomeModelHolder.INSTANCE keeps the home
 * model for the whole process, which is why the class runs in a JVM of its own.
 */
package com.bravonex.app.newhome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.newhome.model.HomeModelHolder;
import com.bravonex.app.newhome.model.HomePageRepository;
import com.bravonex.baselib.sns.data.response.ResponseWithDataSource;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
/** Runs in a JVM of its own (surefire reuseForks=false): the home model is one object per process. */
public class HomePageTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Idles the main looper and tests the condition up to 200 times, 25 ms apart (about 5 s),
     * returning false on timeout so the surrounding assertTrue fails.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * The adapter's view types are compared directly with layout resource ids, so a row of a given
     * layout is found by its type; a null adapter counts as showing nothing.
     */
    private static boolean shows(RecyclerView list, int layout) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == layout) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homePageIsFilledFromTheServerThenFromItsCache() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        RecyclerView list = page.findViewById(R.id.homeListView);
        // Social templates and promoted banners come only from the server's config.
        assertTrue(await(() -> shows(list, R.layout.home_social_template_item_layout)
                && shows(list, R.layout.home_promoted_card_item_layout)));

        // Baseline of 304 replies so far, since earlier loads may already have produced some.
        int notModified = LocalServer.notModifiedCount();
        // Held so the wait below can tell the refreshed value from this one by identity.
        ResponseWithDataSource<?> shown = HomeModelHolder.INSTANCE.getHomeModel().getValue();
        HomeModelHolder.INSTANCE.getHomeModel().refresh();
        // The second fetch sends the cached copy's ETag: the server answers 304 and the page gets
        // the cached config.
        assertTrue(await(() -> {
            ResponseWithDataSource<?> value = HomeModelHolder.INSTANCE.getHomeModel().getValue();
            // A new value object whose source is the cache shows that the refresh ended on the
            // cached config.
            return value != shown && value.getSource() == HomePageRepository.INSTANCE.getSourceCache();
        }));
        assertTrue(LocalServer.notModifiedCount() > notModified);
        // The cached response still carries a config body.
        assertNotNull(HomeModelHolder.INSTANCE.getHomeModel().getValue().getValue());
        assertTrue(shows(list, R.layout.home_social_template_item_layout));
    }
}
