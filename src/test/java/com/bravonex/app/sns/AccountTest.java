/*
 * Runs the account jobs end to end against LocalServer and AccountEndpoints. Static helpers are
 * shared with AccountRulesTest: await polls the main looper, signUp and logIn call SnsModel with
 * an Answer and wait for its code, and loggedInAccount chains sign-up, activation and login. open
 * records each built activity so closeScreens can destroy it after the test. The @Before method
 * resets the server state, clears the stored login and zeroes DialogUtils' last-click time.
 * Several tests first idle the looper for some seconds so the screen's one-second tap guard lets
 * the first tap through.
 */
package com.bravonex.app.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravonex.app.MyProfileActivity;
import com.bravonex.app.R;
import com.bravonex.app.sns.deleteaccount.activity.DeleteAccountActivity;
import com.bravonex.app.sns.downloadaccount.activity.DownloadAccountDataActivity;
import com.bravonex.app.sns.login.EmailVerifyFragment;
import com.bravonex.app.sns.login.LoginHandler;
import com.bravonex.app.sns.models.SnsModel;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.sns.data.ProfileInfo;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.data.ProfileManager;
import com.bravonex.cloudlib.sns.login.SnsLoginType;
import com.bravonex.server.AccountEndpoints;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The account jobs against the local account server: email sign-up and login, the profile page,
 * deleting the account and downloading its data.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared with AccountRulesTest; the nickname assertions expect "ann" for this address.
     */
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "encoded-pw";

    /** One account request's answer. */
    static class Answer implements SnsCallback<ProfileInfo> {
        ProfileInfo profile;
        Integer code;

        @Override
        public void onSuccess(ProfileInfo data) {
            profile = data;
            code = 0;
        }

        @Override
        public void onFailure(int code, Exception t) {
            this.code = code;
        }
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, so a condition set from
     * another thread gets about 5 s. It returns false instead of throwing on a timeout and leaves
     * the assert to the caller.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sign-up alone leaves the account unactivated; a login only answers 0 after
     * AccountEndpoints.activate, as signUpThenActivateThenLogIn shows.
     */
    static Answer signUp(String email, String password, String recaptcha) throws InterruptedException {
        Answer answer = new Answer();
        SnsModel.INSTANCE.signUpWithEmail(context(), email, password, recaptcha, answer);
        assertTrue(await(() -> answer.code != null));
        return answer;
    }

    static Answer logIn(String email, String password, String recaptcha) throws InterruptedException {
        Answer answer = new Answer();
        SnsModel.INSTANCE.loginWithEmail(context(), email, password, recaptcha, answer);
        assertTrue(await(() -> answer.code != null));
        return answer;
    }

    /** A signed-up, activated and logged-in account. */
    static void loggedInAccount() throws InterruptedException {
        signUp(EMAIL, PASSWORD, "");
        AccountEndpoints.activate(EMAIL);
        // Fails the calling test right here if the login does not answer 0.
        assertEquals(Integer.valueOf(0), logIn(EMAIL, PASSWORD, "").code);
    }

    /** Logs in again through the app's login runner, as the re-login screens do. */
    static void logInAgain(Activity host) {
        // Uses the host's hashCode as the handler's first argument. The success is broadcast as
        // action_login_success, as aReturningEmailLoginIsNotBroadcastAsARegistration checks.
        new LoginHandler(host.hashCode(), 0).loginWithEmail("EmailLogin", host, EMAIL, PASSWORD);
    }

    /**
     * Controllers of every activity built through open, in order, so that closeScreens can destroy
     * each of them.
     */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closed screens stop listening for login broadcasts, as when the user leaves them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Runs each recorded activity through pause, stop and destroy, then idles so its
            // teardown work finishes before the next test.
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void localServer() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
        SnsUtils.clearLoginInfo(context());
        // Each test's clock starts anew, so an earlier test's tap must not count as just made.
        java.lang.reflect.Field lastClick = DialogUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // setLong with a null target writes the static field, so the last-click time becomes 0.
        lastClick.setLong(null, 0L);
    }

    @Test
    public void signUpThenActivateThenLogIn() throws Exception {
        Answer signUp = signUp(EMAIL, PASSWORD, "captcha-1");
        assertEquals(Integer.valueOf(0), signUp.code);
        assertFalse("logged in before the email was activated", SnsUtils.isLoggedIn(context()));
        // Before activation the login fails with NOT_ACTIVATED, and no login is stored.
        assertEquals(Integer.valueOf(AccountEndpoints.NOT_ACTIVATED), logIn(EMAIL, PASSWORD, "captcha-2").code);

        AccountEndpoints.activate(EMAIL);
        Answer login = logIn(EMAIL, PASSWORD, "captcha-3");

        assertEquals(Integer.valueOf(0), login.code);
        assertTrue(SnsUtils.isLoggedIn(context()));
        assertEquals("ann", ProfileManager.getInstance(context()).getProfile().getNickname());
        // The reCAPTCHA token travels with sign-up and login.
        String requests = AccountEndpoints.requests().toString();
        // The recorded requests are joined into one string so a token anywhere in a request shows
        // up; the tokens of the successful sign-up and login both have to appear.
        assertTrue(requests.contains("captcha-1"));
        assertTrue(requests.contains("captcha-3"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The account is activated, so the only thing wrong with the login below is the password.
        signUp(EMAIL, PASSWORD, "");
        AccountEndpoints.activate(EMAIL);

        Answer login = logIn(EMAIL, "other", "");

        assertEquals(Integer.valueOf(AccountEndpoints.WRONG_PASSWORD), login.code);
        // The refused login leaves nothing stored as logged in.
        assertFalse(SnsUtils.isLoggedIn(context()));
    }

    @Test
    public void profileShowsTheLoginState() throws Exception {
        // Opened before any login, this page shows the logged-out header; a second page opened
        // after the login shows the logged-in header with the nickname.
        MyProfileActivity loggedOut = open(MyProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.header_not_login).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.header_login).getVisibility());

        loggedInAccount();
        MyProfileActivity loggedIn = open(MyProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.header_login).getVisibility());
        assertEquals("ann", ((TextView) loggedIn.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void deleteAccountAfterLoggingInAgain() throws Exception {
        loggedInAccount();
        DeleteAccountActivity activity = open(DeleteAccountActivity.class);

        // The screen drops a tap that follows another within a second: this one comes later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        activity.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on delete asks for a fresh login through the SINGLE_LOGIN fragment instead
        // of deleting at once.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN"));
        logInAgain(activity);

        // Deletion ends logged out, with the account gone from the server, so a new login answers
        // ACCOUNT_NOT_EXIST.
        assertTrue(await(() -> activity.findViewById(R.id.delete_account_deleted_view).getVisibility() == View.VISIBLE));
        assertFalse(SnsUtils.isLoggedIn(context()));
        assertFalse(AccountEndpoints.hasAccount(EMAIL));
        assertEquals(Integer.valueOf(AccountEndpoints.ACCOUNT_NOT_EXIST), logIn(EMAIL, PASSWORD, "").code);
    }

    @Test
    public void wrongPasswordInTheEmailLoginStartedFromDeleteAccountKeepsTheLoginForm() throws Exception {
        loggedInAccount();
        // The account logged in by email, as the app's email login records it.
        SnsUtils.setLoginType(SnsLoginType.Mail.INSTANCE.getValue());
        // With the mail login type recorded, the re-login fragment this screen opens is expected
        // to show its email button.
        DeleteAccountActivity activity = open(DeleteAccountActivity.class);
        // The screen drops a tap within a second of the last one (kept across tests): this one comes
        // 2 s in, well before the 30 s tap of deleteAccountAfterLoggingInAgain, which runs later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View emailButton = activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN").requireView()
                .findViewById(R.id.sign_up_email);
        assertEquals(View.VISIBLE, emailButton.getVisibility());
        emailButton.performClick();

        // The email button starts a SimpleFragmentActivity; it is built from the captured intent
        // and added to opened so closeScreens destroys it too.
        ActivityController<SimpleFragmentActivity> emailLogin = Robolectric.buildActivity(SimpleFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        opened.add(emailLogin);
        View form = emailLogin.get().findViewById(android.R.id.content);
        ((TextView) form.findViewById(R.id.email_edit_text)).setText(EMAIL);
        ((TextView) form.findViewById(R.id.password_edit_text)).setText("wrong");
        form.findViewById(R.id.login_btn).performClick();

        // The wrong password shows the password tip on the form, and the delete screen's
        // SINGLE_LOGIN fragment is still there afterwards.
        assertTrue(await(() -> form.findViewById(R.id.password_tips).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN"));
    }

    @Test
    public void resendingTheActivationMailConfirmsTheSending() throws Exception {
        signUp(EMAIL, PASSWORD, "");
        FragmentActivity host = open(FragmentActivity.class);
        EmailVerifyFragment.Companion.show(host.getSupportFragmentManager(), EMAIL, PASSWORD, 3, null);
        // The screen drops a tap that follows another within a second: this one comes later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        // Looked up by the tag string "EmailVerifyFragment", the tag show is expected to use.
        EmailVerifyFragment verify = (EmailVerifyFragment) host.getSupportFragmentManager().findFragmentByTag("EmailVerifyFragment");
        verify.requireView().findViewById(R.id.resendBtn).performClick();
        // The latest toast is the confirmation, with the address filled in.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("We sent an activation email to " + EMAIL + ". Please activate your account.",
                ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void aReturningEmailLoginIsNotBroadcastAsARegistration() throws Exception {
        // The account already exists and is logged in, so the next login is a returning one.
        loggedInAccount();
        FragmentActivity host = open(FragmentActivity.class);
        // A one-element array lets the anonymous receiver store the intent it gets.
        final Intent[] success = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                success[0] = intent;
            }
        };
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, new IntentFilter("action_login_success"));
        logInAgain(host);
        assertTrue(await(() -> success[0] != null));
        // Unregistered before the asserts so the receiver does not outlive the test.
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
        // Defaults to true, so a missing extra fails too; only an explicit false passes.
        assertFalse(success[0].getBooleanExtra("extra_login_is_register", true));
    }

    @Test
    public void downloadAccountDataAfterLoggingInAgain() throws Exception {
        // The download tap, like delete, first asks for a re-login.
        loggedInAccount();
        DownloadAccountDataActivity activity = open(DownloadAccountDataActivity.class);

        activity.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN"));
        logInAgain(activity);

        // The ready view appears once the re-login completes, and the data is saved as a file in
        // the Download folder on external storage.
        assertTrue(await(() -> activity.findViewById(R.id.data_download_ready).getVisibility() == View.VISIBLE));
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Bravonex_profile.txt");
        assertTrue(saved.exists());
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains(EMAIL));
        // opt returns null for an absent key, so this asserts the saved JSON has no token field.
        assertNull(new org.json.JSONObject(json).opt("token"));
        assertEquals(View.GONE, activity.findViewById(R.id.data_download_checking).getVisibility());
    }
    @Test
    public void editTheNameFromTheProfilePage() throws Exception {
        loggedInAccount();
        MyProfileActivity page = open(MyProfileActivity.class);
        // Thirty seconds of idle moves the looper clock past the one-second tap guard before the
        // header tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));

        page.findViewById(R.id.header_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment editor = (androidx.fragment.app.DialogFragment)
                page.getSupportFragmentManager().findFragmentByTag(EditProfileDialogFragment.class.getSimpleName());
        assertNotNull(editor);
        ((TextView) editor.requireView().findViewById(R.id.edit_profile_nickname)).setText("Annie");
        editor.requireView().findViewById(R.id.edit_profile_save).performClick();

        // The dialog removes itself once the save finishes; after that the stored profile, the
        // page's name and a request body all carry the new nickname.
        assertTrue(await(() -> !editor.isAdded()));
        assertEquals("Annie", ProfileManager.getInstance(context()).getProfile().getNickname());
        assertEquals("Annie", ((TextView) page.findViewById(R.id.profile_name)).getText().toString());
        assertTrue(AccountEndpoints.requests().toString().contains("\"nickname\":\"Annie\""));
    }

    @Test
    public void logOutFromTheProfilePage() throws Exception {
        loggedInAccount();
        MyProfileActivity page = open(MyProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The logout tap asks for confirmation; the latest AlertDialog is that prompt, and its
        // positive button confirms it.
        page.findViewById(R.id.func_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.header_not_login).getVisibility());
        assertFalse(SnsUtils.isLoggedIn(context()));
        // The header and the stored login are checked at once, while the logout request is polled
        // for with await.
        assertTrue(await(() -> AccountEndpoints.requests().toString().contains("POST /v1/user/logout")));
    }

    @Test
    public void facebookLoginEndsInTheCancelPath() throws Exception {
        MyProfileActivity page = open(MyProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.func_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                page.getSupportFragmentManager().findFragmentByTag("NewLoginDialogFragment");
        dialog.requireView().findViewById(R.id.explore_login_btn_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sign-in screen the page started runs, and its answer goes back to the page.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        // The page started a sign-in screen for a result. It is built from that intent, finishes
        // during setup, and its result code and intent are handed back to the page.
        assertNotNull(signIn);
        Activity screen = Robolectric.buildActivity(Class.forName(signIn.intent.getComponent().getClassName())
                .asSubclass(Activity.class), signIn.intent).setup().get();
        assertTrue(screen.isFinishing());
        shadowOf(page).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The page's login wait has ended with the cancel result.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("loginResult") && log.msg.contains("Cancel")));
        // The page logs a loginResult line containing Cancel and keeps the logged-out header.
        assertEquals(View.VISIBLE, page.findViewById(R.id.header_not_login).getVisibility());
    }

    @Test
    public void changeTheAvatarFromTheProfilePage() throws Exception {
        loggedInAccount();
        MyProfileActivity page = open(MyProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.header_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment editor = (androidx.fragment.app.DialogFragment)
                page.getSupportFragmentManager().findFragmentByTag(EditProfileDialogFragment.class.getSimpleName());
        editor.requireView().findViewById(R.id.edit_profile_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ten arbitrary bytes are written as the picked file; the icon the server serves must
        // return exactly these bytes.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, '-', '-', (byte) 0xff};
        File picked = new File(context().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), picture);
        // The avatar tap started a picker for a result; the file URI goes back to the page as that
        // result.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));

        // Polls until an icon URL is stored, then fetches it and expects HTTP 200 and the same
        // bytes.
        assertTrue(await(() -> !android.text.TextUtils.isEmpty(SnsUtils.getIcon())));
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(SnsUtils.getIcon()).openConnection();
        assertEquals(200, served.getResponseCode());
        try (java.io.InputStream in = served.getInputStream()) {
            org.junit.Assert.assertArrayEquals(picture, in.readAllBytes());
        }
        // Closes the edit dialog before closeScreens destroys the page.
        editor.requireView().findViewById(R.id.edit_profile_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        signUp(EMAIL, PASSWORD, "");
        androidx.fragment.app.FragmentActivity host = open(androidx.fragment.app.FragmentActivity.class);
        // A headless Fragment added with commitNow is the owner both reset requests attach to.
        androidx.fragment.app.Fragment screen = new androidx.fragment.app.Fragment();
        host.getSupportFragmentManager().beginTransaction().add(screen, "reset").commitNow();
        // One-element arrays hold each callback's result; null means not answered yet.
        Integer[] known = new Integer[1];
        Integer[] unknown = new Integer[1];

        SnsAccountApi.resetPassword(EMAIL, new SnsRequestCallback<org.json.JSONObject>() {
            @Override public void onSuccess(org.json.JSONObject data) { known[0] = 0; }
            @Override public void onFailure(int code, Exception t) { known[0] = code; }
        }).attachTo(screen);
        SnsAccountApi.resetPassword("nobody@example.com", new SnsRequestCallback<org.json.JSONObject>() {
            @Override public void onSuccess(org.json.JSONObject data) { unknown[0] = 0; }
            @Override public void onFailure(int code, Exception t) { unknown[0] = code; }
        }).attachTo(screen);

        // A known address answers 0, and an unknown one fails with ACCOUNT_NOT_EXIST.
        assertTrue(await(() -> known[0] != null && unknown[0] != null));
        assertEquals(Integer.valueOf(0), known[0]);
        assertEquals(Integer.valueOf(AccountEndpoints.ACCOUNT_NOT_EXIST), unknown[0]);
    }
}
