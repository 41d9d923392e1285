/*
 * On creation, reports a login display for loginScene to CloudLibManager and a display screen
 * event for loginSource, so both fields must be set before onCreate runs.
 */
package com.bravonex.app.sns.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent;
import com.bravonex.cloudlib.CloudLibManager;

public abstract class LoginFragmentBase extends Fragment {


  protected static long sessionId;
  int loginSource;
  int loginScene;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CloudLibManager.Companion.getManager().showLoginDialog(loginScene);

    FirebaseScreenEvent.report(1, loginSource, 0);

  }
}
