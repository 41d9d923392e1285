/*
 * Drives TemplateUnlockDialog through its rewarded-ad unlock and its pick-photos flow. Every
 * TemplateLoadRequest the dialog sends to its TemplateLoader is collected in a list, and nothing
 * is loaded. The reward callback is called by hand in the order onShown, onRewarded, onDismissed,
 * to check that the unlock request goes out only when the ad is dismissed after a reward. Each
 * dialog is shown in a plain FragmentActivity, and the main looper is idled after each step so
 * that posted UI work runs before the assertions.
 */
package com.bravonex.cloudlib.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.ad.callback.RewardedAdLoader;
import com.bravonex.ad.data.AdmobRewardedDataHandle;
import com.bravonex.app.R;
import com.bravonex.cloudlib.template.TemplateInfo;
import com.bravonex.cloudlib.template.TemplateManager;
import com.bravonex.cloudlib.template.loader.TemplateLoadRequest;
import com.bravonex.cloudlib.template.loader.TemplateLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Unlocking a cloud template by a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class TemplateUnlockDialogTest {

    /**
     * The loader's callback is requests::add, so the list's size and order show exactly which
     * requests the dialog made.
     */
    private final List<TemplateLoadRequest> requests = new ArrayList<>();
    private FragmentActivity host;
    private TemplateInfo info;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only id, numericId and thumbWidth are set; the unlock request must carry this same
        // object.
        info = new TemplateInfo();
        info.id = "tpl_42";
        info.numericId = 42;
        info.thumbWidth = 200;
    }

    /**
     * Stage 10 shows the get-now button text. Stage 20, used with an unlocked template, shows the
     * pick-photos text.
     */
    private TemplateUnlockDialog show(int stage) {
        TemplateUnlockDialog dialog = TemplateUnlockDialog.newInstance(new TemplateLoader(requests::add), null);
        dialog.setTemplateInfo(info);
        dialog.setStage(stage);
        dialog.setUnlockSource((byte) 3);
        dialog.show(host.getSupportFragmentManager(), "unlock");
        // show() commits the fragment transaction asynchronously, so idling the looper makes
        // requireView() usable afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(TemplateUnlockDialog dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void aRewardedAdUnlocksTheTemplateWhenTheAdCloses() {
        TemplateUnlockDialog dialog = show(10);
        assertEquals(host.getString(R.string.cloud_get_now), text(dialog, R.id.unlock_btn_text));
        assertEquals(host.getString(R.string.cloud_watch_video), text(dialog, R.id.unlock_title));
        // Not premium: the way to premium is offered too.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.bepremiumlink).getVisibility());

        // The handle is built around a loader given null and is only passed back into the callback
        // methods.
        AdmobRewardedDataHandle handle = new AdmobRewardedDataHandle(new RewardedAdLoader(null));
        // Built with the same unlock source 3 and the template id that the dialog was given.
        TemplateUnlockDialog.RewardAdCallback callback = new TemplateUnlockDialog.RewardAdCallback(dialog, (byte) 3, info.id);
        callback.onShown(handle);
        callback.onRewarded(handle, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing may unlock before the ad is closed", requests.isEmpty());

        // Dismissal after a reward is what sends the single ACTION_UNLOCKED request.
        callback.onDismissed(handle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.size());
        assertEquals(TemplateLoadRequest.ACTION_UNLOCKED, requests.get(0).action);
        assertSame(info, requests.get(0).templateInfo);
        assertEquals(host.getString(R.string.cloud_got_template), text(dialog, R.id.unlock_title));
        // After the unlock request, the dialog shows the got-template title and its progress bar.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.unlock_progressbar).getVisibility());
    }

    @Test
    public void anAdClosedWithoutARewardUnlocksNothing() {
        TemplateUnlockDialog dialog = show(10);
        AdmobRewardedDataHandle handle = new AdmobRewardedDataHandle(new RewardedAdLoader(null));
        TemplateUnlockDialog.RewardAdCallback callback = new TemplateUnlockDialog.RewardAdCallback(dialog, (byte) 3, info.id);
        callback.onShown(handle);
        // Dismissed with no onRewarded call in between.
        callback.onDismissed(handle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());
    }

    @Test
    public void getNowWithNoAdReadyKeepsTheDialogOnScreen() {
        TemplateUnlockDialog dialog = show(10);
        // No rewarded ad was loaded in this test, so the click has no ad to show.
        dialog.requireView().findViewById(R.id.unlock_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the dialog was hidden with no ad to bring it back", dialog.getDialog().isShowing());
    }

    @Test
    public void anUnlockedTemplateGoesOnToPickPhotosAndCanBeResetToGetNow() {
        // Marking the template unlocked first is what lets stage 20 show the pick-photos button.
        TemplateManager.getInstance().markUnlocked(info);
        TemplateUnlockDialog dialog = show(20);
        assertEquals(host.getString(R.string.cloud_pick_photos), text(dialog, R.id.unlock_btn_text));
        // At this stage a click sends ACTION_PICK_PHOTOS instead of an unlock request.
        dialog.requireView().findViewById(R.id.unlock_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.size());
        assertEquals(TemplateLoadRequest.ACTION_PICK_PHOTOS, requests.get(0).action);

        // The button text is read without idling the looper, so resetToGetNow must update it
        // directly.
        dialog.resetToGetNow();
        assertEquals(host.getString(R.string.cloud_get_now), text(dialog, R.id.unlock_btn_text));
    }
}
