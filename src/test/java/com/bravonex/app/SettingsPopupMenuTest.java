/*
 * Checks the settings menu on MainPage. Clicking the settings button must show a PopupWindow whose
 * ListView rows are identified by adapter item ids. Clicking a row either starts the profile
 * screen, or closes the popup and adds the paywall fragment. A third test calls
 * SettingsPopupMenu.buildFeedbackIntent directly with both flag values and inspects the mail
 * extras. The popup tests start LocalServer first and idle the main looper after each click, so
 * posted work has run before the assertions.
 */
package com.bravonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPopupMenuTest {

    @Test
    public void homeSettingsButtonOpensTheMenuWithItsRows() throws Exception {
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.main_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestPopupWindow returns the most recent popup shown in the application, so the
        // settings click must be the last one to show a popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup);
        ListAdapter adapter = list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        // A free user gets settings, feedback and profile, then the purchase and remove-ads rows.
        assertEquals(Arrays.asList(0L, 6L, 12L, 7L, 8L), ids);

        // Position 2 holds id 12 in the order asserted above. Passing the matching pair keeps the
        // click consistent for a listener that reads either value.
        list.performItemClick(null, 2, 12L);
        // getNextStartedActivity removes and returns the next started intent. A null here fails
        // with a NullPointerException rather than an assertion message.
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void thePurchaseRowOpensThePaywall() throws Exception {
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.main_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // Position 3 carries id 7, the fourth row in the order the first test checks.
        findList(popup).performItemClick(null, 3, 7L);
        // Fragment transactions commit asynchronously, so idling lets both the dismiss and the
        // dialog fragment take effect before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Found by tag, so this depends on the dialog being shown under the tag
        // PremiumDlgFragment.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("PremiumDlgFragment") != null);
    }

    /**
     * The content view is either the list itself or a ViewGroup whose direct children include it.
     * Only one level is searched. A content view that is neither a list nor a ViewGroup fails at
     * the cast with ClassCastException.
     */
    private static ListView findList(PopupWindow popup) {
        android.view.View content = popup.getContentView();
        if (content instanceof ListView) {
            return (ListView) content;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) content;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list in the popup");
    }

    @Test
    public void feedbackMailCarriesTheFactsAndOnlySupportMailTheMemberPlan() {
        // The boolean selects the variant. With false the body must lack the marker text checked
        // below; with true it must contain it and the subject gets the premium prefix.
        Intent mail = SettingsPopupMenu.buildFeedbackIntent(false);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("App Version : "));
        assertTrue(body.contains("Device : "));
        assertFalse(body.contains("會員到期日"));
        // The expected recipient is read from the feedback_email_inbox string resource, so the
        // test follows whatever address the resources define.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_email_inbox),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent support = SettingsPopupMenu.buildFeedbackIntent(true);
        assertTrue(support.getStringExtra(Intent.EXTRA_TEXT).contains("會員到期日"));
        assertTrue(support.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(
                RuntimeEnvironment.getApplication().getString(R.string.feedback_premium_prefix)));
    }
}
