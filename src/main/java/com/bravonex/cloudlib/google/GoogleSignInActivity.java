/*
 * A transparent activity that runs Google sign-in and returns the account to its caller through
 * setResult. onCreate builds the sign-in options, then does one of three things: shows a
 * network-error dialog, loads the last saved login email first, or starts sign-in directly. The
 * sign-in result arrives in onActivityResult under request code 10001. handleSignInTask then saves
 * the account and ID token and returns them in a "signData" bundle, or cancels when a required
 * email match fails. Cancels from the dialog, the back key, the settings screen or the sign-in
 * screen report analytics before finishing with RESULT_CANCELED.
 */
package com.bravonex.cloudlib.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.app.R;
import com.bravonex.cloudlib.common.CloudCommonUtils;

import java.lang.ref.WeakReference;

public class GoogleSignInActivity extends Activity {
    /**
     * Requested only in the fromAppPage flow, together with a server auth code.
     */
    public static final String SIGN_IN_SCOPE = "https://www.googleapis.com/auth/photoslibrary.readonly";
    private GoogleApiClient apiClient;
    private GoogleSignInClient signInClient;
    /**
     * Holds the stored last login email, or "" when none was found. handleSignInTask compares the
     * new account's email to it when shouldCheckSameMail is set.
     */
    private String lastLoginEmail;
    /**
     * True only when the "page_name" extra is AlbumListActivity or AccountMgrActivity. It adds the
     * auth code and photos scope, and makes startSignIn use the intent built from apiClient.
     */
    private boolean fromAppPage;
    private boolean shouldCheckSameMail;
    /**
     * Read from the "extra_src" extra and passed on every FirebaseScreenEvent report.
     */
    private int source = 0;
    /**
     * Kept so that back press and onDestroy can dispose a pending email lookup.
     */
    private Disposable lastMailDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = new FrameLayout(this);
        // Color value 0 is transparent in ARGB.
        view.setBackgroundColor(0);
        setContentView(view);
        this.source = getIntent().getIntExtra("extra_src", 0);
        this.shouldCheckSameMail = getIntent().getBooleanExtra("SHOULD_CHECK_SAME_MAIL", false);
        String fromPage = getIntent().getStringExtra("page_name");
        this.fromAppPage = "AlbumListActivity".equals(fromPage) || "AccountMgrActivity".equals(fromPage);
        String clientId;
        try {
            // If the client id cannot be read, the activity logs the error and returns here,
            // without starting sign-in and without setting a result.
            clientId = getString(R.string.encoded_client_id);
        } catch (Exception e) {
            AppLogger.logException(e);
            return;
        }
        // requestIdToken and requestEmail make getIdToken and getEmail available on the returned
        // account.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail();
        if (this.fromAppPage) {
            // Passing false asks for a server auth code without forcing one that yields a refresh
            // token.
            builder.requestServerAuthCode(clientId, false);
            builder.requestScopes(new Scope(SIGN_IN_SCOPE));
        }
        GoogleSignInOptions gso = builder.build();
        this.signInClient = GoogleSignIn.getClient(this, gso);
        // Both clients use the same options. startSignIn chooses between them based on
        // fromAppPage.
        this.apiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        if (!DialogUtils.isNetworkAvailable(this)) {
            DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1 brings the user back to onActivityResult, which treats the
                    // return as a cancel rather than retrying sign-in.
                    GoogleSignInActivity.this.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 1);
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GoogleSignInActivity.this.setResult(RESULT_CANCELED, GoogleSignInActivity.this.getIntent());
                    GoogleSignInActivity.this.logLoginAction(5);
                    new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.GOOGLE, LoginEvent.RegisterState.DONT_CARE).report();
                    new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.GOOGLE, LoginStats.RegisterType.DONT_CARE).report();
                    GoogleSignInActivity.this.finish();
                }
            };
            DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        GoogleSignInActivity.this.setResult(RESULT_CANCELED, GoogleSignInActivity.this.getIntent());
                        GoogleSignInActivity.this.logLoginAction(5);
                        new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.GOOGLE, LoginEvent.RegisterState.DONT_CARE).report();
                        new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.GOOGLE, LoginStats.RegisterType.DONT_CARE).report();
                        GoogleSignInActivity.this.finish();
                    }
                    return false;
                }
            };
            DialogUtils.showNetworkErrorDialog(this, openSettingsListener, cancelListener, backKeyListener);
        } else if (this.shouldCheckSameMail) {
            // The saved email must be loaded before sign-in starts, so that handleSignInTask has
            // something to compare against.
            loadLastLoginEmail();
        } else {
            startSignIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handleAccount(GoogleSignIn.getLastSignedInAccount(this));
    }

    private void startSignIn() {
        // 10001 is the request code that onActivityResult treats as the sign-in result.
        startActivityForResult(this.fromAppPage ? Auth.GoogleSignInApi.getSignInIntent(this.apiClient) : this.signInClient.getSignInIntent(), 10001);
    }

    private void loadLastLoginEmail() {
        // The lookup runs on an io thread and its result is observed on the main thread. Both
        // success and error start sign-in. On error, lastLoginEmail becomes "", so with the check
        // on, any account with a non-empty email then fails the match.
        fetchLastLoginMailAsync(new WeakReference<>(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                GoogleSignInActivity.this.lastMailDisposable = disposable;
            }

            @Override
            public void onSuccess(String email) {
                GoogleSignInActivity.this.lastLoginEmail = email;
                GoogleSignInActivity.this.startSignIn();
            }

            @Override
            public void onError(Throwable e) {
                GoogleSignInActivity.this.lastLoginEmail = "";
                GoogleSignInActivity.this.startSignIn();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after finish has been requested are ignored.
        if (!isFinishing()) {
            if (requestCode == 10001) {
                // Any other code counts as a user cancel.
                if (resultCode == RESULT_OK) {
                    handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
                } else {
                    logLoginAction(5);
                    new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.GOOGLE, LoginEvent.RegisterState.DONT_CARE).report();
                    new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.GOOGLE, LoginStats.RegisterType.DONT_CARE).report();
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            } else if (requestCode == 1) {
                // Returning from Wi-Fi settings ends the flow as a cancel; sign-in is not retried.
                setResult(RESULT_CANCELED, getIntent());
                logLoginAction(5);
                new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.GOOGLE, LoginEvent.RegisterState.DONT_CARE).report();
                new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.GOOGLE, LoginStats.RegisterType.DONT_CARE).report();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Disposing keeps a late lookup result from starting sign-in after the user has cancelled.
        if (this.lastMailDisposable != null) {
            this.lastMailDisposable.dispose();
        }
        setResult(RESULT_CANCELED, getIntent());
        logLoginAction(5);
        new LoginEvent(LoginEvent.LoginAction.CANCEL_WHILE_LOGIN, LoginEvent.LoginSource.MY_PROFILE, LoginEvent.LoginType.GOOGLE, LoginEvent.RegisterState.DONT_CARE).report();
        new LoginStats(LoginStats.LoginAction.CANCEL_WHILE_LOGIN, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.GOOGLE, LoginStats.RegisterType.DONT_CARE).report();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.lastMailDisposable != null) {
            this.lastMailDisposable.dispose();
        }
        super.onDestroy();
    }

    private void handleAccount(GoogleSignInAccount account) {
    }

    /**
     * The activity is passed as a WeakReference so the io-thread lookup does not keep it
     * reachable.
     */
    private Single<String> fetchLastLoginMailAsync(WeakReference<Activity> activity) {
        return Single.<String>create(emitter -> emitLastLoginMail(activity, emitter)).subscribeOn(Schedulers.io());
    }

    private static void emitLastLoginMail(WeakReference activity, SingleEmitter emitter) throws Exception {
        if (activity.get() == null) {
            emitter.onError(new Exception("no activity"));
            return;
        }
        String lastMail = CloudCommonUtils.getLastLoginMail((Context) activity.get());
        // Both null and "" count as missing and go to the error path, which onError handles by
        // signing in with lastLoginEmail set to "".
        if (TextUtils.isEmpty(lastMail)) {
            emitter.onError(new Throwable("no last login mail"));
        } else {
            emitter.onSuccess(lastMail);
        }
    }

    private void logLoginAction(int action) {
        // Every caller in this class passes 5, and the third argument is always 4.
        FirebaseScreenEvent.report(action, this.source, 4);
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; the catch below turns that into a
            // cancel.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccount(account);
            Bundle b = new Bundle();
            final String id = account.getId();
            final String displayName = account.getDisplayName();
            final String email = account.getEmail();
            String idToken = account.getIdToken();
            String authCode = account.getServerAuthCode();
            // The ID token is stored with a trailing "|". For example, token "abc" is saved as
            // "abc|", and a null token gives "null|" through string concatenation.
            String idTokenData = idToken + "|";
            // Accepts the account when no check is required or the emails match. TextUtils.equals
            // treats two nulls as equal. For example, with the check on, a last email of "a@x" and
            // an account email of "b@x" fall through to the cancel below.
            if (!this.shouldCheckSameMail || TextUtils.equals(email, this.lastLoginEmail)) {
                b.putString("id", id);
                b.putString("name", displayName);
                b.putString("mEmail", email);
                // Null unless the fromAppPage options requested a server auth code.
                b.putString("authCode", authCode);
                // An already-complete Completable subscribed on io simply runs onComplete on an io
                // thread, which moves the account save off the main thread. Its disposable is not
                // kept.
                Completable.complete().subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        CloudCommonUtils.saveGoogleAccount(GoogleSignInActivity.this, displayName, id, email);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
                // Unlike the account save, this runs on the calling thread, before the result is
                // returned.
                CloudCommonUtils.saveGoogleIdToken(idTokenData);
                if (!isFinishing()) {
                    Intent intent = getIntent();
                    intent.putExtra("signData", b);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return;
            }
            // An email mismatch cancels without reporting analytics.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } catch (ApiException e) {
            handleAccount(null);
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }
}
