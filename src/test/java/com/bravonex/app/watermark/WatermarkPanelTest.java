/*
 * Runs the watermark panel in the grid editor together with the billing test helper. queryStore
 * sets up a purchase listener, waits for its setup callback, runs an inventory query on a separate
 * thread, and releases the listener, so the premium state reflects what the helper holds. The test
 * confirms there is no premium, opens the panel, and taps grid cells by laying out the panel's
 * recycler view by hand. It checks the watermark placed on the canvas, its saved position, and
 * that removing it without premium opens the premium offer. It then adds an owned subscription,
 * queries again, and confirms premium stays off. tearDown resets both the shared image container
 * and the billing helper.
 */
package com.bravonex.app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.R;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.iab.billing.IabEvents;
import com.bravonex.app.iab.billing.IabPurchaseListener;
import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.MainProcessPremiumDialogActivity;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.PhotoView;
import com.bravonex.app.watermark.model.WaterMarkOriginalItem;
import com.bravonex.app.watermark.repository.WatermarkRepository;
import com.bravonex.app.watermark.ui.FragmentWatermark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The photo editor's watermark panel puts the picked watermark on the canvas; only premium removes it, and no purchase verifies in this build. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkPanelTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        // Resetting the billing helper after each test keeps owned purchases added here out of the
        // next test.
        BillingTesting.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the billing stand-in's store for the owned purchases, as the app's store query does. */
    private static void queryStore() throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that the method reads
        // afterwards, because captured locals must be effectively final.
        boolean[] setUp = new boolean[1];
        // Only onSetupSuccess acts; the other callbacks are empty because the outcome is read
        // later through IabUtils.
        IabPurchaseListener listener = new IabPurchaseListener(null, new IabEvents.PurchaseCallback() {
            @Override public void onPurchaseResult(int result, IabResult iabResult) { }
            @Override public void onSetupSuccess() { setUp[0] = true; }
            @Override public void onSetupError() { }
            @Override public void onPurchased(IabResult result, BillingPurchase purchaseInfo) { }
            @Override public void onPurchaseStateChanged(BillingPurchase purchaseInfo, int what, int state) { }
            @Override public void onPurchaseFailed(IabResult result, BillingPurchase purchaseInfo, int what, int failCode) { }
            @Override public void onConnectionChanged(boolean connected) { }
        }, null);
        listener.start();
        // Allows up to 200 rounds of idling plus a 20 ms sleep, about 4 s of wall clock, before
        // the setup assertion fails.
        for (int i = 0; i < 200 && !setUp[0]; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(setUp[0]);
        // The inventory query runs on its own thread while the loop below idles the main looper,
        // so any main-thread work it waits on can still run.
        Thread query = new Thread(() -> listener.queryInventory(null, null));
        query.start();
        for (int i = 0; i < 200 && query.isAlive(); i++) {
            idle();
            Thread.sleep(20);
        }
        // The listener is released once the query thread has ended or the 200 rounds have run out.
        listener.release();
        idle();
    }

    private static PhotoGridActivity openEditor() throws Exception {
        return openGridEditor().get();
    }

    /** Taps the cell at position of the grid the panel shows. */
    private static void tapGridCell(FragmentWatermark panel, int position) {
        Fragment grid = panel.getChildFragmentManager().findFragmentById(R.id.wmContent);
        assertNotNull("the tab shows its grid", grid);
        RecyclerView list = grid.requireView().findViewById(R.id.wmGridList);
        // The list is measured and laid out at 800 by 400 by hand so its view holders exist;
        // without a layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 400);
        RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(position);
        assertNotNull(cell);
        cell.itemView.performClick();
        idle();
    }

    @Test
    public void pickedWatermarkGoesOnTheCanvasIsSavedAndStaysWithoutPremium() throws Exception {
        // Resetting again at the start makes sure the store holds no owned purchase before the
        // first query.
        BillingTesting.reset();
        queryStore();
        assertTrue(!IabUtils.isPremiumUser());

        PhotoGridActivity editor = openEditor();
        PhotoView canvas = editor.getPhotoView().getPhotoView();
        editor.findViewById(R.id.photo_grid_tool_watermark).performClick();
        idle();
        FragmentWatermark panel = (FragmentWatermark) editor.findFragmentByTag(PhotoGridActivity.WATERMARK_PANEL_TAG);
        assertNotNull("the watermark tool opens the panel", panel);

        // original tab: cell 1 is the built-in watermark 1 (cell 0 is "no watermark")
        panel.requireView().findViewById(R.id.wmOriginal).performClick();
        idle();
        tapGridCell(panel, 1);
        List<BaseItem> marks = canvas.getWaterMarkItems();
        assertEquals(1, marks.size());
        WaterMarkOriginalItem mark = (WaterMarkOriginalItem) marks.get(0);
        // Info type 1 matches cell 1, the built-in watermark 1.
        assertEquals(1, mark.getInfoType());
        assertNotNull("it is drawn from its image", mark.getRenderedBitmap());

        // moving it on the canvas saves its place for that watermark
        mark.translate(12f, 8f);
        idle();
        assertNotNull(WatermarkRepository.INSTANCE.getOriginalAttrib(1));
        // The stored x must equal the item's centre x after the move, within 0.01.
        assertEquals(mark.getCenterX(), WatermarkRepository.INSTANCE.getOriginalAttrib(1).getX(), 0.01f);

        // "no watermark" without premium: the watermark stays and the premium offer opens
        tapGridCell(panel, 0);
        assertEquals(1, canvas.getWaterMarkItems().size());
        // This is the intent the editor started after the tap on cell 0.
        Intent offer = shadowOf(editor).getNextStartedActivity();
        assertNotNull(offer);
        assertEquals(MainProcessPremiumDialogActivity.class.getName(), offer.getComponent().getClassName());

        // an owned plan in the store does not verify (the build has no licence key): premium
        // stays off and the watermark stays
        BillingTesting.addOwned("com.bizny.app.premium_annual", BillingClient.SkuType.SUBS);
        queryStore();
        assertTrue(!IabUtils.isPremiumUser());
        // Tapping "no watermark" after the second query still leaves exactly one watermark.
        tapGridCell(panel, 0);
        assertEquals(1, canvas.getWaterMarkItems().size());
    }
}
