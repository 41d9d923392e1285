/*
 * Shows the save dialog for a video grid, where the user picks 720 or 1080 output quality, sets a
 * remind-me flag and then saves or closes. The host activity becomes the listener in onCreate if
 * it implements SaveDialogListener. The save and close clicks, and cancel, report to that listener
 * through onGridDialogClosed, and save also calls onSaveRequested. The quality choice goes through
 * VideoGridUtil, so it outlasts the dialog and is read back on refresh. Showing the dialog and
 * clicking save each send one event to three reporters.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import com.bravonex.app.R;
import com.bravonex.app.infoc.editor.VideoEditReport;
import com.bravonex.app.infoc.gridplus.grid_edit_android;
import com.bravonex.app.infoc.report.BiznyEditReport;
import com.bravonex.app.points.widget.VideoQualityStateButton;
import com.bravonex.app.videoedit.activity.VideoEditDismissListener;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.event.RxUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.cloudlib.sns.SnsUtils;

public class VideoGridSaveDialog extends DialogFragment implements View.OnClickListener {
    /**
     * An interface used to call listener when closing the save dialog
     */
    public interface SaveDialogListener {
        /**
         * Called only from the save button, and always with false, after onGridDialogClosed has
         * already been called.
         */
        void onSaveRequested(boolean saveToStore);
        /**
         * The first flag is true when closed by save and false when closed by the close button or
         * by cancel. The second flag is true only if save was clicked.
         */
        void onGridDialogClosed(boolean isNotifyListener, boolean isSaveRequested);
    }

    private ViewStub loadingStub;
    private View premiumPromoteView;
    private VideoQualityStateButton btn720p;
    private VideoQualityStateButton btn1080p;
    private View hdIndicator;
    private View hdDivider;
    private CheckBox remindMeCheckBox;

    private SaveDialogListener listener;
    /**
     * Starts true and is set false by the close button and by onCancel, so only the save path
     * passes true.
     */
    private boolean notifyOnClose = true;
    /**
     * Set true only by the save click, before the listener is told about the close.
     */
    private boolean saveRequested = false;
    /**
     * Starts false, so the checkbox opens unchecked. Each click flips it, and it is written to
     * preferences only when save is clicked.
     */
    private boolean remindMe = false;
    private int gridType = 0;
    private int gridMode = 0;
    private int gridCount = 0;
    private long snsTimestamp;
    private boolean premiumPromoted;
    private Context context;
    private Disposable disposable;

    /**
     * Only stores the values; puzzle_id is kept in gridType.
     */
    public void setGridParams(int mode, int count, int puzzle_id){
        gridMode = mode;
        gridCount = count;
        gridType = puzzle_id;
    }


    public void setPremiumPromoted(boolean premiumPromoted) {
        this.premiumPromoted = premiumPromoted;
    }


    public VideoGridSaveDialog() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is resolved once here from the activity; a host that does not implement
        // SaveDialogListener leaves it null and every callback is skipped.
        context = getActivity();
        if (context instanceof SaveDialogListener) {
            listener = (SaveDialogListener)context;
        }

        if(SnsUtils.isLoggedIn(context)){
            snsTimestamp = SnsUtils.getLoginTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.videogrid_save_dialog, container, false);
        // Views must exist before the display events are sent, since initViews also runs
        // refreshState against them.
        initViews(rootView);

        new grid_edit_android(grid_edit_android.getSource(),
                (byte) 31,
                -1, (byte) -1).report();

        new BiznyEditReport(BiznyEditReport.Companion.getPageId(PhotoGridActivity.portalA), BiznyEditReport.Companion.getSessionId(),
                BiznyEditReport.Act.SAVE_WINDOW_DISPLAY, -1).reportAsync();
        new VideoEditReport(VideoEditReport.companion.getPageId(PhotoGridActivity.portalA), VideoEditReport.companion.getSessionId(),
                VideoEditReport.Act.SAVE_WINDOW_DISPLAY, -1).reportAsync();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any subscription when the fragment is destroyed.
        disposeSubscription();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The activity hears every dismissal, whatever the cause, through this check.
        if (activity instanceof VideoEditDismissListener) {
            ((VideoEditDismissListener)activity).onVideoEditDismissed();
        }
    }

    private void initViews(View root) {
        loadingStub = root.findViewById(R.id.cloudlib_loading_stub);
        btn720p = root.findViewById(R.id.btn_720p);
        btn1080p = root.findViewById(R.id.btn_1080p);
        hdIndicator = root.findViewById(R.id.hd_indicator);
        hdDivider = root.findViewById(R.id.hd_divider);

        btn720p.setOnClickListener(this);
        btn1080p.setOnClickListener(this);
        // Puts 720p in state 2 first, so this stays the default if the stored value matches
        // neither quality.
        btn720p.setState(2);
        remindMeCheckBox = root.findViewById(R.id.video_hd_remind_me_check);
        remindMeCheckBox.setChecked(remindMe);
        remindMeCheckBox.setOnClickListener(this);

        root.findViewById(R.id.video_hd_save).setOnClickListener(this);
        root.findViewById(R.id.video_hd_close).setOnClickListener(this);
        // Runs after hdIndicator and hdDivider are looked up, because refreshState hides them.
        refreshState();
        premiumPromoteView = root.findViewById(R.id.video_hd_join_premium_promote);
        premiumPromoteView.setVisibility(View.GONE);
    }


    /**
     * The stored value picks which button gets state 2 and which gets state 3. For example, 1080
     * gives 720p state 3 and 1080p state 2. Any other value leaves both buttons as they are.
     */
    private void updateQualityButtons() {
        int duration = VideoGridUtil.loadDuration();
        if (duration == 720) {
            btn720p.setState(2);
            btn1080p.setState(3);
        } else if (duration == 1080) {
            btn720p.setState(3);
            btn1080p.setState(2);
        }
    }

    public void refreshState(){
        // Skips the work when the fragment is detached, not added, or its activity is finishing.
        if(isActivityUnavailable()){
            return;
        }
        if(SnsUtils.isLoggedIn(context)){
            snsTimestamp = SnsUtils.getLoginTime();
        }
        updateQualityButtons();
        hdIndicator.setVisibility(View.GONE);
        hdDivider.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.video_hd_remind_me_check:
                // The field, not the checkbox, holds the value, and the checkbox is set to match
                // it.
                remindMe = !remindMe;
                remindMeCheckBox.setChecked(remindMe);
                break;
            case R.id.video_hd_join_premium_promote:
                ((ParentActivity) getActivity()).showPremiumDialog((byte) 5, (byte) 99, "");
                GridPremiumPlanEvent.report((byte) 11,
                        (byte)5, "", (byte) 99);
                PremiumPlanEvent.send((byte) 11,
                        (byte)5, "", (byte) 99);
                VidoPremiumPlanEvent.report((byte) 11,
                        (byte)5, "", (byte)99);
                break;
            case R.id.btn_720p:
                btn720p.setState(2);
                // A 1080p button in state 1 keeps that state when 720p is chosen.
                if (btn1080p.getState() != 1) {
                    btn1080p.setState(3);
                }
                VideoGridUtil.saveDuration(720);
                break;
            case R.id.btn_1080p:
                // A click on 1080p in state 1 is ignored, and nothing is saved.
                if (btn1080p.getState() == 1) {
                    return;
                }
                btn720p.setState(3);
                btn1080p.setState(2);
                VideoGridUtil.saveDuration(1080);
                break;
            case R.id.video_hd_save:
                // The flag must be set before notifyAndDismiss, so that onGridDialogClosed
                // receives true for a save.
                saveRequested = true;
                notifyAndDismiss();
                if (listener != null) {
                    listener.onSaveRequested(false);
                }
                // Saved after the dialog is dismissed, using the remind-me field's current value.
                saveHdPreference(remindMe);
                new grid_edit_android(grid_edit_android.getSource(),
                        (byte) 32,
                        -1, (byte) -1).report();

                new BiznyEditReport(BiznyEditReport.Companion.getPageId(PhotoGridActivity.portalA), BiznyEditReport.Companion.getSessionId(),
                        BiznyEditReport.Act.SAVE_WINDOW_CLICK, -1).reportAsync();
                new VideoEditReport(VideoEditReport.companion.getPageId(PhotoGridActivity.portalA), VideoEditReport.companion.getSessionId(),
                        VideoEditReport.Act.SAVE_WINDOW_CLICK, -1).reportAsync();
                break;
            case R.id.video_hd_close:
                // The listener is given false for the first flag, and saveRequested is passed as
                // it stands.
                notifyOnClose = false;
                if (listener != null) {
                    listener.onGridDialogClosed(notifyOnClose, saveRequested);
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    private void saveHdPreference(boolean remindMe) {
        // The same flag goes to the video grid preference in video grid mode and to the general
        // save preference otherwise.
        if (ImageContainer.getInstance().isVideoGridMode()) {
            AppPreferences.getInstance().setSavePhotoPrefNotifVideogrid(remindMe);
        } else {
            AppPreferences.getInstance().setSavePhotoPrefNotif(remindMe);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or outside touch takes the same path as the close button, telling the
        // listener before the base cancel runs.
        notifyOnClose = false;
        if (listener != null) {
            listener.onGridDialogClosed(notifyOnClose, saveRequested);
        }
        super.onCancel(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Only dismiss while a fragment manager is attached
        if (getFragmentManager() != null) {
            // Calls the base dismissal only while a fragment manager is attached; otherwise the
            // call does nothing.
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * The listener is told before the dismissal starts.
     */
    private void notifyAndDismiss() {
        if (listener != null) {
            listener.onGridDialogClosed(notifyOnClose, saveRequested);
        }
        dismissAllowingStateLoss();
    }

    private void disposeSubscription() {
        if (disposable != null) {
            RxUtils.unsubscribe(disposable);
            disposable.dispose();
            // Cleared so that a second call does nothing.
            disposable = null;
        }
    }
    protected boolean isActivityUnavailable() {
        // A null activity is checked first, so the isFinishing call never runs on null.
        return getActivity() == null || getActivity().isFinishing() || !isAdded();
    }
}
