/*
 * Runs the password-reset screen: the email field is validated the same way as on the sign-in
 * screen, and a valid address is sent to SnsAccountApi.resetPassword while the progress view is
 * shown. On success, a confirmation dialog appears; closing it in any way calls onBackPressed to
 * leave the screen. SnsException codes 1006, 1008 and 1012 open their dedicated dialogs, and every
 * other failure shows a toast. While the request is pending, handleBackPress returns true.
 */
package com.bravonex.app.sns.login;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import com.bravonex.app.R;
import com.bravonex.app.sns.SnsAccountApi;
import com.bravonex.app.sns.SnsException;
import com.bravonex.app.sns.SnsRequestCallback;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.SimpleFragmentActivity;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.TitleBarView;

import org.json.JSONObject;

public class EmailResetPasswordFragment extends CommonBaseFragment implements View.OnClickListener, SimpleFragmentActivity.BackPressHandler {

    /**
     * Visible only between sending the request and its callback; its visibility is what
     * isFragmentUnusable reports.
     */
    private View progressView;

    /**
     * Switches email validation from focus loss to every keystroke once a submit has failed.
     */
    private boolean showErrors;
    private EditText emailEdit;
    private TextView emailTips;
    /**
     * The sign-in screen fills this with its current email text; it is copied into the field only
     * in initViews.
     */
    private CharSequence prefillEmail;

    public EmailResetPasswordFragment setPrefillEmail(CharSequence prefillEmail) {
        this.prefillEmail = prefillEmail;
        return this;
    }

    @Override
    public boolean handleBackPress() {
        return isFragmentUnusable();
    }

    @Override
    public boolean isFragmentUnusable() {
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cloudlib_email_reset, container, false);
        initViews(root);
        return root;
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
                    // Hide the keyboard before popping back to the previous screen.
                    clearInput();
                    getActivity().onBackPressed();
                }
            }
        });
        name.setText(R.string.sns_password_reset);
        backBtn.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);

        return titleBar;
    }

    private void initViews(View root) {
        initTitleBar(root);
        progressView = root.findViewById(R.id.progress);
        emailTips = root.findViewById(R.id.email_tips);
        emailEdit = root.findViewById(R.id.email_edit_text);
        if (prefillEmail != null) {
            emailEdit.setText(prefillEmail);
        }
        root.findViewById(R.id.login_btn).setOnClickListener(this);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After a failed submit the TextWatcher owns the tip, so leaving the field must
                // not hide it.
                if (showErrors)
                    return;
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
                // Before the first failed submit, typing leaves the tip alone. Afterwards,
                // clearing the field shows the empty tip, "abc" shows the format tip, and a valid
                // address hides it.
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
    }

    private void clearInput() {
        SnsUtils.hideSoftInput(emailEdit);
    }

    private boolean isValidEmail(CharSequence input) {
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    /**
     * The only click target is the submit button. An empty or malformed email shows the matching
     * tip and turns on live validation; only a valid address goes on to the network check and the
     * request.
     */
    @Override
    public void onClick(View v) {
        CharSequence email = emailEdit.getText();

        if (email.length() == 0) {
            emailTips.setVisibility(View.VISIBLE);
            emailTips.setText(R.string.sns_error_email_empty);
            showErrors = true;
        } else if (!isValidEmail(email)) {
            emailTips.setVisibility(View.VISIBLE);
            emailTips.setText(R.string.sns_error_email_format);
            showErrors = true;
        } else {
            clearInput();
            // check network
            if (!DialogUtils.isNetworkAvailable(TheApplication.getApplication())) {
                DialogUtils.showNoNetworkDialog(getActivity());
                return;
            }
            progressView.setVisibility(View.VISIBLE);
            // Both outcomes hide the progress view first, so back presses stop being reported as
            // handled before any dialog or toast appears.
            SnsAccountApi.resetPassword(email.toString(), new SnsRequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The response is cast to JSONObject and routed through handleResult, which
                    // also passes it on to the base onSuccess.
                    handleResult((JSONObject) obj);
                }

                public void handleResult(JSONObject result) {
                    super.onSuccess(result);
                    progressView.setVisibility(View.GONE);
                    showResetSuccessDialog();
                }

                @Override
                public void onFailure(int requestCode, Exception e) {
                    super.onFailure(requestCode, e);
                    progressView.setVisibility(View.GONE);
                    // Only these three server codes get dedicated dialogs; any other code, or an
                    // exception that is not an SnsException, falls through to the generic
                    // reset-failed toast.
                    if (e instanceof SnsException) {
                        int error = ((SnsException) e).getErrorCode();
                        if (error == 1006) {
                            LoginHelper.showAccountNotExistDialog(EmailResetPasswordFragment.this.getActivity(), emailEdit.getText());
                            return;
                        } else if (error == 1008) {
                            CloudLibManager.Companion.getManager().showUserForbiddenDialog(EmailResetPasswordFragment.this.getActivity(), true, null);
                            return;
                        } else if (error == 1012) {
                            LoginHelper.showEmailFormatErrorDialog(EmailResetPasswordFragment.this.getActivity());
                            return;
                        }
                    }
                    ToastUtils.show(TheApplication.getApplication(), R.string.sns_error_reset_failed);
                }
            }).attachTo(this);
        }
    }

    private void showResetSuccessDialog() {

        // The request can finish after the fragment has detached, in which case no dialog is
        // shown.
        if (getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sns_password_reset_ok);
        builder.setPositiveButton(R.string.sns_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside cancels the dialog, which also dismisses it, so the dismiss listener
        // below runs however the dialog is closed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the confirmation also leaves the reset screen through the activity's
                // back handling.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        dialog.show();
    }
}
