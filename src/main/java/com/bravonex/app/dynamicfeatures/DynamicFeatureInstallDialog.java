/*
 * Lets the user download an on-demand module with the Play Core split install API and shows its
 * progress in the same dialog. Only the module "Card3D" has texts; any other name closes the
 * dialog once its views are set up. A confirm tap, or autoInstall on first display, calls
 * requestInstall, whose success stores the session id that installStateListener follows while the
 * dialog is resumed. The InstallCallback hears onInstalled when the module is installed and
 * onCancelled whenever the dialog is cancelled or closed through closeDialog; taps, states and
 * errors go to PageStatusEvent.
 */
package com.bravonex.app.dynamicfeatures;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.bravonex.app.R;
import com.bravonex.app.infoc.gridplus.PageStatusEvent;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.util.DialogUtils;

import java.util.List;

public class DynamicFeatureInstallDialog extends DialogFragment {

    /**
     * Module to install; "Card3D" is the only name given texts, an install request at start-up,
     * and the module byte 1 in reports.
     */
    private String moduleName;
    private boolean autoInstall;
    /**
     * Notified of install or cancel; may be null, and every call site checks for that.
     */
    private InstallCallback callback;

    /** The dialog for one module; with autoInstall the download starts without the confirm tap. */
    public static DynamicFeatureInstallDialog newInstance(String moduleName, boolean autoInstall, InstallCallback callback) {
        DynamicFeatureInstallDialog dialog = new DynamicFeatureInstallDialog();
        dialog.moduleName = moduleName;
        dialog.autoInstall = autoInstall;
        dialog.callback = callback;
        return dialog;
    }

    private SplitInstallManager installManager;
    /**
     * Session of the request this dialog started; 0 until startInstall succeeds. The listener
     * ignores updates for any other session, and the cancel button only cancels when it is
     * non-zero.
     */
    private int sessionId = 0;

    private ConstraintLayout descriptionLayout;
    private ConstraintLayout downloadingLayout;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Pending and downloading updates can arrive many times for one session, so these flags keep
     * each of those states from being reported more than once.
     */
    boolean pendingReported = false;
    boolean downloadingReported = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moduleName, autoInstall and callback live only in fields, so the instance is kept across
        // a configuration change instead of being rebuilt without them.
        setRetainInstance(true);
        // Created from the application context so the manager does not hold on to an activity that
        // a configuration change destroys.
        installManager = SplitInstallManagerFactory.create(TheApplication.getAppContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the DialogFragment puts the returned view into its dialog.
        View view = inflater.inflate(R.layout.dialog_dynamic_feature_install, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // With autoInstall the download starts right away instead of waiting for the confirm
        // button. A view rebuilt after a configuration change does not start it again.
        if (autoInstall && "Card3D".equals(moduleName) && savedInstanceState == null) {
            requestInstall();
        }
        // Reports action 1 every time the view is built, including rebuilds after a configuration
        // change.
        logClick((byte) 1);
        AppLogger.log("[DF]Dialog displayed : " + moduleName);
    }

    SplitInstallStateUpdatedListener installStateListener = new SplitInstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(SplitInstallSessionState state) {
            // Only updates for the session in sessionId are handled, and statuses outside 0 to 9
            // fall through. Each case reports state byte status + 1, and every case but 8 shows
            // the progress panel with a status text.
            if (state.sessionId() == sessionId) {
                // Split install session status codes
                switch (state.status()) {
                    case 0: {
                        updateProgress(state, "UNKNOWN...");
                        logState((byte) 1);
                        break;
                    }
                    case 1: {
                        // Strings come from the application context, so they resolve even when the
                        // fragment is no longer attached.
                        updateProgress(state, TheApplication.getAppContext().getString(R.string.dynamic_feature_progressing_pending));

                        if (!pendingReported) {
                            pendingReported = true;
                            logState((byte) 2);
                        }
                        break;
                    }
                    case 2: {
                        updateProgress(state, TheApplication.getAppContext().getString(R.string.dynamic_feature_progressing_downloading));

                        if (!downloadingReported) {
                            downloadingReported = true;
                            logState((byte) 3);
                        }
                        break;
                    }
                    case 3: {
                        updateProgress(state, TheApplication.getAppContext().getString(R.string.dynamic_feature_progressing_downloaded));
                        logState((byte) 4);
                        break;
                    }
                    case 4: {
                        updateProgress(state, TheApplication.getAppContext().getString(R.string.dynamic_feature_progressing_installing));
                        logState((byte) 5);
                        break;
                    }
                    case 5: {
                        updateProgress(state, TheApplication.getAppContext().getString(R.string.dynamic_feature_progressing_installed));
                        logState((byte) 6);

                        if (callback != null) {
                            callback.onInstalled();
                        }
                        // Closed without onCancel, so an install is not also reported as cancelled.
                        dismissAllowingStateLoss();
                        break;
                    }
                    case 6: {
                        // Failure and cancel only change the status text; the dialog stays open on
                        // the progress panel with its cancel button.
                        updateProgress(state, "FAILED...");
                        logState((byte) 7);
                        break;
                    }
                    case 7: {
                        updateProgress(state, "CANCELED...");
                        logState((byte) 8);
                        break;
                    }
                    case 8: {
                        logState((byte) 9);
                        // The confirmation's result is delivered to the host activity under this
                        // request code: 38112 for "Card3D", 38111 otherwise.
                        int reqCode = "Card3D".equals(moduleName) ? 38112 : 38111;

                        try {
                            // Ask the user to confirm the download.
                            installManager.startConfirmationDialogForResult(state, getActivity(), reqCode);
                            // Once the confirmation screen is launched this dialog closes through
                            // closeDialog(false), so the callback hears onCancelled and no tap is
                            // reported; any later progress of the session is no longer shown here.
                            closeDialog(false);
                        } catch (IntentSender.SendIntentException e) {
                            AppLogger.logException(e);
                        }
                        break;
                    }
                    case 9: {
                        updateProgress(state, "CANCELING...");
                        logState((byte) 10);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered and removed in step with onResume and onPause, so updates sent while the
        // dialog is paused are not received and the bar only catches up on the next update.
        installManager.registerListener(installStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        installManager.unregisterListener(installStateListener);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs for a user cancel of the dialog and also for every closeDialog call, which invokes
        // this method directly.
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private void initViews(View view) {
        // The transparent background and the outside-touch setting are applied only when the
        // dialog has a window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().setCanceledOnTouchOutside(false);
        }

        descriptionLayout = view.findViewById(R.id.feature_description_root);
        downloadingLayout = view.findViewById(R.id.feature_downloading_root);

        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        Button confirmBtn = view.findViewById(R.id.btn_cta);
        Button laterBtn = view.findViewById(R.id.btn_later);

        statusText = view.findViewById(R.id.tvDownloadStatus);
        progressBar = view.findViewById(R.id.downloadProgress);
        Button cancelBtn = view.findViewById(R.id.btnCancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored session there is nothing to cancel, and the dialog simply closes.
                if (sessionId != 0) {
                    installManager.cancelInstall(sessionId);
                }

                // The cancel button reports action 4, the same byte that showNetworkErrorDialog
                // reports.
                logClick((byte) 4);
                closeDialog(false);
                AppLogger.log("[DF]Click cancel when downloading, session : " + sessionId);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick((byte) 2);

                requestInstall();
                AppLogger.log("[DF]Click install");
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later, close and back all go through closeDialog(true), so each reports the same
                // close-tap action 3.
                closeDialog(true);
                AppLogger.log("[DF]Click later");
            }
        });

        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(true);
                AppLogger.log("[DF]Click close");
            }
        });

        // The listener returns true for every key, so all key events are consumed here; back
        // closes the dialog through closeDialog(true) instead of the default cancel.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeDialog(true);
                    AppLogger.log("[DF]Click back key");
                }
                return true;
            }
        });

        String title = "";
        String content = "";
        String cta = "";
        String later = "";

        // Only "Card3D" fills the texts; any other module closes the dialog right away through
        // closeDialog(false), which reports onCancelled, and the views then get empty strings.
        if ("Card3D".equals(moduleName)) {
            title = getString(R.string.function_name_3dcard);
            content = getString(R.string.dynamic_feature_tips, "2.5");
            cta = getString(R.string.dynamic_feature_confirm_btn);
            later = getString(R.string.dynamic_feature_cancel_btn);
        } else {
            closeDialog(false);
        }

        titleView.setText(title);
        contentView.setText(content);
        confirmBtn.setText(cta);
        laterBtn.setText(later);
    }

    /**
     * Starts an install session for moduleName. Success only stores the session id, leaving
     * progress to installStateListener; failure is sorted by SplitInstallException error code,
     * reporting an action byte and logging a labelled exception. Only the network error, the
     * active-sessions limit and non-split-install failures show a follow-up dialog; every other
     * code just logs and leaves this dialog as it is.
     */
    private void requestInstall() {
        SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(moduleName).build();
        installManager.startInstall(request)
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer sID) {
                        // Stored here so installStateListener can match updates, and so the cancel
                        // button can cancel this session.
                        sessionId = sID;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof SplitInstallException) {
                            int reqCode = ((SplitInstallException) e).getErrorCode();
                            // Each code reports its own action byte, from 50 for -1 up to 62 for
                            // -13, 63 for -100 and 64 for 0; the logged exception text names the
                            // code.
                            switch (reqCode) {
                                case -100: {
                                    logClick((byte) 63);
                                    AppLogger.logException(new RuntimeException("[DF]INTERNAL_ERROR"));
                                    break;
                                }
                                case -13: {
                                    logClick((byte) 62);
                                    AppLogger.logException(new RuntimeException("[DF]SPLITCOMPAT_COPY_ERROR"));
                                    break;
                                }
                                case -12: {
                                    logClick((byte) 61);
                                    AppLogger.logException(new RuntimeException("[DF]SPLITCOMPAT_EMULATION_ERROR"));
                                    break;
                                }
                                case -11: {
                                    logClick((byte) 60);
                                    AppLogger.logException(new RuntimeException("[DF]SPLITCOMPAT_VERIFICATION_ERROR"));
                                    break;
                                }
                                case -10: {
                                    logClick((byte) 59);
                                    AppLogger.logException(new RuntimeException("[DF]INSUFFICIENT_STORAGE"));
                                    break;
                                }
                                case -9: {
                                    logClick((byte) 58);
                                    AppLogger.logException(new RuntimeException("[DF]SERVICE_DIED"));
                                    break;
                                }
                                case -8: {
                                    logClick((byte) 57);
                                    AppLogger.logException(new RuntimeException("[DF]INCOMPATIBLE_WITH_EXISTING_SESSION"));
                                    break;
                                }
                                case -7: {
                                    logClick((byte) 56);
                                    AppLogger.logException(new RuntimeException("[DF]ACCESS_DENIED"));
                                    break;
                                }
                                case -6: {
                                    logClick((byte) 55);
                                    showNetworkErrorDialog();
                                    AppLogger.logException(new RuntimeException("[DF]NETWORK_ERROR"));
                                    break;
                                }
                                case -5: {
                                    logClick((byte) 54);
                                    AppLogger.logException(new RuntimeException("[DF]API_NOT_AVAILABLE"));
                                    break;
                                }
                                case -4: {
                                    logClick((byte) 53);
                                    AppLogger.logException(new RuntimeException("[DF]SESSION_NOT_FOUND"));
                                    break;
                                }
                                case -3: {
                                    logClick((byte) 52);
                                    AppLogger.logException(new RuntimeException("[DF]INVALID_REQUEST"));
                                    break;
                                }
                                case -2: {
                                    logClick((byte) 51);
                                    AppLogger.logException(new RuntimeException("[DF]MODULE_UNAVAILABLE"));
                                    break;
                                }
                                case -1: {
                                    logClick((byte) 50);
                                    // cancelActiveSessions returns at once and cancels in the
                                    // background, so the retry dialog appears before that
                                    // cancellation has finished.
                                    cancelActiveSessions();
                                    showLimitExceedDialog();
                                    AppLogger.logException(new RuntimeException("[DF]ACTIVE_SESSIONS_LIMIT_EXCEEDED"));
                                    break;
                                }
                                case 0: {
                                    logClick((byte) 64);
                                    AppLogger.logException(new RuntimeException("[DF]NO_ERROR"));
                                    break;
                                }
                            }
                        } else {
                            // Any failure that is not a SplitInstallException gets the same
                            // handling as the session limit: downloading sessions are cancelled
                            // and a retry dialog is shown.
                            AppLogger.log("[DF]Has some strange error!!");
                            cancelActiveSessions();
                            showGeneralErrorDialog();
                            AppLogger.logException(new RuntimeException("[DF]General error : " + e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Common close path: click true adds the close-tap report (action 3), then onCancel is called
     * directly so the callback hears onCancelled, since dismissAllowingStateLoss alone does not
     * run onCancel.
     */
    private void closeDialog(boolean click) {
        if (click) {
            logClick((byte) 3);
        }

        onCancel(getDialog());
        dismissAllowingStateLoss();
    }

    /**
     * Switches to the progress panel and sets the bar from the byte counts; the float cast avoids
     * integer division, so 1,500,000 of 6,000,000 bytes gives 25. The installed status forces 100,
     * and a total of zero or less gives 0 instead of dividing by it.
     */
    private void updateProgress(SplitInstallSessionState state, String status) {
        descriptionLayout.setVisibility(View.GONE);
        downloadingLayout.setVisibility(View.VISIBLE);

        statusText.setText(status);

        if (state.status() == 5) {
            progressBar.setProgress(100);
        } else if (state.totalBytesToDownload() > 0) {
            float percent = (float) state.bytesDownloaded() / state.totalBytesToDownload() * 100f;
            progressBar.setProgress((int) percent);
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * Reports a tap or action with module byte 1 for "Card3D" and 0 for any other module.
     */
    private void logClick(byte action) {
        byte module = 0;
        if ("Card3D".equals(moduleName)) {
            module = 1;
        }
        PageStatusEvent.reportAction(module, action);
    }

    /**
     * Same module byte as logClick, for session states instead of actions.
     */
    private void logState(byte state) {
        byte module = 0;
        if ("Card3D".equals(moduleName)) {
            module = 1;
        }

        PageStatusEvent.reportState(module, state);
    }

    /**
     * Runs only while an activity is attached and not finishing. This dialog closes first,
     * reporting onCancelled, then the network error dialog offers Wi-Fi settings or cancel.
     */
    private void showNetworkErrorDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AppLogger.log("[DF]showNetworkErrorDialog");

            closeDialog(false);
            logClick((byte) 4);
            DialogUtils.showNetworkErrorDialog(getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLogger.log("[DF]Network error click setting");
                            logClick((byte) 5);

                            dialog.dismiss();
                            // The settings screen is started from the application context, which
                            // is not an activity, so FLAG_ACTIVITY_NEW_TASK is required; a failure
                            // to start it is only logged.
                            final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                TheApplication.getAppContext().startActivity(intent);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLogger.log("[DF]Network error click cancel");
                            logClick((byte) 6);
                            dialog.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Offers a retry while this dialog stays open; retry calls requestInstall again and cancel
     * closes this dialog. Action 7 is reported after the dialog is shown.
     */
    private void showLimitExceedDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AppLogger.log("[DF]showLimitExceedDialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.df_error_dialog_title);
            builder.setMessage(R.string.df_error_dialog_subtitle)
                    .setPositiveButton(R.string.df_error_dialog_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logClick((byte) 8);
                            dialog.dismiss();
                            // Retry sends a new install request; on success its id replaces
                            // sessionId.
                            requestInstall();
                            AppLogger.log("[DF]Limit exceed click retry");
                        }
                    })
                    .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            closeDialog(false);
                            logClick((byte) 9);
                            dialog.dismiss();
                            AppLogger.log("[DF]Limit exceed click cancel");
                        }
                    });

            builder.create().show();
            logClick((byte) 7);
        }
    }

    /**
     * Same title, message and buttons as the limit dialog, with retry and cancel reported as 11
     * and 12 and display as 10.
     */
    private void showGeneralErrorDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AppLogger.log("[DF]showGeneralErrorDialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.df_error_dialog_title);
            builder.setMessage(R.string.df_error_dialog_subtitle)
                    .setPositiveButton(R.string.df_error_dialog_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logClick((byte) 11);
                            dialog.dismiss();
                            requestInstall();
                            AppLogger.log("[DF]General error click retry");
                        }
                    })
                    .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            closeDialog(false);
                            logClick((byte) 12);
                            dialog.dismiss();
                            AppLogger.log("[DF]General error click cancel");
                        }
                    });

            builder.create().show();
            logClick((byte) 10);
        }
    }

    /**
     * Asks for all current sessions and, once the task completes, cancels those in the downloading
     * status; the call returns before any of that runs.
     */
    private void cancelActiveSessions() {
        installManager.getSessionStates().addOnCompleteListener(new OnCompleteListener<List<SplitInstallSessionState>>() {
            @Override
            public void onComplete(@NonNull Task<List<SplitInstallSessionState>> task) {
                List<SplitInstallSessionState> list;
                try {
                    // getResult throws when the task failed; that exception is caught and logged,
                    // and the loop never runs.
                    list = task.getResult();
                    for (SplitInstallSessionState state : list) {
                        // Cancel sessions that are still downloading
                        if (state.status() == 2) {
                            installManager.cancelInstall(state.sessionId());
                            AppLogger.log("[DF]Cancel install : " + state.sessionId());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * onInstalled comes only from the installed status; onCancelled comes from onCancel, so it
     * also follows every closeDialog call, including the one after a confirmation screen is
     * launched.
     */
    public interface InstallCallback {
        void onInstalled();
        void onCancelled();
    }
}
