/*
 * Drives the paywall fragment, tagged "PremiumDlgFragment", from two hosts: the profile screen's
 * premium button and MainProcessPremiumDialogActivity. Behind it is a BillingTesting store with
 * annual and monthly subscription prices. emptyStore makes sure a FirebaseApp exists, starts
 * LocalServer, resets the store, runs PremiumStateTest.queryStore() against the empty store, and
 * only then adds the prices. paywallWithPrices polls until the yearly button shows 9.99, so the
 * year button is clicked only after the store has answered. The tests then wait for the failure or
 * error fragment. They check that premium stays off in IabUtils and PurchaseManager and that the
 * profile title keeps its join text, or that the host finishes with RESULT_CANCELED.
 */
package com.bravonex.app.iab;

import static com.bravonex.app.iab.PremiumStateTest.ANNUAL;
import static com.bravonex.app.iab.PremiumStateTest.MONTHLY;
import static com.bravonex.app.iab.PremiumStateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.MyProfileActivity;
import com.bravonex.app.R;
import com.bravonex.app.release.MainProcessPremiumDialogActivity;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.server.LocalServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native paywall opened from the app's premium buttons, with the stand-in store behind it:
 * a purchase ends unpaid, and one the test grants is refused (the build has no licence key).
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Before
    public void emptyStore() throws Exception {
        // The build carries no Firebase project settings (google-services values), so the
        // Application's Firebase set-up ends without an app; the paywall subscribes a buyer to a
        // messaging topic, which needs one. A device build has it from its settings.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // The app is only registered when none exists. Initializing the default FirebaseApp a
            // second time throws IllegalStateException, and setup runs before every test.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:100000000000:android:0000000000000000")
                    .setApiKey("AIzaSyA0000000000000000000000000000000")
                    .setProjectId("paywall-test")
                    .setGcmSenderId("100000000000")
                    .build());
        }
        LocalServer.start();
        BillingTesting.reset();
        // The query runs while the store is still empty, before the prices are added. This clears
        // any purchase state an earlier test left.
        PremiumStateTest.queryStore();
        // The last argument is in micros: 9.99 times 1,000,000 is 9_990_000. The same holds for
        // 1.99 on the next line.
        BillingTesting.addSkuDetails(ANNUAL, BillingClient.SkuType.SUBS, "$9.99", 9_990_000L);
        BillingTesting.addSkuDetails(MONTHLY, BillingClient.SkuType.SUBS, "$1.99", 1_990_000L);
    }

    /** Waits for the paywall on this screen to connect to the store and show its prices. */
    private static DialogFragment paywallWithPrices(FragmentActivity host) throws InterruptedException {
        // The array lets the polling lambda hand out the fragment found on its last pass.
        DialogFragment[] paywall = new DialogFragment[1];
        assertTrue("the paywall shows the store's prices", await(() -> {
            // The fragment is looked up again on each pass, because the paywall is added to the
            // host some time after the click.
            paywall[0] = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PremiumDlgFragment");
            View view = paywall[0] == null ? null : paywall[0].getView();
            TextView year = view == null ? null : view.findViewById(R.id.subscription_year_btn_text_2);
            // Matching "9.99" rather than "$9.99" lets the check pass however the currency is
            // shown.
            return year != null && year.getText().toString().contains("9.99");
        }));
        // The assertion above guarantees that the last pass found the fragment with its view.
        return paywall[0];
    }

    private static MyProfileActivity profilePaywall() throws InterruptedException {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The click on the premium entry is what opens the paywall.
        profile.findViewById(R.id.func_premium_plan).performClick();
        paywallWithPrices(profile).getView().findViewById(R.id.subscription_year_btn).performClick();
        return profile;
    }

    @Test
    public void premiumButtonOpensThePaywallAndItsPurchaseEndsUnpaid() throws Exception {
        MyProfileActivity profile = profilePaywall();

        // A separate fragment with the "_SubscribeFailure" tag signals the failed purchase.
        assertTrue("the paywall tells the purchase failed", await(() ->
                profile.getSupportFragmentManager().findFragmentByTag("PremiumDlgFragment_SubscribeFailure") != null));
        // Premium must stay off both in the billing flag and in PurchaseManager's saved purchase
        // info.
        assertFalse(IabUtils.isPremiumUser());
        assertFalse(PurchaseManager.getInstance().getPurchaseInfo().isPremium());
        // The profile row still shows the join-premium title, so the screen did not switch to a
        // premium state.
        assertEquals(profile.getString(R.string.setting_premium_plan_join_premiumplan_title),
                ((TextView) profile.findViewById(R.id.func_premium_plan_title)).getText().toString());
    }

    @Test
    public void grantedPurchaseIsRefusedWithoutALicenceKeyAndPremiumStaysOff() throws Exception {
        // The purchase is granted before the paywall opens, so the yearly click gets a purchase
        // back from the store.
        BillingTesting.grantPurchase(ANNUAL, BillingClient.SkuType.SUBS);
        MyProfileActivity profile = profilePaywall();

        // The store hands over the purchase, but this build has no licence key to verify its
        // signature: the paywall shows the check's error code.
        assertTrue(await(() -> profile.getSupportFragmentManager().findFragmentByTag("PremiumDlgError") != null));
        DialogFragment error = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("PremiumDlgError");
        // The error text is the paywall_error string followed directly by the code -1003.
        assertEquals(profile.getString(R.string.paywall_error) + "-1003",
                ((TextView) error.getView().findViewById(R.id.description)).getText().toString());
        assertFalse(IabUtils.isPremiumUser());
        assertFalse(PurchaseManager.getInstance().getPurchaseInfo().isPremium());
        assertEquals(profile.getString(R.string.setting_premium_plan_join_premiumplan_title),
                ((TextView) profile.findViewById(R.id.func_premium_plan_title)).getText().toString());
    }

    private static MainProcessPremiumDialogActivity premiumHost() throws InterruptedException {
        // The extras are cast to byte because a byte read, such as getByteExtra, returns its
        // default for a value stored as an int under the same key.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainProcessPremiumDialogActivity.class)
                .putExtra("key_premium_dialog_source", (byte) 5)
                .putExtra("key_premium_dialog_material_catalog", (byte) 99)
                .putExtra("key_premium_dialog_material_id", "");
        MainProcessPremiumDialogActivity host = Robolectric.buildActivity(MainProcessPremiumDialogActivity.class, start).setup().get();
        paywallWithPrices(host).getView().findViewById(R.id.subscription_year_btn).performClick();
        return host;
    }

    @Test
    public void premiumHostActivityReturnsCanceledWhenThePurchaseIsRefused() throws Exception {
        BillingTesting.grantPurchase(ANNUAL, BillingClient.SkuType.SUBS);
        MainProcessPremiumDialogActivity host = premiumHost();
        assertTrue(await(() -> host.getSupportFragmentManager().findFragmentByTag("PremiumDlgError") != null));
        // The paywall must still be attached beneath the error dialog for its back button to be
        // clicked.
        DialogFragment paywall = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PremiumDlgFragment");
        assertNotNull(paywall);
        paywall.getView().findViewById(R.id.title_back).performClick();
        // Finishing follows the back click asynchronously, so the test polls instead of checking
        // once.
        assertTrue(await(host::isFinishing));
        // A refused purchase leaves the host's result as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }
}
