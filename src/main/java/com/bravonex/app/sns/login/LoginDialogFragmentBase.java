/*
 * Shared behaviour for login dialogs. Creation applies the dialog style and reports a display, and
 * subclasses end the dialog through one of three exits, each of which dismisses it and reports to
 * CloudLibManager. cancelLogin and openEmailLogin also send the Firebase screen event and both
 * analytics events, while loginWithProvider reports only the operation code from SnsUtils.login.
 * Subclasses fill the protected fields, and dialogScene and fromSource must be set before
 * onCreate, which reads them.
 */
package com.bravonex.app.sns.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravonex.app.R;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.baselib.analytics.vido.LoginStats;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.sns.callback.LoginCallback;
import com.bravonex.baselib.ui.PhotoGridDialogFragment;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;

public abstract class LoginDialogFragmentBase extends PhotoGridDialogFragment {

  protected static long sharedRequestId;
  protected int fromSource;
  protected int dialogScene;
  protected long targetId;
  protected String accountName;
  protected LoginCallback loginCallback;

  protected LoginDialogFragmentBase() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.login_dialog);

    CloudLibManager.Companion.getManager().showLoginDialog(dialogScene);

    // The first argument marks the stage: 1 here, 2 on the email click and 3 on cancel.
    FirebaseScreenEvent.report(1, fromSource, 0);

    new LoginEvent(LoginEvent.LoginAction.DISPLAY,
        LoginEvent.LoginSource.MY_PROFILE,
        LoginEvent.LoginType.NOT_SURE,
        LoginEvent.RegisterState.DONT_CARE).reportAsync();

    new LoginStats(LoginStats.LoginAction.DISPLAY,
        LoginStats.LoginSource.MY_PROFILE,
        LoginStats.LoginType.NOT_SURE,
        LoginStats.RegisterType.DONT_CARE).reportAsync();
  }

  private void onDialogShow(DialogInterface dialogInterface) {
    if (loginCallback != null) {
      loginCallback.onShow();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The show listener can be set only once the dialog exists, and it forwards to
    // loginCallback.onShow.
    if (getDialog() != null) {
      getDialog().setOnShowListener(dialog -> onDialogShow(dialog));
    }
  }

  /**
   * Dismisses even if state was already saved, tells the callback, then reports errorCode to the
   * manager and sends the cancel analytics.
   */
  protected void cancelLogin(int errorCode) {
    dismissAllowingStateLoss();

    if (loginCallback != null) {
      loginCallback.onCancel();
    }

    CloudLibManager.Companion.getManager().cancelLoginDialog(dialogScene, errorCode);

    FirebaseScreenEvent.report(3, fromSource, 0);

    new LoginEvent(LoginEvent.LoginAction.CANCEL,
        LoginEvent.LoginSource.MY_PROFILE,
        LoginEvent.LoginType.NOT_SURE,
        LoginEvent.RegisterState.DONT_CARE).reportAsync();

    new LoginStats(LoginStats.LoginAction.CANCEL,
        LoginStats.LoginSource.MY_PROFILE,
        LoginStats.LoginType.NOT_SURE,
        LoginStats.RegisterType.DONT_CARE).reportAsync();
  }


  /**
   * The email login activity starts before the dialog is dismissed, with targetId in the serial
   * bundle and fromSource passed along.
   */
  protected void openEmailLogin() {
    SimpleFragmentActivity.launch(getActivity(), EmailLoginFragment.class.getName(),
        LoginHelper.createSerialBundle(targetId), fromSource);
    dismissAllowingStateLoss();

    CloudLibManager.Companion.getManager().clickLoginDialog(dialogScene,
        com.bravonex.cloudlib.sns.login.LoginType.Email.INSTANCE.getCode());

    FirebaseScreenEvent.report(2, fromSource, 3);
    new LoginEvent(LoginEvent.LoginAction.CLICK,
        LoginEvent.LoginSource.MY_PROFILE,
        LoginEvent.LoginType.MAIL,
        LoginEvent.RegisterState.DONT_CARE).reportAsync();

    new LoginStats(LoginStats.LoginAction.CLICK,
        LoginStats.LoginSource.MY_PROFILE,
        LoginStats.LoginType.MAIL,
        LoginStats.RegisterType.DONT_CARE).reportAsync();
  }

  /**
   * The code returned by SnsUtils.login is what gets reported as the click. onLogin fires right
   * after that call returns, before the dialog is dismissed.
   */
  protected void loginWithProvider(com.bravonex.cloudlib.sns.login.LoginType loginType) {
    int operationCode = SnsUtils.login(getActivity(), accountName, loginType, targetId, fromSource);

    CloudLibManager.Companion.getManager().clickLoginDialog(dialogScene, operationCode);

    if (loginCallback != null) {
      loginCallback.onLogin();
    }

    dismissAllowingStateLoss();
  }

}
