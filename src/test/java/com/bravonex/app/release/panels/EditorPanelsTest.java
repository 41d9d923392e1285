/*
 * Opens PhotoGridActivity in grid mode with n blank cells and drives its ratio, layout and
 * background panels through their fragments and RecyclerViews. After each pick it checks
 * ImageContainer and the canvas view. openEditorWith seeds the ImageContainer singleton, waitFor
 * pumps the main looper until background work has posted back, and clickPosition lays a list out
 * and clicks a bound cell. tearDown resets the shared singletons. The pack test also starts
 * LocalServer and reports mounted storage, so that a served background pack can be downloaded,
 * applied to the canvas and saved.
 */
package com.bravonex.app.release.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.baselib.common.LocalBgCatalog;
import com.bravonex.app.common.GridInfoRegistry;
import com.bravonex.app.release.FragmentBgColor;
import com.bravonex.app.release.FragmentBgItemPage;
import com.bravonex.app.release.FragmentBgList;
import com.bravonex.app.release.PhotoEditorTests;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.server.LocalServer;
import com.bravonex.app.release.palette.ColorPaletteManager;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.ProportionItem;
import com.bravonex.app.release.ProportionRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.util.function.BooleanSupplier;

/** The editor's panels open from its tool row and change the canvas. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

    /**
     * Resets the ImageContainer values these tests change and clears the background resource
     * manager through onResourceChanged(null), because both singletons outlive each test.
     */
    @After
    public void tearDown() {
        ImageContainer container = ImageContainer.getInstance();
        container.setImages(null);
        container.setImageCount(0);
        container.setLayoutPackageIndex(null);
        container.setNoBg(false);
        container.setBgPath(null);
        container.setBackgroundId(0);
        BeijingResourceManager.getInstance().onResourceChanged(null);
        container.setProportion(0);
        container.setScale(0);
    }

    private static PhotoGridActivity openEditorWith(int n) {
        ImageInfo[] images = new ImageInfo[n];
        for (int i = 0; i < n; i++) {
            images[i] = new ImageInfo();
        }
        ImageContainer.getInstance().setImages(images);
        ImageContainer.getInstance().setImageCount(n);
        // visible() also attaches the activity's window, which the pack test relies on when it
        // looks for fragment views attached to a window.
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Idles the main looper until the condition holds (work on background threads posts back). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of an idle plus a 10 ms sleep, about 2 s. The final assertTrue
        // checks once more, so a condition met on the last round still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Clicks the list cell at this adapter position (the list is laid out first). */
    private static void clickPosition(RecyclerView list, int position) {
        // The first measure and layout give the list a 1080x1920 size so it can bind cells.
        // scrollToPosition only takes effect at the next layout, which is why there is a second
        // pass before the holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("cell " + position + " is shown", holder);
        // The click goes to the bound cell's view, and the idle that follows runs the work the
        // click posted.
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratioStripPickGivesTheCanvasThatRatio() throws Exception {
        PhotoGridActivity editor = openEditorWith(2);

        editor.findViewById(R.id.photo_grid_tool_ratio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment strip = editor.getSupportFragmentManager().findFragmentByTag("NewFragmentProportion");
        assertNotNull("the ratio strip opens", strip);
        RecyclerView list = strip.requireView().findViewById(R.id.recycler_view);
        // Ratio cells carry their ratio id as the view tag. The loop walks the positions one at a
        // time, scrolling each into view, until it finds a cell tagged 4. It fails as soon as the
        // position runs past the adapter's item count.
        int position = 0;
        while (true) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.scrollToPosition(position);
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && Integer.valueOf(4).equals(holder.itemView.getTag())) {
                break;
            }
            position++;
            assertTrue("ratio 4 is offered", position < list.getAdapter().getItemCount());
        }
        clickPosition(list, position);

        // The expected scale is ratioWidth / ratioHeight of the registry item for id 4, compared
        // within 1e-4 to allow for float rounding.
        ProportionItem ratio = ProportionRegistry.RatioRegistry.INSTANCE.getRatio(4);
        assertEquals(4, ImageContainer.getInstance().getProportion());
        assertEquals(ratio.ratioWidth / ratio.ratioHeight, ImageContainer.getInstance().getScale(), 1e-4f);
    }

    @Test
    public void moreLayoutsPickRelaysThePhotosInOneRow() throws Exception {
        PhotoGridActivity editor = openEditorWith(4);

        editor.findViewById(R.id.photo_grid_tool_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = editor.getSupportFragmentManager().findFragmentByTag("FragmentMoreLayout");
        assertNotNull("the layouts page opens", page);
        RecyclerView list = page.requireView().findViewById(R.id.layouts);
        // classic header, then the built-in grids for 4 photos: variants 1..5
        waitFor("the layouts load", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);

        clickPosition(list, 3); // variant 3: one row
        waitFor("the page closes", () -> editor.getSupportFragmentManager().findFragmentByTag("FragmentMoreLayout") == null);

        // The layout index joins GridInfoRegistry.BASIC_PREFIX with the photo count and the
        // variant, here 4_3.
        assertEquals(GridInfoRegistry.BASIC_PREFIX + "4_3", ImageContainer.getInstance().getLayoutPackageIndex());
        // In a single row each of the 4 cells takes 25% of the canvas width, so cell i's left
        // margin is round(width * 25 * i / 100). On a 1000 px canvas, for example, cell 2 sits at
        // 500.
        int width = editor.gridLayout.view.getLayoutParams().width;
        for (int i = 0; i < 4; i++) {
            FrameLayout.LayoutParams cell = (FrameLayout.LayoutParams) editor.gridLayout.getCellView(i).getLayoutParams();
            assertEquals("cell " + i + " sits in the single row", 0, cell.topMargin);
            assertEquals(Math.round(width * 25f * i / 100f), cell.leftMargin);
        }
        // Once the page has closed, the editor's toolbar must be visible again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photo_grid_toolbar).getVisibility());
    }

    @Test
    public void backgroundPanelColourThenNoneRepaintsTheCanvas() throws Exception {
        PhotoGridActivity editor = openEditorWith(2);

        editor.findViewById(R.id.photo_grid_tool_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgList.TAG);
        assertNotNull("the background strip opens", panel);
        RecyclerView strip = panel.requireView().findViewById(R.id.cb_right_panel_1);
        // none, gallery image, colours, then the packs
        waitFor("the strip loads", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 2
                && strip.getAdapter().getItemViewType(2) == 3);

        // Position 2 holds view type 3, the colour entry, and clicking it opens FragmentBgColor.
        clickPosition(strip, 2);
        Fragment colours = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgColor.TAG);
        assertNotNull("the colour panel opens", colours);
        // The palette's first swatch is found by view id 10000 and is matched to the first colour
        // of ColorPaletteManager.
        waitFor("the palette shows", () -> colours.getView() != null && colours.getView().findViewById(10000) != null);
        int colour = ColorPaletteManager.getInstance().getColors().get(0);
        colours.getView().findViewById(10000).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pick must reach both the container's stored colour and the canvas view's background
        // drawable.
        assertEquals(colour, ImageContainer.getInstance().getBgColor());
        assertEquals(colour, ((ColorDrawable) editor.gridLayout.view.getBackground()).getColor());

        clickPosition(strip, 0); // none: back to the plain canvas
        assertNull(editor.gridLayout.view.getBackground());
    }

    @Test
    public void aPatternPickedAfterAColourReplacesTheColourOnTheCanvas() throws Exception {
        PhotoGridActivity editor = openEditorWith(2);
        // applyColor sets a ColorDrawable on the canvas directly, without opening any panel.
        editor.bgController.applyColor(0xff336699);
        assertEquals(0xff336699, ((ColorDrawable) editor.gridLayout.view.getBackground()).getColor());

        // a built-in pattern, as the sub panel's solid cells set it (category two, first item)
        editor.bgController.setPatternBackground(2, 0);
        Drawable shown = editor.gridLayout.view.getBackground();
        // Robolectric's shadow records which resource id a drawable was created from. That id must
        // equal the pattern resource of LocalBgCatalog item (2, 0), so the colour drawable is
        // gone.
        assertEquals("the canvas draws the pattern, not the colour",
                LocalBgCatalog.Companion.getBgItem(2, 0).getPatternResId(), shadowOf(shown).getCreatedFromResId());
    }

    /** The colour of the picture's first pixel, as the bitmap or the file at this path holds it. */
    private static int colourOf(Object picture) {
        // A Bitmap is used as it is, and any other argument is treated as a file path and decoded.
        // This lets a served file and the canvas bitmap be compared the same way, as ARGB ints.
        Bitmap bitmap = picture instanceof Bitmap ? (Bitmap) picture : BitmapFactory.decodeFile((String) picture);
        return bitmap.getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aServedPackImagePickedInTheStripBecomesTheBackground() throws Exception {
        LocalServer.start();
        // Reports external storage as mounted, with 1 << 20 blocks for the total, free and
        // available counts, so that storage looks available for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        PhotoGridActivity editor = openEditorWith(2); // cells with no photo: the save leaves them to the background
        editor.findViewById(R.id.photo_grid_tool_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgList.TAG);
        RecyclerView strip = panel.requireView().findViewById(R.id.cb_right_panel_1);
        // The served pack appears as the strip's last cell, with view type 4, after the local
        // entries.
        waitFor("the served pack shows", () -> strip.getAdapter().getItemViewType(strip.getAdapter().getItemCount() - 1) == 4);

        // Clicking the pack opens DetailPreviewDlgFragment in the panel's child fragment manager.
        // Its button first downloads the pack, and when clicked again below it uses the pack.
        clickPosition(strip, strip.getAdapter().getItemCount() - 1);
        View download = panel.getChildFragmentManager().findFragmentByTag(DetailPreviewDlgFragment.TAG)
                .requireView().findViewById(R.id.download_btn);
        download.performClick();
        waitFor("bg_sky downloads", () -> BeijingResourceManager.getInstance().getDownloadedList().stream()
                .anyMatch(p -> "bg_sky".equals(p.packageName)));
        // The pack's folder and file names are read from the first downloaded entry.
        BeiJingResourcesInfo sky = BeijingResourceManager.getInstance().getDownloadedList().getFirst();
        // The current sub panel is remembered so the wait below can tell when a new one has
        // replaced it.
        Fragment previews = editor.getSupportFragmentManager().findFragmentByTag("FragmentBgListSub");
        download.performClick(); // use: the pack's images open in a new sub panel
        waitFor("the pack's images show", () -> editor.getSupportFragmentManager().findFragmentByTag("FragmentBgListSub") != previews
                && editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentBgItemPage
                        && f.getView() != null && f.getView().isAttachedToWindow()));
        // The attached FragmentBgItemPage's root view is the image list itself, so it can be cast
        // to RecyclerView.
        RecyclerView images = (RecyclerView) editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentBgItemPage && f.getView().isAttachedToWindow()).findFirst().get().getView();
        // Measuring at 1080x400 lays out the pack's image cells, and exactly 2 must be present.
        images.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1080, 400);
        assertEquals(2, images.getChildCount());
        waitFor("each image cell shows its thumbnail", () -> ((ImageView) images.getChildAt(1)).getDrawable() != null);

        // Each pick is compared by its top-left pixel: the served file's colour there must equal
        // the colour at the top-left of the bitmap the canvas now shows.
        for (int i = 0; i < 2; i++) {
            images.getChildAt(i).performClick();
            int served = colourOf(new File(sky.archivesPath, sky.archivesContent[i]).getPath());
            waitFor("image " + i + " is the canvas background", () -> editor.gridLayout.view.getBackground() instanceof BitmapDrawable
                    && colourOf(((BitmapDrawable) editor.gridLayout.view.getBackground()).getBitmap()) == served);
        }

        // the save draws it where no photo covers the canvas
        Intent result = PhotoEditorTests.saveToResultPage(editor);
        assertNotNull("the result page opens", result);
        // The result intent carries a ShareInfo, and its path is the saved picture.
        Bitmap saved = BitmapFactory.decodeFile(((ShareInfo) result.getSerializableExtra("share_info")).getPath());
        int served = colourOf(new File(sky.archivesPath, sky.archivesContent[1]).getPath());
        // The centre pixel is read because the blank cells leave the background showing there.
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Shifts 0, 8 and 16 compare the blue, green and red bytes within 8 each, since JPEG
        // encoding moves colours slightly; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) { // a JPEG: near the colour
            assertEquals(served >> shift & 0xff, centre >> shift & 0xff, 8);
        }
    }

    @Test
    public void tappingTheStripsLoadingCellKeepsTheStripOpen() throws Exception {
        PhotoGridActivity editor = openEditorWith(2);
        editor.findViewById(R.id.photo_grid_tool_bg).performClick();
        // executePendingTransactions adds the fragment without running queued looper work, so the
        // strip is checked while its list is still loading.
        editor.getSupportFragmentManager().executePendingTransactions(); // no idle: the list is still loading
        RecyclerView strip = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgList.TAG)
                .requireView().findViewById(R.id.cb_right_panel_1);
        assertEquals("none, gallery image, then the loading cell", 2, strip.getAdapter().getItemViewType(2));

        // Clicking the loading cell must not close the strip, so the fragment must still be found
        // by its tag afterwards.
        clickPosition(strip, 2);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(FragmentBgList.TAG));
    }

    @Test
    public void customizedColoursStayLockedWhileUnpaid() throws Exception {
        PhotoGridActivity editor = openEditorWith(2);
        editor.findViewById(R.id.photo_grid_tool_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgList.TAG)
                .requireView().findViewById(R.id.cb_right_panel_1);
        waitFor("the strip loads", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 2
                && strip.getAdapter().getItemViewType(2) == 3);
        // Opens the colour panel through position 2, the same way as the colour test.
        clickPosition(strip, 2);
        Fragment colours = editor.getSupportFragmentManager().findFragmentByTag(FragmentBgColor.TAG);

        // With no purchase made in this test, the customized tab shows the premium offer as a
        // child fragment, while color_content keeps the palette page.
        colours.requireView().findViewById(R.id.titleCustomized).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the premium offer shows", colours.getChildFragmentManager().findFragmentByTag("COLOR_PREMIUM"));
        Fragment page = colours.getChildFragmentManager().findFragmentById(R.id.color_content);
        assertTrue("the palette stays", page instanceof FragmentBgColor);
    }
}
