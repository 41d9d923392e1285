/*
 * Runs one login or e-mail sign-up request and reports its outcome to the rest of the app through
 * local broadcasts tagged with the caller's requestCode. A public entry method records fromPage,
 * the host activity name and any credentials in fields. It may first obtain a reCAPTCHA token,
 * then hands loginListener to the SnsLoginSdk or SnsModel call. loginListener then broadcasts a
 * verify or failure action, or stores the profile, saves the login type, logs analytics and sends
 * the success broadcast. Because this state lives in fields read later by asynchronous callbacks,
 * an instance serves one request at a time.
 */
package com.bravonex.app.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.sns.SnsException;
import com.bravonex.app.sns.SnsLoginSdk;
import com.bravonex.app.sns.SnsRequestCallback;
import com.bravonex.app.sns.captcha.RecaptchaVerifier;
import com.bravonex.app.sns.models.SnsModel;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.data.ProfileInfo;
import com.bravonex.baselib.sns.session.SnsSessionManager;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.data.ProfileManager;
import com.bravonex.cloudlib.sns.login.SnsLoginType;

public class LoginHandler {

    public static final String TAG = LoginHandler.class.getSimpleName();
    /**
     * SDK extras, kept so the reCAPTCHA continuation can replay the same SDK login.
     */
    private Bundle extras;
    private String fromPage;
    private String activityName;
    private int requestCode;
    private long serialId;
    /**
     * Set true only by loginWithSdk and never reset; it is sent as extra_boolean_signup_by_auth in
     * the success broadcast.
     */
    private boolean signUpByAuth = false;
    private LoginCallback callback;
    private LoginProgressListener progressListener;
    /**
     * Shared result handler for every request this class starts; what it does depends on fromPage
     * as set by the most recent entry call.
     */
    private SnsRequestCallback<ProfileInfo> loginListener = new SnsRequestCallback<ProfileInfo>() {
        @Override
        public void onSuccess(ProfileInfo profile) {
            handleProfile(profile);
        }

        public void handleProfile(ProfileInfo profile) {
            // Runs on every successful response, including a null profile or the EmailSignUp path,
            // before any broadcast is sent.
            if(callback != null){
                callback.onLoginFinished();
            }
            // E-mail sign-up stops here. The profile is synced (saveProfile tolerates null) and
            // action_login_verify is broadcast instead of a success; no login type, analytics or
            // success broadcast follow.
            if(!TextUtils.isEmpty(fromPage) && fromPage.equals("EmailSignUp")) {
                saveProfile(profile);
                Intent intent = new Intent("action_login_verify");
                intent.putExtra("requestCode", requestCode);
                LocalBroadcastManager.getInstance(TheApplication.getApplication()).sendBroadcast(intent);
                return;
            }
            // Any other page needs both a page name and a profile. Lacking either yields the same
            // failure action as a request error, but without error_code.
            if (TextUtils.isEmpty(fromPage) || profile == null ) {
                Intent intent = new Intent("action_login_failed");
                intent.putExtra("extra_string_from_page", fromPage);
                intent.putExtra("extra_activity_handler_login_message", activityName);
                intent.putExtra("requestCode", requestCode);
                LocalBroadcastManager.getInstance(TheApplication.getApplication()).sendBroadcast(intent);
                return;
            }

            if(!TextUtils.isEmpty(fromPage) && fromPage.equals("EmailLogin")){
                final long uid = profile.getUid().longValue();
                // Records for this uid that the edit-profile dialog has been shown, so an e-mail
                // login marks it once per uid.
                if (!AppPreferences.getInstance().isEditProfileDialogShow(uid)) {
                    AppPreferences.getInstance().markEditProfileDialogShow(uid);
                }
            }

            // A login here is not a registration: events are logged as NOT_FIRST_LOGIN, and the
            // success broadcast carries false. EmailVerifyFragment marks its own result as a
            // registration.
            boolean isRegister = false;
            // The login type is saved before logLoginEvents reads SnsUtils.getLoginType. The
            // profile is stored before the success broadcast is sent.
            saveLoginType(fromPage, isRegister);
            ProfileManager.getInstance(TheApplication.getApplication()).setProfile(profile);
            logLoginEvents(isRegister);
            onLoginComplete();
            sendSuccessBroadcast(isRegister);
        }

        @Override
        public void onFailure(int errorCode, Exception e) {
            // Runs the default failure handling first, then broadcasts the failure, with
            // error_code when e is an SnsException.
            super.onFailure(errorCode, e);
            sendFailureBroadcast(e);
        }
    };

    public LoginHandler(int requestCode, long serialId) {
        this.requestCode = requestCode;
        this.serialId = serialId;
        // A zero serialId means none was supplied; the current time in milliseconds is used
        // instead, so the success broadcast always carries a nonzero id.
        if(serialId == 0){
            this.serialId = System.currentTimeMillis();
        }
    }

    /**
     * Builder-style setters return this so they can be chained after the constructor.
     */
    public LoginHandler setCallback(LoginCallback callback) {
        this.callback = callback;
        return this;
    }

    public LoginHandler setProgressListener(LoginProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * A null hostActivity ends the call with no request and no broadcast. With reCAPTCHA enabled,
     * the SDK login waits for a token (code 1); otherwise it runs now with an empty token.
     */
    public void loginWithSdk(String fromPage, Activity hostActivity, Bundle extras) {
        if(hostActivity == null){
            return;
        }
        this.extras = extras;
        this.fromPage = fromPage;
        this.signUpByAuth = true;
        activityName = hostActivity.getClass().getSimpleName();
        if (ProStatus.isRecaptchaEnabled()) {
            verifyRecaptchaThen(hostActivity, 1);
        }else
            SnsLoginSdk.login(hostActivity, extras, "", loginListener);
    }



    public void signUpWithEmail(String fromPage, Activity hostActivity, final String email, final String password) {
        if (hostActivity == null) {
            return;
        }
        this.fromPage = fromPage;
        activityName = hostActivity.getClass().getSimpleName();

        // Credentials are kept for the reCAPTCHA continuation, which replays the sign-up with code
        // 2.
        this.email = email;
        this.password = password;

        if (ProStatus.isRecaptchaEnabled()) {
            verifyRecaptchaThen(hostActivity, 2);
        }else
            SnsModel.INSTANCE.signUpWithEmail(hostActivity, email, password, "", loginListener);
    }

    public void loginWithEmail(String fromPage, Activity hostActivity, final String email, final String password) {
        if (hostActivity == null) {
            return;
        }
        this.fromPage = fromPage;
        activityName = hostActivity.getClass().getSimpleName();

        this.email = email;
        this.password = password;
        // Setting the Mail type before the request lets logLoginEvents later classify this login
        // as MAIL, byte type 3.
        SnsUtils.setLoginType(SnsLoginType.Mail.INSTANCE.getValue());

        if (ProStatus.isRecaptchaEnabled()) {
            verifyRecaptchaThen(hostActivity, 3);
        }else
            SnsModel.INSTANCE.loginWithEmail(hostActivity, email, password, "", loginListener);
    }

    private String email;
    private String password;

    /**
     * snsCode selects the request onRecaptchaToken resumes: 1 SDK login, 2 e-mail sign-up, 3
     * e-mail login. onVerifying fires before the check starts.
     */
    private void verifyRecaptchaThen(Activity hostActivity, final int snsCode) {
        if(progressListener != null){
            progressListener.onVerifying();
        }
        // Both listeners are registered with the activity, so the Tasks API drops them when the
        // activity stops, and neither path runs after that.
        RecaptchaVerifier.INSTANCE.verify(hostActivity).addOnSuccessListener(hostActivity, response -> {
                    onRecaptchaToken( snsCode,  hostActivity,  response);
                }).addOnFailureListener(hostActivity, new OnFailureListener() {

            @Override
            public void onFailure(final Exception e) {
                if (e instanceof ApiException) {
                    // An error occurred when communicating with the
                    // reCAPTCHA service. Refer to the status code to
                    // handle the error appropriately.
                    int statusCode = ((ApiException) e).getStatusCode();
                    AppLogger.logException(new Throwable("reCaptcha verify failed, ApiException error code: " +
                            CommonStatusCodes.getStatusCodeString(statusCode) + ", exception msg:" + e));
                } else {
                    // A different, unknown type of error occurred.
                    AppLogger.logException(new Throwable("reCaptcha verify failed, other exception: " + e));
                }
                // Verification errors of either kind end in the same failure broadcast; error_code
                // is added only if e is an SnsException.
                sendFailureBroadcast(e);
            }
        });

    }

    private void onRecaptchaToken(final int snsCode, Activity hostActivity, SafetyNetApi.RecaptchaTokenResponse response) {
        String userResponseToken = response.getTokenResult();
        // An empty token is reported as a login failure, with the same broadcast.
        if (!TextUtils.isEmpty(userResponseToken)) {
            // onVerified is reported only for a non-empty token, so a listener can see onVerifying
            // without a matching onVerified.
            if(progressListener != null){
                progressListener.onVerified();
            }

            // Continue the pending request with the reCAPTCHA token.
            if (snsCode == 1) {
                SnsLoginSdk.login(hostActivity, extras, userResponseToken, loginListener);
            } else if (snsCode == 2) {
                SnsModel.INSTANCE.signUpWithEmail(hostActivity, email, password, userResponseToken, loginListener);
            } else if (snsCode == 3) {
                SnsModel.INSTANCE.loginWithEmail(hostActivity, email, password, userResponseToken, loginListener);
            }
        } else {
            sendFailureBroadcast(null);
        }
    }

    /**
     * Builds action_login_failed from the current fields. e may be null, as for an empty reCAPTCHA
     * token, and then only the page, activity name and requestCode are sent.
     */
    private void sendFailureBroadcast(Exception e) {
        Intent intent = new Intent("action_login_failed");
        intent.putExtra("extra_string_from_page", fromPage);
        intent.putExtra("extra_activity_handler_login_message", activityName);
        if(e instanceof SnsException)
        intent.putExtra("error_code", ((SnsException)e).getErrorCode());

        intent.putExtra("requestCode", requestCode);
        LocalBroadcastManager.getInstance(TheApplication.getApplication()).sendBroadcast(intent);
    }

    private void saveProfile(ProfileInfo profile) {
        // Does nothing unless SnsUtils already reports a signed-in state. For a null profile the
        // token download is skipped, but the login state is still synced.
        if (SnsUtils.isLoggedIn(TheApplication.getApplication())) {

            if(profile != null)
                SnsModel.INSTANCE.downloadProfileToken(profile.getToken(), profile.getUid().longValue());
            SnsUtils.syncLoginState(TheApplication.getApplication());

        }
    }

    private void sendSuccessBroadcast(boolean isRegister) {
        // Premium status is refreshed before the broadcast goes out, and the session manager is
        // told of the login only after it.
        PremiumService.getInstance().refresh();
        Intent intent = new Intent("action_login_success");
        intent.putExtra("extra_long_serial_id", serialId);
        intent.putExtra("extra_login_is_register", isRegister);
        intent.putExtra("extra_boolean_signup_by_auth", signUpByAuth);
        intent.putExtra("extra_string_from_page", fromPage);
        intent.putExtra("extra_activity_handler_login_message", activityName);
        intent.putExtra("requestCode", requestCode);
        LocalBroadcastManager.getInstance(TheApplication.getApplication()).sendBroadcast(intent);

        SnsSessionManager.getInstance().onLoginSuccess();
    }

    private void logLoginEvents(boolean isRegister) {
        // The stored login type is mapped to a byte code and matching enums, e.g. Facebook gives 1
        // and FACEBOOK, Google gives 4 and GOOGLE; an unmatched type keeps 0 and NOT_SURE.
        byte source = (byte) SnsUtils.getLoginSource();

        int loginType = SnsUtils.getLoginType();
        byte type = 0;
        LoginEvent.LoginType loginEventType = LoginEvent.LoginType.NOT_SURE;
        LoginStats.LoginType loginStatsType = LoginStats.LoginType.NOT_SURE;
        if (loginType == SnsLoginType.Facebook.INSTANCE.getValue()) {
            type = 1;
            loginEventType = LoginEvent.LoginType.FACEBOOK;
            loginStatsType = LoginStats.LoginType.FACEBOOK;
        } else if (loginType == SnsLoginType.Instagram.INSTANCE.getValue()) {
            type = 2;
            loginEventType = LoginEvent.LoginType.INTAGRAM;
            loginStatsType = LoginStats.LoginType.INTAGRAM;
        } else if (loginType == SnsLoginType.Mail.INSTANCE.getValue()) {
            type = 3;
            loginEventType = LoginEvent.LoginType.MAIL;
            loginStatsType = LoginStats.LoginType.MAIL;
        } else if (loginType == SnsLoginType.Google.INSTANCE.getValue()) {
            type = 4;
            loginEventType = LoginEvent.LoginType.GOOGLE;
            loginStatsType = LoginStats.LoginType.GOOGLE;
        }

        // Both branches report the same three events; they differ only in the last
        // FirebaseScreenEvent byte (1 or 2) and the register state.
        if (isRegister) {
            FirebaseScreenEvent CEvent = new FirebaseScreenEvent(source, type, (byte) 4, (byte) 1);
            CEvent.reportAsync();

            LoginEvent loginEvent = new LoginEvent(LoginEvent.LoginAction.LOGIN_SUCCESSFUL, LoginEvent.LoginSource.MY_PROFILE, loginEventType, LoginEvent.RegisterState.FIRST_REG);
            loginEvent.reportAsync();
            LoginStats loginStats = new LoginStats(LoginStats.LoginAction.LOGIN_SUCCESSFUL, LoginStats.LoginSource.MY_PROFILE, loginStatsType, LoginStats.RegisterType.FIRST_REG);
            loginStats.reportAsync();
        } else {
            FirebaseScreenEvent CEvent = new FirebaseScreenEvent(source, type, (byte) 4, (byte) 2);
            CEvent.reportAsync();

            LoginEvent loginEvent = new LoginEvent(LoginEvent.LoginAction.LOGIN_SUCCESSFUL, LoginEvent.LoginSource.MY_PROFILE, loginEventType, LoginEvent.RegisterState.NOT_FIRST_LOGIN);
            loginEvent.reportAsync();
            LoginStats loginStats = new LoginStats(LoginStats.LoginAction.LOGIN_SUCCESSFUL, LoginStats.LoginSource.MY_PROFILE, loginStatsType, LoginStats.RegisterType.NOT_FIRST_LOGIN);
            loginStats.reportAsync();
        }
    }

    /**
     * Save login type for other Login From status choose
     * @param fromPage String
     */
    private void saveLoginType(String fromPage, boolean isRegister) {
        // With an empty fromPage nothing is saved.
        if (TextUtils.isEmpty(fromPage)) {
            return;
        }

        int loginType = SnsUtils.getLoginType();

        // An EmailLogin page always stores 4; other pages store whatever type SnsUtils currently
        // holds.
        if ("EmailLogin".equals(fromPage)) {
            SnsUtils.saveLastLoginType(4);
        } else {
            SnsUtils.saveLastLoginType(loginType);
        }
    }

    private void onLoginComplete() {
    }

    /**
     * Reports the reCAPTCHA step only: onVerifying when it starts, onVerified once a non-empty
     * token arrives.
     */
    public interface LoginProgressListener {
        void onVerifying();
        void onVerified();
    }

    /**
     * onLoginFinished fires on each successful SDK or SnsModel response, before the result is
     * sorted into verify, failure or success.
     */
    public interface LoginCallback {
        public void onLoginFinished();
    }
}
