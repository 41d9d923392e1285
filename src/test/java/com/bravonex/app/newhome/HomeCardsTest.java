/*
 * Checks that cards on the home list start the editor on the content they show. The 3X3 layout
 * card and the first social template card each produce an intent, and a PhotoGridActivity built
 * from that intent lays out the grid or template accordingly. A template address with no server
 * behind it closes the download screen with an error toast and starts nothing. Photos are supplied
 * through the ImageContainer singleton before each editor is built, and tearDown clears it so
 * another test does not inherit them.
 */
package com.bravonex.app.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo;
import com.bravonex.app.release.gridtemplate.ui.GridTemplateDownloadActivity;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** The home page's layout and social template cards open the editor on what they show. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Before
    public void startServer() throws Exception {
        // Each test needs the local server for the home config and the template downloads.
        LocalServer.start();
    }

    @After
    public void tearDown() {
        // ImageContainer is one instance per process; all four fields set here are reset so the
        // next test starts with no photos, layout or template.
        ImageContainer container = ImageContainer.getInstance();
        container.setImages(null);
        container.setImageCount(0);
        container.setLayoutPackageIndex(null);
        container.setTemplateContainer(null);
    }

    /**
     * Polls up to 400 times with 10 ms sleeps, idling the main looper before each read. The first
     * non-null value wins, and null after about 4 s means not found.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The first view with this id on the home list, scrolling the list down to it. */
    private static View homeView(MainPage page, int id) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.homeListView);
        // Each miss scrolls 300 px down so the supplier's next call can find a row laid out
        // further on.
        return await(() -> {
            View view = list.findViewById(id);
            if (view == null) {
                list.scrollBy(0, 300);
            }
            return view;
        });
    }

    /**
     * Pumps the looper for up to about 5 s; it does not fail on timeout, so callers assert
     * isFinishing themselves.
     */
    private static void waitUntilFinished(android.app.Activity screen) throws InterruptedException {
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theLayoutCardOpensTheEditorOnItsLayout() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        RecyclerView layouts = (RecyclerView) homeView(page, R.id.layout_list);
        // Layout cards sit in a horizontal list: a miss scrolls right by 300 px and returns null
        // so await keeps polling.
        View card = await(() -> {
            for (int i = 0; i < layouts.getChildCount(); i++) {
                View item = layouts.getChildAt(i);
                if ("3X3".contentEquals(((TextView) item.findViewById(R.id.name)).getText())) {
                    return item;
                }
            }
            layouts.scrollBy(300, 0);
            return null;
        });
        assertNotNull("the 3X3 card", card);
        card.findViewById(R.id.img_click_area).performClick();
        // The click starts the editor directly, and the recorded intent is reused below to build
        // it.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoGridActivity.class.getName(), open.getComponent().getClassName());

        // nine photos picked: the editor lays them out in the card's grid
        ImageInfo[] photos = new ImageInfo[9];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new ImageInfo();
        }
        // Both the photos and their count are set before the editor is built from the intent.
        ImageContainer.getInstance().setImages(photos);
        ImageContainer.getInstance().setImageCount(photos.length);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class, open).setup().get();
        // The editor uses the layout id that the card passed along.
        assertEquals("com.pg.resource.grid.basic_9_1", editor.gridLayout.layoutId);
        int width = editor.gridLayout.view.getLayoutParams().width;
        // Cell 4 is the middle of a 3 by 3 grid, so its left margin sits one third across, for
        // example 300 for a width of 900, with 1 px of slack for rounding.
        View middle = editor.gridLayout.getCellView(4);
        assertEquals(width / 3, ((android.widget.FrameLayout.LayoutParams) middle.getLayoutParams()).leftMargin, 1);
    }

    @Test
    public void aSocialTemplateCardOpensTheEditorOnItsTemplate() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        homeView(page, R.id.social_touch_view).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(GridTemplateDownloadActivity.class.getName(), open.getComponent().getClassName());

        // The download screen is expected to fetch the template, start the editor and finish
        // itself, which waitUntilFinished waits for.
        GridTemplateDownloadActivity screen = Robolectric.buildActivity(GridTemplateDownloadActivity.class, open).setup().get();
        waitUntilFinished(screen);
        Intent editorStart = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the editor opens on the template", editorStart);

        // the first card's template: a square frame on a pink background
        ImageContainer.getInstance().setImages(new ImageInfo[]{new ImageInfo(), new ImageInfo()});
        // Two photos are supplied before the editor is built from the forwarded intent.
        ImageContainer.getInstance().setImageCount(2);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class, editorStart).setup().get();
        // Equal width and height mean a square frame.
        assertEquals(editor.gridLayout.view.getLayoutParams().width, editor.gridLayout.view.getLayoutParams().height);
        // 0xFFE91E63 is the opaque pink expected as the template's background.
        assertEquals(0xFFE91E63, ((ColorDrawable) editor.gridLayout.view.getBackground()).getColor());
    }

    @Test
    public void aTemplateAddressWithNoServerIsReportedAndTheScreenCloses() throws Exception {
        // The host name no_host has no server behind it, so the download fails before any editor
        // could start.
        GridTemplateLaunchInfo info = new GridTemplateLaunchInfo("templates/401.zip", "no_host", 2, "story401");
        GridTemplateDownloadActivity screen = Robolectric.buildActivity(GridTemplateDownloadActivity.class,
                new Intent().putExtra(GridTemplateDownloadActivity.EXTRA_TEMPLATE, info)).setup().get();
        waitUntilFinished(screen);
        assertTrue("the download screen closes", screen.isFinishing());
        assertEquals(screen.getString(R.string.resultpage_server_error), ShadowToast.getTextOfLatestToast());
        // No editor is started after the failure.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
