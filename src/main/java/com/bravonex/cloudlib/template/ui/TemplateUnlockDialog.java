/*
 * Gates a cloud template behind a rewarded ad or a premium purchase, then lets the user go on to
 * photo picking. The stage field decides what the main button does: stages 10 and 30 show a
 * rewarded ad while the template is still locked, and stage 20 sends a pick-photos request.
 * Requests go to the loader handler as Messages with what 8977 and a TemplateLoadRequest;
 * enablePickPhotos and resetToGetNow move the stage and the button state from outside. A
 * PremiumChangedEvent from the event bus marks the template unlocked and clicks the button itself.
 * The setters should run before the view is created, because onCreateView reads templateInfo and
 * stage.
 */
package com.bravonex.cloudlib.template.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.bravonex.ad.callback.AdStateCallback;
import com.bravonex.ad.data.AdmobRewardedDataHandle;
import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.store.event.PremiumChangedEvent;
import com.bravonex.baselib.analytics.event.MaterialStatsEvent;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.Metrics;
import com.bravonex.baselib.analytics.report.TemplateReportUtils;
import com.bravonex.baselib.analytics.vido.VidoMaterialEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.glide.GlideTransform;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.event.RxUtils;
import com.bravonex.baselib.ui.PhotoGridDialogFragment;
import com.bravonex.baselib.ui.util.ViewUtils;
import com.bravonex.cloudlib.CloudEditConfig;
import com.bravonex.cloudlib.R;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.template.TemplateInfo;
import com.bravonex.cloudlib.template.TemplateManager;
import com.bravonex.cloudlib.template.loader.TemplateLoadRequest;
import com.bravonex.cloudlib.template.loader.TemplateLoader;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class TemplateUnlockDialog
    extends PhotoGridDialogFragment
    implements View.OnClickListener {

    /**
     * show uses this class to reach DialogFragment's private fields by reflection.
     */
    private static final Class fragmentClass = DialogFragment.class;
    private View unlockButton;
    private View premiumLink;
    private TextView unlockButtonText;
    private TextView titleView;
    private ProgressBar progressBar;
    private TemplateLoader handler;
    private TemplateInfo templateInfo;
    /**
     * Passed to every analytics report on a button click and to the ad callback.
     */
    private byte unlockSource;
    /**
     * 10 is the get-now state that needs an ad. 20 is the pick-photos state. 30 shows pick-photos
     * labels but still behaves like 10 on click, and in enablePickPhotos it sends the pick request
     * at once.
     */
    private int stage = 10;
    /**
     * Any non-zero value stops markUnlocked from sending the request with code 178 to the loader.
     */
    private int messageFlag = 0;
    /**
     * Event-bus subscription, held from onAttach until onDetach.
     */
    private Disposable disposable;

    /**
     * Hands out preloaded rewarded ads and is asked to load the next one after each show; it is
     * cleared in onDestroy.
     */
    private RewardedAdmobAdLoader adHelper;

    /**
     * Handler and ad helper are stored straight into fields rather than an arguments Bundle.
     */
    public static TemplateUnlockDialog newInstance(TemplateLoader handler, RewardedAdmobAdLoader helper) {
        TemplateUnlockDialog f = new TemplateUnlockDialog();
        f.handler = handler;
        f.adHelper = helper;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the close button dismisses the dialog; touches outside it do nothing.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.cloudlib_template_unlock, null);
        view.findViewById(R.id.unlock_close).setOnClickListener(this);
        ImageView imageView = view.findViewById(R.id.unlock_image);
        // The thumbnail is sized and loaded only when setTemplateInfo ran before the view was
        // created.
        if (templateInfo!=null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // Scales the thumb width by density / 1.5, so on a 3.0-density screen a 150-wide thumb
            // becomes round(150 * 2.0) = 300 px, with the height set equal to make it square.
            density /= 1.5f;
            layoutParams.width = Math.round(templateInfo.getThumbWidth() * density);
            layoutParams.height = layoutParams.width;
            // With the application context, the load is bound to the app lifecycle and not to this
            // fragment.
            Glide.with(TheApplication.getAppContext())
                .load(templateInfo.getThumbUrl())
                .apply(GlideTransform.getRequestOptions())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageView);
        }
        unlockButton = view.findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.unlock_progressbar);
        unlockButtonText = view.findViewById(R.id.unlock_btn_text);
        titleView = view.findViewById(R.id.unlock_title);
        premiumLink = (View) view.findViewById(R.id.bepremiumlink);
        // Labels come from stage, so the initial stage must already be set here.
        updateLabels();
        return view;
    }

    private void updateLabels() {
        // Only stage 10 offers the premium link; any other stage apart from 20 and 30 keeps the
        // texts from the layout.
        if (stage == 10) {
            unlockButtonText.setText(getString(R.string.cloud_get_now));
            titleView.setText(getString(R.string.cloud_watch_video));
            // show premium message
            showPremiumLink();


        } else if (stage == 20 || stage == 30) {
            unlockButtonText.setText(getString(R.string.cloud_pick_photos));
            titleView.setText(getString(R.string.cloud_got_template));
        }
    }

    private void showPremiumLink() {
        // Premium users get neither the link nor the impression reports.
        if (IabUtils.isPremiumUser()) {
            return;
        }
        premiumLink.setVisibility(View.VISIBLE);
        // Moves the link up by 7 dp.
        ViewUtils.offset(premiumLink, 0, DensityUtils.dpToPx(getActivity(), -7.0F));
        premiumLink.setOnClickListener(this);
        // Reports the link impression (action 1) to three analytics sinks; the object is the
        // template's numeric id as a string, or empty without a template.
        String objName = templateInfo == null ? "" : String.valueOf(templateInfo.getNumericId());
        GridPremiumPlanEvent.report((byte) 1, (byte) 1, objName, (byte) 2);

        PremiumPlanEvent.send((byte) 1, (byte) 1, objName, (byte) 2);
        String reportObject = templateInfo == null ? "" : String.valueOf(templateInfo.getNumericId());
        VidoPremiumPlanEvent.report((byte) 1, (byte) 1, reportObject, (byte) 2);
    }

    public void showPremiumDialog() {
        // Needs CloudLibManager.last and a live activity. The same three reports follow with
        // action 11 for the click.
        CloudEditConfig cloudEditConfig = CloudLibManager.last.getEditConfig();
        cloudEditConfig.showPremiumDialog(getActivity().getSupportFragmentManager(), templateInfo == null ? "" : String.valueOf(templateInfo.getNumericId()));
        String objName = templateInfo == null ? "" : String.valueOf(templateInfo.getNumericId());
        GridPremiumPlanEvent.report((byte) 11, (byte) 1, objName, (byte) 2);

        PremiumPlanEvent.send((byte) 11, (byte) 1, objName, (byte) 2);
        String reportObject = templateInfo == null ? "" : String.valueOf(templateInfo.getNumericId());
        VidoPremiumPlanEvent.report((byte) 11, (byte) 1, reportObject, (byte) 2);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribing on attach and disposing on detach limits premium handling to the time the
        // fragment is attached.
        subscribeStoreEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        disposeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the callback so the helper no longer refers to this dialog after destruction.
        if (adHelper != null) {
            adHelper.setCallback(null);
            adHelper = null;
        }
    }

    private void disposeSubscription() {
        if (disposable != null) {
            // Releases the subscription through RxUtils, then disposes it and clears the field so
            // a later detach does nothing.
            RxUtils.release(disposable);
            disposable.dispose();
            disposable = null;
        }
    }

    private void subscribeStoreEvents() {
        // Every PremiumChangedEvent goes to onStoreUpdate; errors and completion are ignored.
        disposable = EventBus.getInstance().toObservable(PremiumChangedEvent.class)
            .subscribe(event -> onStoreUpdate(event),
                t -> {
                },
                () -> {}
            );
    }

    private void onStoreUpdate(PremiumChangedEvent event) throws Exception {
        if (isFinishing()) {
            return;
        }
        // When the link was visible, hides it and gives the button a 24 dp bottom margin in its
        // place.
        if (unlockButton != null && premiumLink != null && premiumLink.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.unlockButton.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cloudlib_dp24);
            unlockButton.setLayoutParams(lp);
            premiumLink.setVisibility(View.GONE);
        }

        if (templateInfo != null) {
            // Unlocking first means the simulated click below skips the ad. At stage 10 or 30 it
            // then only reports analytics, because isUnlocked is now true; at stage 20 it sends
            // the pick request.
            TemplateManager.getInstance().markUnlocked(templateInfo);
        }
        if (unlockButton != null) {
            unlockButton.performClick();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before super builds the dialog, or the no-frame theme does not
        // apply.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_NoFrame);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unlock_close) {
            dismissAllowingStateLoss();
        } else  if (v.getId() == R.id.bepremiumlink) {
            showPremiumDialog();
        } else if (v.getId() == R.id.unlock_btn && handler != null) {
            Metrics.reportMaterialAction(2,unlockSource,templateInfo.id, TemplateReportUtils.Companion.getPrimaryTag(templateInfo), TemplateReportUtils.Companion.getSecondaryTag(templateInfo));
            MaterialStatsEvent.reportMaterialActionWithTag(2,unlockSource,templateInfo.id, TemplateReportUtils.Companion.getPrimaryTag(templateInfo), TemplateReportUtils.Companion.getSecondaryTag(templateInfo));
            VidoMaterialEvent.report(2,unlockSource,templateInfo.id, TemplateReportUtils.Companion.getPrimaryTag(templateInfo), TemplateReportUtils.Companion.getSecondaryTag(templateInfo));


            switch(stage) {
                case 20:
                    sendUnlockMessage();
                    break;

                // Stage 10 falls through to the stage 30 handling.
                case 10: {
                }
                case 30:
                    if (templateInfo == null) {
                        break;
                    }

                    // An already unlocked template needs no ad, so the click ends here.
                    if (TemplateManager.getInstance().isUnlocked(templateInfo)) {
                        break;
                    }

                    if (adHelper != null) {
                        FragmentActivity activity = getActivity();
                        // takeAd can give no ad, for example when none is ready; then the click
                        // does nothing more.
                        AdmobRewardedDataHandle adHandle = adHelper.takeAd();
                        if (activity != null && adHandle != null) {
                            if (getDialog() != null) {
                                // The dialog is hidden rather than dismissed, so the ad callback
                                // can show it again afterwards.
                                getDialog().hide();
                            }

                            // The callback keeps only a weak reference to this dialog.
                            RewardAdCallback callback = new RewardAdCallback(this, unlockSource, templateInfo.id);
                            adHandle.setCallback(callback);
                            adHandle.showAd(activity);
                        }
                    }

                    break;
                default:
            }
        }
    }

    /* show the unlocked state with a progress bar; notifies the loader unless the message flag is set */
    void markUnlocked() {
        // Request code 178 tells the loader the template was unlocked.
        if (messageFlag == 0) {
            Message message = Message.obtain(handler, 8977, TemplateLoadRequest.create(178, templateInfo));
            message.sendToTarget();
        }

        if (titleView != null) {
            titleView.setText(getString(R.string.cloud_got_template));
        }

        // The button stays disabled with a spinner until enablePickPhotos or resetToGetNow
        // restores it.
        unlockButton.setEnabled(false);
        unlockButtonText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /* notify the loader for the pick photos step */
    private void sendUnlockMessage() {
        // Request code 177 asks the loader for the pick-photos step.
        Message message = Message.obtain(handler, 8977, TemplateLoadRequest.create(177, templateInfo));
        message.sendToTarget();
    }

    public void setMessageFlag(int messageFlag) {
        this.messageFlag = messageFlag;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setUnlockSource(byte unlockSource) {
        this.unlockSource = unlockSource;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public void enablePickPhotos() {
        // Before the fragment is added the views may not exist yet, so the call is ignored.
        if (!isAdded()) {
            return;
        }

        // Stage 30 skips the button update and goes straight to the pick request.
        if (stage == 30) {
            sendUnlockMessage();
            return;
        }

        stage = 20;
        unlockButton.setEnabled(true);
        unlockButtonText.setText(getString(R.string.cloud_pick_photos));
        unlockButtonText.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
    }

    public void resetToGetNow() {
        if (!isAdded()) {
            return;
        }

        stage = 10;
        unlockButton.setEnabled(true);
        unlockButtonText.setText(getString(R.string.cloud_get_now));
        unlockButtonText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // set DialogFragment's private show flags before adding the fragment
        try {
            // Sets the dismissed and shown flags that DialogFragment.show would set, then adds the
            // fragment itself; if a field is missing or inaccessible the flag is skipped.
            Field field = fragmentClass.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

        try {
            Field field = fragmentClass.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    /**
     * Holds the dialog weakly, so the ad SDK keeping this callback does not keep the dialog alive.
     */
    static class RewardAdCallback implements AdStateCallback {
        WeakReference<TemplateUnlockDialog> dialogRef;
        /**
         * Set by onRewarded; onDismissed unlocks only when this is true.
         */
        private boolean rewarded = false;
        private byte unlockSource;
        private String templateId;
        public RewardAdCallback(TemplateUnlockDialog dialog, byte unlockSource, String templateId) {
            dialogRef = new WeakReference(dialog);
            this.unlockSource = unlockSource;
            this.templateId = templateId;
        }

        @Override
        public void onLoaded(AdmobRewardedDataHandle handle) {

        }

        @Override
        public void onRewarded(AdmobRewardedDataHandle handle, RewardItem rewardItem) {
            rewarded = true;
        }

        @Override
        public void onLoadFailed(int errorCode) {
        }

        @Override
        public void onDismissed(AdmobRewardedDataHandle handle) {
            TemplateUnlockDialog dialog = dialogRef.get();

            // A collected or finishing dialog gets no update.
            if (dialog == null || dialog.isFinishing()) {
                return;
            }

            // The template is unlocked and the hidden dialog shown again only after a reward was
            // earned.
            if (dialog.getDialog() != null && rewarded) {
                dialog.markUnlocked();
                dialog.getDialog().show();
            }

            // Starts loading the next ad once this one is closed.
            if (dialog.adHelper != null) {
                dialog.adHelper.load();
            }

            if (handle.getData() != null) {
                handle.getData().getMediationAdapterClassName();
            }

        }

        @Override
        public void onShown(AdmobRewardedDataHandle handle) {
            final TemplateUnlockDialog dialog = dialogRef.get();

            if (dialog == null) {
                return;
            }

            // Loading of the next ad also starts as soon as this one is shown.
            if (dialog.adHelper != null) {
                dialog.adHelper.load();
            }

            if (handle.getData() != null) {
                handle.getData().getMediationAdapterClassName();
            }
        }

        @Override
        public void onShowFailed(int errorCode) {
            final TemplateUnlockDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // A failed show still unlocks the template, and the UI work is put on the main thread.
            Completable.fromAction(() -> showUnlocked(dialog))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
        }

        /**
         * Unlike onDismissed, this path does not check getDialog for null before showing it.
         */
        private static void showUnlocked(TemplateUnlockDialog dialog) throws Exception {
            if (dialog.isFinishing()) {
                return;
            }
            dialog.markUnlocked();
            dialog.getDialog().show();
        }
    }
}
