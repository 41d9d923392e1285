/*
 * Runs the email sign-in screen: it validates the email and password fields locally, then hands
 * the address and the CryptoUtils-encoded password to a LoginHandler built from this fragment's
 * hashCode() and the request id from the host intent. Results come back as local broadcasts, which
 * the receiver matches on their requestCode extra. Success posts a LoginSuccessEvent and finishes
 * the activity, while failure is mapped by error code to a tip, a dialog or a toast. A visible
 * progress view makes handleBackPress return true. When started as the initial fragment, it
 * listens from onCreate and broadcasts a cancel on detach unless a login succeeded.
 */
package com.bravonex.app.sns.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravonex.app.R;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.crypto.CryptoUtils;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.sns.callback.LoginCallback;
import com.bravonex.baselib.sns.data.ProfileInfo;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.TitleBarView;
import com.bravonex.cloudlib.sns.data.ProfileManager;
import com.bravonex.app.sns.models.SnsModel;

public class EmailLoginFragment extends CommonBaseFragment implements View.OnClickListener, LoginHandler.LoginProgressListener,
                                                                      SimpleFragmentActivity.BackPressHandler {
    /**
     * Set from the "isInitFragment" argument. It is cleared when any login succeeds, so onDetach
     * only reports a cancel when no login went through.
     */
    private boolean initFragment;
    /**
     * Unchanging copy of the isInitFragment argument. onCreate uses it to decide whether to listen
     * for login results before any submit, while initFragment itself may be cleared by the
     * receiver.
     */
    private boolean initFragmentArg;
    /**
     * Serial id read from the host activity's intent in onAttach and handed to the LoginHandler
     * this fragment creates.
     */
    private long loginRequestId = 0L;
    /**
     * The intent's "extra_src" value, 0 when absent; it is forwarded to screen analytics, the
     * sign-up fragment and the email verification flow.
     */
    private int extraSrc = 0;

    /**
     * Spinner overlay; while it is VISIBLE a login request is pending, and isFragmentUnusable and
     * handleBackPress both return true.
     */
    private View progressView;

    private BroadcastReceiver loginReceiver;

    /**
     * Set once a submit fails validation; from then on the email field is rechecked on every
     * keystroke instead of on focus loss.
     */
    private boolean showErrors;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView emailTips;
    private TextView passwordTips;
    /**
     * Applied to the email field only in initViews, so it must be set before the view is created,
     * as the chained setter allows right after construction.
     */
    private CharSequence prefillEmail;


    public EmailLoginFragment setPrefillEmail(CharSequence prefillEmail) {
        this.prefillEmail = prefillEmail;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        loginRequestId = LoginHelper.getSerialId(intent);
        if (intent != null) {
            extraSrc = intent.getIntExtra("extra_src", 0);
        }   
        if (getArguments() != null) {
            initFragmentArg = getArguments().getBoolean("isInitFragment", false);
            initFragment = initFragmentArg;
        }
    }

    @Override
    public void onDetach() {
        // Cancel is broadcast only if this was the initial fragment and no login success was
        // seen.
        if (initFragment) {
            LoginHelper.sendLoginCancelBroadcast();
        }
        super.onDetach();
    }

    @Override
    public boolean handleBackPress() {
        // Reports the back press as handled exactly while the progress view is visible.
        return isFragmentUnusable();
    }

    @Override
    public boolean isFragmentUnusable() {
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As the initial fragment, listen from creation on, so that a success broadcast for any
        // request code clears initFragment and suppresses the cancel broadcast in onDetach.
        if (initFragmentArg) {
            registerLoginReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cloudlib_email_login, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // Balances both registration points; unregisterLoginReceiver does nothing when no receiver
        // was registered.
        unregisterLoginReceiver();
        super.onDestroy();
    }

    private View initTitleBar(View root) {
        View titleBarLo = root.findViewById(R.id.title_lo);
        View backBtn = titleBarLo.findViewById(R.id.backBtn);
        TextView name = titleBarLo.findViewById(R.id.name);
        View line = titleBarLo.findViewById(R.id.line);
        TitleBarView titleBar = new TitleBarView(getActivity());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Hide the keyboard first so it does not stay open over the screen that back
                    // navigation reveals.
                    clearInputs();
                    getActivity().onBackPressed();
                }
            }
        });
        name.setText(R.string.sns_email_login);
        backBtn.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);

        return titleBar;
    }

    private void initViews(View root) {
        initTitleBar(root);
        progressView = root.findViewById(R.id.progress);
        emailTips = root.findViewById(R.id.email_tips);
        passwordTips = root.findViewById(R.id.password_tips);
        emailEdit = root.findViewById(R.id.email_edit_text);
        passwordEdit = root.findViewById(R.id.password_edit_text);
        if (prefillEmail != null) {
            emailEdit.setText(prefillEmail);
        }
        root.findViewById(R.id.login_btn).setOnClickListener(this);

        root.findViewById(R.id.forget_password).setOnClickListener(this);
        if (ProStatus.isEmailSignUpEnabled()) {
            root.findViewById(R.id.sign_up_email).setVisibility(View.VISIBLE);
            root.findViewById(R.id.sign_up_email).setOnClickListener(this);
        }

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After a failed submit the TextWatcher below owns the tip, so focus changes must
                // not hide it.
                if (showErrors)
                    return;
                // Losing focus with, say, "abc" typed shows the format tip; an empty field or a
                // valid address falls through and hides the tip.
                if (!hasFocus) {
                    CharSequence email = emailEdit.getText();
                    if (!TextUtils.isEmpty(email)) {
                        if (!isValidEmail(email)) {
                            emailTips.setVisibility(View.VISIBLE);
                            emailTips.setText(R.string.sns_error_email_format);
                            return;
                        }
                    }
                }
                emailTips.setVisibility(View.GONE);
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live validation starts only after a failed submit; before that, typing never
                // touches the tip.
                if (!showErrors)
                    return;
                if (s.length() == 0) {
                    emailTips.setVisibility(View.VISIBLE);
                    emailTips.setText(R.string.sns_error_email_empty);
                } else if (!isValidEmail(s)) {
                    emailTips.setVisibility(View.VISIBLE);
                    emailTips.setText(R.string.sns_error_email_format);
                } else {
                    emailTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a password tip, whether it came from an empty field or from a
                // wrong-password error.
                if (passwordTips.getVisibility() == View.VISIBLE) {
                    passwordTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void clearInputs() {
        SnsUtils.hideSoftInput(emailEdit);
        SnsUtils.hideSoftInput(passwordEdit);
    }

    /**
     * Matches the whole text against the platform EMAIL_ADDRESS pattern; null counts as invalid.
     */
    private boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onClick(View v) {
        // Forgot password: records the screen event and two login analytics events, then opens the
        // reset screen with whatever is typed in the email field.
        if (v.getId() == R.id.forget_password) {
            reportEvent(10);
            new LoginEvent(LoginEvent.LoginAction.FORGOT_PASSWORD, LoginEvent.LoginSource.MY_PROFILE,
                           LoginEvent.LoginType.MAIL, LoginEvent.RegisterState.DONT_CARE).reportAsync();
            new LoginStats(LoginStats.LoginAction.FORGOT_PASSWORD, LoginStats.LoginSource.MY_PROFILE, LoginStats.LoginType.MAIL, LoginStats.RegisterType.DONT_CARE)
                    .reportAsync();
            LoginHelper.showFragment(getActivity(), new EmailResetPasswordFragment().setPrefillEmail(emailEdit.getText()));
            return;
        }
        if (v.getId() == R.id.sign_up_email) {
            LoginHelper.showFragment(getActivity(), new EmailSignUpFragment().setSourceType(extraSrc));
            return;
        }

        // Any other click is the login button. Both fields are checked before returning, so an
        // empty email and an empty password show both tips at once.
        CharSequence email = emailEdit.getText();
        CharSequence password = passwordEdit.getText();
        boolean error = false;
        if (email.length() == 0) {
            emailTips.setVisibility(View.VISIBLE);
            emailTips.setText(R.string.sns_error_email_empty);
            error = true;
        } else if (!isValidEmail(email)) {
            emailTips.setVisibility(View.VISIBLE);
            emailTips.setText(R.string.sns_error_email_format);
            error = true;
        }
        if (password.length() == 0) {
            passwordTips.setVisibility(View.VISIBLE);
            passwordTips.setText(R.string.sns_error_password_empty);
            error = true;
        }
        if (error) {
            showErrors = true;
        }
        // check input
        if (error) {
            return;
        }
        clearInputs();
        // check network
        if (!DialogUtils.isNetworkAvailable(TheApplication.getApplication())) {
            DialogUtils.showNoNetworkDialog(getActivity());
            return;
        }
        // to login
        progressView.setVisibility(View.VISIBLE);
        registerLoginReceiver();
        // hashCode() is passed as the first argument, and the receiver compares each broadcast's
        // requestCode extra with that same value. The password is passed only in
        // CryptoUtils-encoded form.
        new LoginHandler(hashCode(), loginRequestId)
            .setProgressListener(this)
            .loginWithEmail("EmailLogin", getActivity(), email.toString(), CryptoUtils.encode(password.toString()));
    }

    /**
     * Creates at most one receiver, for the success and failure actions, on the app-wide
     * LocalBroadcastManager; calling it again while registered changes nothing.
     */
    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast for another request code matters only when it reports success:
                    // any successful login clears initFragment so no cancel is sent. Only this
                    // fragment's own result posts the event, finishes the activity or shows an
                    // error.
                    int code = intent.getIntExtra("requestCode", -1);
                    if (code != EmailLoginFragment.this.hashCode()) {
                        if ("action_login_success".equals(intent.getAction())) {
                            initFragment = false;
                        }
                        return;
                    }
                    String action = intent.getAction();
                    if ("action_login_success".equals(action)) {
                        initFragment = false;
                        EventBus.getInstance().post(new LoginSuccessEvent(intent));
                        finishActivity();
                    } else if ("action_login_failed".equals(action)) {
                        // A missing error_code gives -1, which lands in the default toast branch.
                        int errorCode = intent.getIntExtra("error_code", -1);
                        handleLoginError(errorCode);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_login_success");
            filter.addAction("action_login_failed");
            LocalBroadcastManager.getInstance(TheApplication.getApplication()).registerReceiver(loginReceiver, filter);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(TheApplication.getApplication()).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void handleLoginError(int error) {
        // The error event is reported even when the view is gone; the early return only guards the
        // view updates below.
        reportEvent(5);
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        switch (error) {
            case 1009:
                // password incorrect
                showPasswordError();
                break;
            case 1012:
                // 邮箱格式不正确
                LoginHelper.showEmailFormatErrorDialog(getActivity());
                break;
            case 1006:
                // account not exist
                LoginHelper.showAccountNotExistDialog(getActivity(), emailEdit.getText());
                break;
            case 1015:
                // 邮箱未验证
                showEmailVerify();
                break;
            case 1008:
                // 邮箱被禁用
                CloudLibManager.Companion.getManager().showUserForbiddenDialog(getActivity(), true, null);
                break;
            // Besides the account-removed dialog, the locally stored session is dropped through
            // syncProfile.
            case 1014:
                CloudLibManager.Companion.getManager().showUserAccountRemovedDialog(getActivity(), true, null);
                syncProfile(getActivity());
                break;
            default:
                ToastUtils.show(TheApplication.getApplication(), R.string.sns_error_login_failed);
                break;
        }
    }

    /**
     * Opens the verification flow with the typed email and the encoded password. If that flow logs
     * in, onLogin finishes the host activity; its other callbacks do nothing.
     */
    private void showEmailVerify() {
        progressView.setVisibility(View.GONE);
        CharSequence email = emailEdit.getText();
        CharSequence password = passwordEdit.getText();

        if (getFragmentManager() != null) {
            EmailVerifyFragment.Companion.show(getFragmentManager(), email.toString(), CryptoUtils.encode(password.toString()),
                                                             extraSrc, new LoginCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onLogin() {
                        if (EmailLoginFragment.this.getActivity() != null) {
                            EmailLoginFragment.this.getActivity().finish();
                        }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onClose() {
                }
            });
        }
    }

    private void showPasswordError() {
        if (passwordTips != null) {
            passwordTips.setVisibility(View.VISIBLE);
            passwordTips.setText(R.string.sns_error_password);
        }
    }

    /**
     * Screen event tagged with the launch source; this class reports action 10 for forgot password
     * and 5 for a login error.
     */
    private void reportEvent(int action) {
        FirebaseScreenEvent.report(action, extraSrc, 3);
    }

    /**
     * Sends a server logout with the stored token and uid only when a user is logged in, then
     * signs out locally in every case.
     */
    private static void syncProfile(Activity activity) {
        ProfileInfo profileInfo = ProfileManager.getInstance(activity).getProfile();
        if (SnsUtils.isLoggedIn(activity)) {
            SnsModel.INSTANCE.logout(profileInfo.getToken(), profileInfo.getUid());
        }
        SnsUtils.signOut(activity);
    }

    /**
     * LoginHandler progress callback: shows the spinner, which also makes handleBackPress return
     * true.
     */
    @Override
    public void onVerified() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * LoginHandler progress callback: hides the spinner, so back presses are no longer reported as
     * handled.
     */
    @Override
    public void onVerifying() {
        progressView.setVisibility(View.GONE);
    }
}
