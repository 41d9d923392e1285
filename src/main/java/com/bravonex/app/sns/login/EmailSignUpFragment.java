/*
 * Collects an email, a password and its confirmation, checks them on screen, then starts an email
 * sign-up through LoginHandler and reacts to the local broadcasts that report the outcome. Field
 * listeners give live hints. The sign-up click validates everything at once and sets showErrors,
 * which from then on makes the email and confirmation checks run on every keystroke. Replies are
 * matched to this fragment by its hashCode, which is passed as the request code when the handler
 * is created. The receiver is registered in onCreate for an init fragment, otherwise just before
 * the request is sent, and it is removed in onDestroy.
 */
package com.bravonex.app.sns.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravonex.app.R;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.security.PasswordEncoder;
import com.bravonex.baselib.sns.callback.LoginCallback;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.TitleBarView;

import java.util.regex.Pattern;

public class EmailSignUpFragment extends CommonBaseFragment
    implements View.OnClickListener, LoginHandler.LoginProgressListener, SimpleFragmentActivity.BackPressHandler {

  private EditText emailEdit;
  private EditText passwordEdit;
  private EditText passwordAgainEdit;
  private TextView emailTips;
  private TextView passwordTips;
  private TextView passwordAgainTips;

  /**
   * Accepts only ASCII letters, digits and the listed punctuation, so a space or a non-ASCII
   * letter fails the match: "ab c" is a format error. The trailing star lets an empty string
   * match, which leaves empty input to the length checks.
   */
  private Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9,./<>?;':\"\\\\|~!@#$%^&*()_+`=\\-\\{\\}\\[\\]]*");
  
  /**
   * Stays false until the first submit that fails validation and is never reset. Once it is true,
   * the email and confirmation watchers validate live and the focus check is skipped.
   */
  private boolean showErrors;
  /**
   * Starts equal to the init flag. If it is still true on detach, a login-cancel broadcast is
   * sent. A login success reported for another request clears it.
   */
  private boolean needsLoginCleanup;

  /**
   * tipColor marks the neutral length hint, and originalTextColor, read from the layout before any
   * change, marks real errors.
   */
  private int tipColor;
  private int originalTextColor;
  private View progressView;

  /**
   * Read from the host activity's intent on attach and handed to LoginHandler with each sign-up.
   */
  private long sourceId = 0;
  /**
   * Set through the chained setter and forwarded to the verification screen.
   */
  private int sourceType;

  private BroadcastReceiver broadcastReceiver;

  /**
   * When non-null, copied into the email field while the view is built.
   */
  private CharSequence presetEmail;
  /**
   * Taken from the isInitFragment argument. When true, the receiver is registered as early as
   * onCreate, so broadcasts are heard before any submit from this screen.
   */
  private boolean initFragment;

  /**
   * Returns this so the call can be chained onto construction.
   */
  public EmailSignUpFragment setSourceType(int sourceType) {
    this.sourceType = sourceType;
    return this;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    sourceId = LoginHelper.getSerialId(activity.getIntent());
    if (getArguments() != null) {
      // Both flags come from the same argument, and missing arguments leave both false.
      needsLoginCleanup = initFragment = getArguments().getBoolean("isInitFragment", false);
    }
  }

  @Override
  public void onDetach() {
    if (needsLoginCleanup) {
      LoginHelper.sendLoginCancelBroadcast();
    }
    super.onDetach();
  }

  @Override
  public boolean handleBackPress() {
    // True while a request is in progress, so the back press is reported as handled during that
    // time.
    return progressView != null && progressView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (initFragment) {
      registerReceiver();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.cloudlib_email_sign_up, container, false);
    initViews(rootView);
    return  rootView;
  }


  @Override
  public void onDestroy() {
    // Pairs with either registration point; the null check inside makes this harmless when nothing
    // was registered.
    unregisterReceiver();
    super.onDestroy();
  }

  /**
   * Wires the layout's own title views. The back button hides the keyboard before handing over to
   * the activity's back handling.
   */
  private View initTitleBar(View rootView) {
    View titleLo = rootView.findViewById(R.id.title_lo);
    View backBtn = titleLo.findViewById(R.id.backBtn);
    TextView name = (TextView) titleLo.findViewById(R.id.name);
    View line = titleLo.findViewById(R.id.line);
    TitleBarView titleBar = new TitleBarView(getActivity());
    backBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (getActivity() != null) {
              hideKeyboard();
              getActivity().onBackPressed();
            }
          }
        });

    name.setText(R.string.sns_email_sign_up);
    backBtn.setVisibility(View.VISIBLE);
    line.setVisibility(View.VISIBLE);
    name.setVisibility(View.VISIBLE);
    return titleBar;
  }

  private void initViews(View rootView) {
    initTitleBar(rootView);

    progressView = rootView.findViewById(R.id.progress);

    emailTips = rootView.findViewById(R.id.email_tips);
    passwordTips = rootView.findViewById(R.id.password_tips);
    passwordAgainTips = rootView.findViewById(R.id.password_again_tips);

    emailEdit = rootView.findViewById(R.id.email_edit_text);
    passwordEdit = rootView.findViewById(R.id.password_edit_text);
    passwordAgainEdit = rootView.findViewById(R.id.password_again_edit_text);

    if (presetEmail != null) {
      emailEdit.setText(presetEmail);
    }
    rootView.findViewById(R.id.sign_up_btn).setOnClickListener(this);
    rootView.findViewById(R.id.login_email).setOnClickListener(this);

    // Captured before the tip color is applied, so it keeps the layout's default color for later
    // error messages.
    originalTextColor = passwordTips.getCurrentTextColor();
    tipColor = getResources().getColor(R.color.gray);
    // The password hint shows in gray from the start, before anything is typed.
    passwordTips.setText(R.string.sns_password_tips);
    passwordTips.setTextColor(tipColor);
    passwordTips.setVisibility(View.VISIBLE);

    //register listener
    emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // After a failed submit the text watcher owns the email tip, so focus changes leave it
        // alone.
        if (showErrors) {
          return;
        }
        // On losing focus, only non-empty invalid input shows a format error. Regaining focus
        // hides the tip while the user edits.
        if (!hasFocus) {
          Editable text = emailEdit.getText();
          if (!TextUtils.isEmpty(text) && !isValidEmail(text)) {
            emailTips.setVisibility(View.VISIBLE);
            emailTips.setText(R.string.sns_error_email_format);
          } else {
            emailTips.setVisibility(View.GONE);
          }
        } else {
          emailTips.setVisibility(View.GONE);
        }
      }
    });

    emailEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Does nothing before the first failed submit. After that, empty, malformed and valid
        // input each update the tip on every keystroke.
        if (!showErrors) {
          return;
        }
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
        // Checks run in order: illegal characters, then more than 20, then fewer than 6. For
        // example, 21 valid characters show the too-long error, while 5 show the neutral hint in
        // tipColor rather than an error.
        if (!isValidPassword(s)) {
          //illegal char
          passwordTips.setVisibility(View.VISIBLE);
          passwordTips.setText(R.string.sns_error_password_format);
          passwordTips.setTextColor(originalTextColor);
        } else if (s.length() > 20){
          //too long
          passwordTips.setVisibility(View.VISIBLE);
          passwordTips.setText(R.string.sns_error_password_too_long);
          passwordTips.setTextColor(originalTextColor);
        } else if (s.length() < 6){
          //too short
          passwordTips.setVisibility(View.VISIBLE);
          passwordTips.setText(R.string.sns_password_tips);
          passwordTips.setTextColor(tipColor);
        } else {

          // Only when the length is within 6..20, and only after a failed submit, is the
          // confirmation compared again, so editing the first field also updates the mismatch tip.
          if (showErrors && passwordAgainEdit != null) {
            CharSequence tipsSeq = passwordAgainEdit.getText();
            if (tipsSeq.length() != 0) {
              if (!TextUtils.equals(tipsSeq, passwordEdit.getText())) {
                passwordAgainTips.setVisibility(View.VISIBLE);
                passwordAgainTips.setText(R.string.sns_error_password_different);
              } else {
                //matched
                passwordAgainTips.setVisibility(View.GONE);
              }
            } else {
              passwordAgainTips.setVisibility(View.GONE);
            }
          }

          passwordTips.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    passwordAgainEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!showErrors) {
          return;
        }
        // An empty confirmation just hides the tip; the mismatch is still caught on submit.
        if (s.length() != 0) {
          if (!TextUtils.equals(s, passwordEdit.getText())) {
            passwordAgainTips.setVisibility(View.VISIBLE);
            passwordAgainTips.setText(R.string.sns_error_password_different);
          } else {
            //matched
            passwordAgainTips.setVisibility(View.GONE);
          }
        } else {
          passwordAgainTips.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void hideKeyboard() {
    SnsUtils.hideKeyboard(emailEdit);
    SnsUtils.hideKeyboard(passwordEdit);
    SnsUtils.hideKeyboard(passwordAgainEdit);
  }

  /**
   * Uses Android's built-in address pattern, and null returns false instead of throwing.
   */
  private boolean isValidEmail(CharSequence target) {
    return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  private boolean isValidPassword(CharSequence s) {
    return s != null && passwordPattern.matcher(s).matches();
  }

  /**
   * The login link switches to the email login screen. Any other click counts as the sign-up
   * button and runs every check before anything is sent.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.login_email) {
      LoginHelper.showFragment(getActivity(), new EmailLoginFragment());
      return;
    }

    CharSequence inputEmail = emailEdit.getText();
    CharSequence inputPw = passwordEdit.getText();
    Editable inputPwAgain = passwordAgainEdit.getText();

    // All checks run even after one fails, so every tip updates in one tap.
    boolean hasError = false;
    if (inputEmail.length() == 0) {
      emailTips.setVisibility(View.VISIBLE);
      emailTips.setText(R.string.sns_error_email_empty);

      hasError = true;
    } else if (!isValidEmail(inputEmail)) {
      emailTips.setVisibility(View.VISIBLE);
      emailTips.setText(R.string.sns_error_email_format);
      hasError = true;
    }

    // Same order as the watcher, but here a short password is an error shown in originalTextColor.
    // An empty password passes the character pattern and fails as too short.
    if (!isValidPassword(inputPw)) {
      //illegal char
      passwordTips.setVisibility(View.VISIBLE);
      passwordTips.setText(R.string.sns_error_password_format);
      passwordTips.setTextColor(originalTextColor);
      hasError = true;
    } else if (inputPw.length() > 20){
      //too long
      passwordTips.setVisibility(View.VISIBLE);
      passwordTips.setText(R.string.sns_error_password_too_long);
      passwordTips.setTextColor(originalTextColor);
      hasError = true;
    } else if (inputPw.length() < 6) {
      //too short
      passwordTips.setVisibility(View.VISIBLE);
      passwordTips.setText(R.string.sns_error_password_too_short);
      passwordTips.setTextColor(originalTextColor);
      hasError = true;
    }

    // Compared even when the password itself failed. Two empty fields count as equal here.
    if (!TextUtils.equals(inputPw, inputPwAgain)) {
      passwordAgainTips.setVisibility(View.VISIBLE);
      passwordAgainTips.setText(R.string.sns_error_password_different);
      hasError = true;
    }

    // Turns on live validation for the edits that follow.
    if (hasError) {
      showErrors = true;
    }

    if (!hasError) {
      //ok, then try to sign up
      hideKeyboard();

      // The network is checked only after local validation passes. When offline, no progress view
      // or receiver is set up.
      if (!DialogUtils.isNetworkAvailable(TheApplication.getApplication())) {
        DialogUtils.showNetworkErrorDialog(getActivity());
        return;
      }

      progressView.setVisibility(View.VISIBLE);

      // Registered before the request so its result broadcast cannot arrive unheard. Repeated
      // submits reuse the existing receiver.
      registerReceiver();

      // hashCode() becomes the request code that onReceive compares against, and the password is
      // encoded before it leaves the fragment.
      new LoginHandler(hashCode(), sourceId)
          .setProgressListener(this)
          .signUpWithEmail("EmailSignUp", getActivity(), inputEmail.toString(), PasswordEncoder.encode(inputPw.toString()));
    }
  }

  private void registerReceiver() {
    if (broadcastReceiver == null) {
      broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A broadcast with no requestCode gets -1. Results for other requests are ignored,
          // except that another request's success clears needsLoginCleanup.
          int requestCode = intent.getIntExtra("requestCode", -1);
          if (requestCode != EmailSignUpFragment.this.hashCode()) {
            String action = intent.getAction();
            if ("action_login_success".equals(action)) {
              needsLoginCleanup = false;
            }
            return;
          }

          // On this fragment's own request, success closes the activity, failure goes to
          // handleLoginError with the error_code extra (or -1), and the verify action opens the
          // verification step.
          String action = intent.getAction();
          if ("action_login_success".equals(action)) {
            finishActivity();
          } else if ("action_login_failed".equals(action)) {
            handleLoginError(intent.getIntExtra("error_code", -1));
          } else if ("action_login_verify".equals(action)) {
            showEmailVerify();
          }
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction("action_login_success");
      filter.addAction("action_login_failed");
      filter.addAction("action_login_verify");
      LocalBroadcastManager.getInstance(TheApplication.getApplication()).registerReceiver(broadcastReceiver, filter);
    }
  }

  /**
   * Nulling the field lets registerReceiver create and register a new receiver later.
   */
  private void unregisterReceiver() {
    if (broadcastReceiver != null) {
      LocalBroadcastManager.getInstance(TheApplication.getApplication()).unregisterReceiver(broadcastReceiver);
      broadcastReceiver = null;
    }
  }

  private void finishActivity() {
    if (getActivity() != null) {
      getActivity().finish();
    }

  }

  /**
   * Hides the progress view, then routes each listed code to its own dialog. Any other code,
   * including -1 when the extra is missing, gives a generic sign-up failure toast.
   */
  private void handleLoginError(int errorCode) {
    if (progressView == null) {
      //detached
      return;
    }

    progressView.setVisibility(View.GONE);

    switch (errorCode) {
      case 1008:
        CloudLibManager.Companion.getManager().showUserForbiddenDialog(getActivity(), true, null);
        break;
      case 1012:
        LoginHelper.showEmailFormatErrorDialog(getActivity());
        break;
      case 1010: //already exists
        showEmailExistDialog();
        break;
      default:
        ToastUtils.showToast(TheApplication.getApplication(), R.string.sns_error_sign_up_failed);
        break;
    }

  }

  /**
   * Reads the typed email and password again and encodes the password the same way as the sign-up
   * request. Cancelling verification closes the activity. With no fragment manager, nothing is
   * shown.
   */
  private void showEmailVerify() {
    progressView.setVisibility(View.GONE);

    CharSequence inputEmail = emailEdit.getText();
    CharSequence inputPw = passwordEdit.getText();

    if (getFragmentManager() != null) {
      EmailVerifyFragment.Companion.show(getFragmentManager(), inputEmail.toString(), PasswordEncoder.encode(inputPw.toString()), sourceType, new LoginCallback() {
          @Override
          public void onLogin() {

          }

          @Override
          public void onCancel() {
            if (getActivity() != null) {
              getActivity().finish();
            }
          }

          @Override
          public void onShow() {

          }
        });
    }
  }

  /**
   * The positive button opens email login prefilled with the typed address, or with null when the
   * field is gone. The negative button only closes the dialog.
   */
  private void showEmailExistDialog() {
    if (getActivity() == null) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.sns_email_sign_up_exist);
    builder.setPositiveButton(R.string.sns_login, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Editable inputEmail = emailEdit == null ? null : emailEdit.getText();

        LoginHelper.showFragment(getActivity(), new EmailLoginFragment().setPrefillEmail(inputEmail));
      }
    });
    builder.setNegativeButton(R.string.base_cancel, null);
    builder.show();
  }

  /**
   * Progress callbacks from LoginHandler: onVerified shows the progress view again and onVerifying
   * hides it.
   */
  @Override
  public void onVerified() {
    progressView.setVisibility(View.VISIBLE);

  }

  @Override
  public void onVerifying() {
    progressView.setVisibility(View.GONE);
  }
}
