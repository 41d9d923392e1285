/*
 * Static entry points that open the login dialog: startLogin passes its arguments unchanged to
 * launchNewLogin, which shows NewLoginDialogFragment.
 */
package com.bravonex.app.sns.login;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.baselib.sns.callback.LoginCallback;
import com.bravonex.baselib.config.ProStatus;

public class NormalLoginDialogFragment extends LoginDialogFragmentBase {
    public static boolean startLogin(FragmentActivity activity, LoginCallback snsLoginSource, String fromPage, long serialId, int loginGeneralType, int onFinishAction) {
        if (ProStatus.isNewLoginEnabled() && loginGeneralType != 8)
            launchNewLogin(activity, snsLoginSource, fromPage, serialId, loginGeneralType, onFinishAction);
        else
        {
            launchNewLogin(activity, snsLoginSource, fromPage, serialId, loginGeneralType, onFinishAction);
        }

        return true;
    }

    public static boolean launchNewLogin(FragmentActivity activity, LoginCallback snsLoginSource, String fromPage, long serialId, int loginGeneralType, int onFinishAction) {
        // true is returned without checking whether the dialog was actually shown.
        NewLoginDialogFragment.Companion.show(activity, snsLoginSource, fromPage, serialId, loginGeneralType, onFinishAction);
        return true;
    }

}
