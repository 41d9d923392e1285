/*
 * Presents the save-options dialog: resolution and format choosers, a save-path picker and an
 * optional native ad slot, with analytics sent when it opens and when save is tapped. The host
 * calls setSaveState before the views are built, because initViews passes those flags into the
 * resolution SaveOptionPopup. The back key, taps outside the frame, onCancel and the save button
 * each call PhotoGridActivity.notifySaveDialogClosed with isActive and hasChanges. The cancel
 * paths clear isActive, while save clears hasChanges. Path picking runs in PathSelector, started
 * from the host activity.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bravonex.ad.loader.AdLoaderRegistry;
import com.bravonex.ad.loader.PreloadNativeAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.infoc.gridplus.GridPlusStats;
import com.bravonex.app.infoc.gridplus.grid_edit_android;
import com.bravonex.app.infoc.report.SavePopupReport;
import com.bravonex.app.infoc.report.BiznyEditReport;
import com.bravonex.app.infoc.editor.VideoEditReport;
import com.bravonex.app.release.editpage.SaveDialogAdmobAdView;
import com.bravonex.baselib.common.DebugFlags;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.release.AdUnitHelper;

public class NewPhotoSaveDialog extends DialogFragment implements View.OnClickListener {

    private Activity activity;
    private PreloadNativeAdLoader rewardAd;
    /**
     * Set only when no ad is shown, and sent with the GridPlusStats report. It is 24 when
     * ProStatus is not active, 1 when the loader is not ready, and otherwise 0.
     */
    private byte adFailReason;

    private String defaultPath;
    private TextView pathTextView;
    private SaveDialogAdmobAdView adView;

    private TextView dpTextView;

    private SaveOptionPopup resolutionOption;
    private SaveOptionPopup formatOption;

    /**
     * initialHasChanges keeps the value given to setSaveState for building the popup. hasChanges
     * is the value reported on close, and the save button clears it.
     */
    private boolean initialHasChanges = false;
    /**
     * Passed to notifySaveDialogClosed. The cancel paths set it to false; save leaves it
     * unchanged.
     */
    private boolean isActive = true;
    private boolean hasChanges = false;
    /**
     * Set by setSavePath. It decides the MODIFIED or NO_MODIFIED path value and the third
     * GridPlusStats byte in reportSaveClick.
     */
    private boolean pathModified = false;
    private boolean keepResolution = false;

    private boolean isLargeScreen = false;
    private int screenWidth;

    /**
     * Must be called before the view is created, because initViews reads these fields once when it
     * builds the resolution popup. After that, a call only changes what hasChanges reports on
     * close.
     */
    public void setSaveState(boolean modified, boolean keepResolution) {
        this.initialHasChanges = modified;
        this.hasChanges = modified;
        this.keepResolution = keepResolution;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenWidth is captured here so initViews can decide isLargeScreen and pass the width to
        // the resolution popup.
        activity = getActivity();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // loadAd runs before initViews because initViews calls rewardAd.isReady() and needs the
        // loader already assigned.
        View v = inflater.inflate(R.layout.new_savedialog_main, container, false);

        //advertise
        loadAd();

        //init views
        initViews(v);

        //report
        new grid_edit_android(grid_edit_android.sessionId(), (byte) 31, -1, (byte) -1).report();

        new BiznyEditReport(BiznyEditReport.Companion.getPageId(PhotoGridActivity.portalA),
                BiznyEditReport.Companion.getSessionId(),
                BiznyEditReport.Act.SAVE_WINDOW_DISPLAY, -1).reportAsync();
        new VideoEditReport(
                VideoEditReport.companion.getPageId(PhotoGridActivity.portalA),
                VideoEditReport.companion.getSessionId(),
                VideoEditReport.Act.SAVE_WINDOW_DISPLAY, -1).reportAsync();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, because DialogFragment builds the dialog
        // with the theme set here.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    private void loadAd() {
        // Only fetches the already-registered loader for the save-dialog placement. That loader
        // must be a PreloadNativeAdLoader for the cast to succeed.
        rewardAd = (PreloadNativeAdLoader) AdLoaderRegistry.INSTANCE.getAdLoader(
                SaveDialogAdmobAdView.PLACEMENT);
    }

    private void initViews(View v) {
        // The back key is consumed and handled as a cancel; other keys return false and keep the
        // dialog's default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAsCancel();
                    return true;
                }
                return false;
            }
        });
        // Taps on the root view cancel. Setting a listener on the frame makes it clickable, so
        // taps inside it are consumed there and never reach the root.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAsCancel();
            }
        });
        v.findViewById(R.id.dialog_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not to close dialog
            }
        });

        // Counts as large on a tablet or at 1080 px width or more; e.g. a 720 px-wide phone is not
        // large.
        isLargeScreen = DeviceUtils.isTablet(activity) || screenWidth >= 1080;

        dpTextView = (TextView) v.findViewById(R.id.savedialog_dp);
        TextView formatTextView = (TextView) v.findViewById(R.id.savedialog_jpg);

        View resolutionContainer = v.findViewById(R.id.save_resolution_container);
        View formatContainer = v.findViewById(R.id.save_format_container);

        // Both containers route to onClick, which opens the matching SaveOptionPopup. The
        // resolution popup gets the save state and screen data; the format popup gets only its
        // text view.
        resolutionContainer.setOnClickListener(this);
        formatContainer.setOnClickListener(this);

        // resolution
        resolutionOption = new SaveOptionPopup(activity, dpTextView, false,
                initialHasChanges, keepResolution, screenWidth, isLargeScreen);
        // format
        formatOption = new SaveOptionPopup(activity, formatTextView, true);

        // default path
        defaultPath = PathUtils.getDefaultSavePath(activity);

        pathTextView = (TextView) v.findViewById(R.id.savedialog_savepath);
        pathTextView.setText(defaultPath);

        ((LinearLayout) v.findViewById(R.id.savedialog_pathlayout)).setOnClickListener(this);

        v.findViewById(R.id.save_btn).setOnClickListener(this);

        // An ad is shown only when ProStatus is active, the preloaded ad is ready and the user is
        // not premium. Both branches send the same popup-shown reports; they differ in the
        // GridPlusStats fields, the ad frame's visibility and the frame background.
        if (ProStatus.isProActive() && rewardAd.isReady() && !IabUtils.isPremiumUser()) {
            new GridPlusStats((byte) 1, (byte) 0, (byte) 0).reportAsync();
            new SavePopupReport(PhotoGridActivity.portalA, SavePopupReport.SaveAct.SHOW_DIALOG, SavePopupReport.SavePath.NONE, SavePopupReport.ReportSource.current(), SavePopupReport.SlideshowQuality.NONE).reportAsync();
            new com.bravonex.app.infoc.editor.SavePopupReport(PhotoGridActivity.portalB, com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.SHOW_DIALOG, com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE, com.bravonex.app.infoc.editor.SavePopupReport.StatsSource.current(), com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE).reportAsync();
            adView = new SaveDialogAdmobAdView(getContext());
            FrameLayout adFrame = (FrameLayout) v.findViewById(R.id.dialog_ad_view);
            adFrame.addView(adView);
            adFrame.setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_frame).setBackgroundResource(R.drawable.dialog_upper_rounded_6dp_bg);
            // In debug builds, a toast shows the last segment of the ad view's mediation class
            // name.
            if (DebugFlags.isDebug()) {
                String loaderName = AdUnitHelper.extractLastSegment(adView.getMediationClassName());
                Toast.makeText(getContext(),
                        "ad loaded by " + loaderName, Toast.LENGTH_LONG).show();
            }
        } else {
            // The reason stays 0 when both checks pass, which happens only when the ad was skipped
            // for a premium user. For example, pro active with the loader not ready gives 1.
            adFailReason = 0;
            if (!ProStatus.isProActive()) {
                adFailReason = 24;
            } else if (!rewardAd.isReady()) {
                adFailReason = 1;
            }
            new GridPlusStats((byte) 2, adFailReason, (byte) 0).reportAsync();
            new SavePopupReport(PhotoGridActivity.portalA, SavePopupReport.SaveAct.SHOW_DIALOG, SavePopupReport.SavePath.NONE, SavePopupReport.ReportSource.current(), SavePopupReport.SlideshowQuality.NONE).reportAsync();
            new com.bravonex.app.infoc.editor.SavePopupReport(PhotoGridActivity.portalB, com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.SHOW_DIALOG, com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NONE, com.bravonex.app.infoc.editor.SavePopupReport.StatsSource.current(), com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE).reportAsync();
            v.findViewById(R.id.dialog_ad_view).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_frame).setBackgroundResource(R.drawable.rect_white_r6);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_resolution_container:
                if (resolutionOption != null) {
                    resolutionOption.show();
                }
                break;
            case R.id.save_format_container:
                if (formatOption != null) {
                    formatOption.show();
                }
                break;
            case R.id.savedialog_pathlayout:
                if (null == activity) {
                    break;
                }

                // Path picking requires mounted external storage; otherwise a warning toast is
                // shown and nothing starts. The picker is launched through the host activity with
                // request code 52225, so the activity receives its result, not this fragment.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(activity, PathSelector.class);
                    intent.putExtra("isFromDialogFragment", true);
                    if (getActivity() != null) {
                        getActivity().startActivityForResult(intent, 52225);
                    }
                } else {
                    Toast.makeText(activity, R.string.sd_card_unmounted_warning, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.save_btn:
                // hasChanges is cleared before dismissAsSave so the close notification reports no
                // pending changes; isActive keeps its current value.
                hasChanges = false;

                dismissAsSave();
                ((PhotoGridActivity) activity).setSaving(false);

                // These reports are sent after the dismissal and use pathModified as last set by
                // setSavePath.
                reportSaveClick();
                new grid_edit_android(grid_edit_android.sessionId(), (byte) 32, -1, (byte) -1).report();
                new BiznyEditReport(BiznyEditReport.Companion.getPageId(PhotoGridActivity.portalA),
                        BiznyEditReport.Companion.getSessionId(),
                        BiznyEditReport.Act.SAVE_WINDOW_CLICK, -1).reportAsync();
                new VideoEditReport(
                        VideoEditReport.companion.getPageId(PhotoGridActivity.portalA),
                        VideoEditReport.companion.getSessionId(),
                        VideoEditReport.Act.SAVE_WINDOW_CLICK, -1).reportAsync();
                break;
        }
    }

    // Shows the given save path and records whether it differs from the default one
    protected void setSavePath(String path) {
        if (pathTextView != null) {
            pathTextView.setText(path);
        }
        // A null or empty path still updates the text but leaves pathModified unchanged. For
        // example, the default path sets it to false, and any other non-empty path sets it to
        // true.
        if (!TextUtils.isEmpty(path)) {
            pathModified = !path.equals(defaultPath);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog itself is cancelled, and notifies the activity with isActive false
        // before delegating to the superclass.
        isActive = false;
        ((PhotoGridActivity) activity).notifySaveDialogClosed(isActive, hasChanges);

        super.onCancel(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips dismissal when the fragment has no FragmentManager, as happens when it is not
        // attached.
        if (null == getFragmentManager()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * Shared by the back key and outside taps. It notifies with isActive false and the current
     * hasChanges, releases the ad view if one was added, then dismisses.
     */
    private void dismissAsCancel() {
        isActive = false;
        ((PhotoGridActivity) activity).notifySaveDialogClosed(isActive, hasChanges);
        if (adView != null) {
            adView.release();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Unlike dismissAsCancel, this leaves isActive untouched. The activity therefore receives the
     * save case as active, with hasChanges already cleared by onClick.
     */
    private void dismissAsSave() {
        ((PhotoGridActivity) activity).notifySaveDialogClosed(isActive, hasChanges);
        if (adView != null) {
            adView.release();
        }
        dismissAllowingStateLoss();
    }

    private void reportSaveClick() {
        // The third byte is 1 for a modified path and 2 otherwise. Both SavePopupReport classes
        // receive the same action and path state.
        new GridPlusStats((byte) 3, (byte) 0, (byte) (pathModified ? 1 : 2)).reportAsync();
        new SavePopupReport(PhotoGridActivity.portalA,
                SavePopupReport.SaveAct.CLICK_SAVE_BUTTON,
                pathModified ? SavePopupReport.SavePath.MODIFIED : SavePopupReport.SavePath.NO_MODIFIED,
                SavePopupReport.ReportSource.current(),
                SavePopupReport.SlideshowQuality.NONE).reportAsync();
        new com.bravonex.app.infoc.editor.SavePopupReport(PhotoGridActivity.portalB,
                com.bravonex.app.infoc.editor.SavePopupReport.PopupAction.CLICK_SAVE_BUTTON,
                pathModified ? com.bravonex.app.infoc.editor.SavePopupReport.SavePath.MODIFIED : com.bravonex.app.infoc.editor.SavePopupReport.SavePath.NO_MODIFIED,
                com.bravonex.app.infoc.editor.SavePopupReport.StatsSource.current(),
                com.bravonex.app.infoc.editor.SavePopupReport.SlideshowQuality.NONE).reportAsync();
    }

}
