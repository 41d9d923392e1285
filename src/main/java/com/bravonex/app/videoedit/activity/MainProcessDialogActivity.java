/*
 * Hosts a resource dialog carried in the launch intent and turns its outcome into an activity
 * result. onCreate reads the "extra_resource_info" parcelable. If it is a DialogShowCallback, the
 * activity listens for DismissEvent and shows the dialog; otherwise it finishes cancelled at once.
 * A FilterGroupInfo extra also subscribes to ResourceEvent, and a delivered filter group is
 * registered and returned with RESULT_OK. A save request gives RESULT_OK without data, while
 * dismissals, bus errors and non-filter resources give RESULT_CANCELED; both subscriptions live
 * until onDestroy releases them.
 */
package com.bravonex.app.videoedit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.release.ParentActivity;
import com.bravonex.app.release.VideoGridSaveDialog;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.baselib.dialogs.DialogShowCallback;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourceEvent;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.event.RxUtils;
import com.bravonex.baselib.event.model.DismissEvent;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterInfoLoader;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

public class MainProcessDialogActivity extends ParentActivity implements VideoGridSaveDialog.SaveDialogListener,
        VideoEditDismissListener {

    private DialogShowCallback dialog;
    private ViewStub loadingStub;
    private RewardedAdmobAdLoader adLoader;

    private Disposable disposable;
    private Disposable dismissDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_process_dialog);

        loadingStub = findViewById(R.id.cloudlib_loading_stub);

        // parseDialog may also start the resource subscription and pick an ad loader, so it runs
        // before the dialog is shown.
        dialog = parseDialog(getIntent());
        if (dialog != null) {
            // Subscribing before onDlgShow means a DismissEvent posted while the dialog is being
            // shown already reaches this activity.
            subscribeDismissEvents();
            dialog.onDlgShow(MainProcessDialogActivity.this);
        } else {
            // A missing intent, a missing extra or a resource that is not a DialogShowCallback all
            // end here with no result data.
            finishWith(RESULT_CANCELED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the subscriptions stops bus events from calling setResult and finish on an
        // activity that has been destroyed.
        if (disposable != null) {
            RxUtils.unsubscribe(disposable);
            disposable.dispose();
            disposable = null;
        }
        if (dismissDisposable != null) {
            RxUtils.unsubscribe(dismissDisposable);
            dismissDisposable = null;
        }
        adLoader = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded, and only while a dialog exists. The fragment is
        // found by the tag the dialog reports, and if none is attached the result is dropped.
        if (requestCode == 10001
                && dialog != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(dialog.getFragmentTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private DialogShowCallback parseDialog(Intent intent) {
        if (intent == null) {
            return null;
        }

        // This is the same key that start writes and that the filter result sends back.
        Parcelable info = intent.getParcelableExtra("extra_resource_info");
        if (info instanceof FilterGroupInfo) {
            subscribeResourceEvents();
        }

        // Sticker and background resources get an ad loader from getAdView; any other type leaves
        // adLoader null, which getAdLoader then returns.
        if (info instanceof StickerInfo) {
            adLoader = getAdView("YOUR_STICKER_AD_UNIT_ID");
        } else if (info instanceof BeiJingResourcesInfo) {
            adLoader = getAdView("YOUR_BACKGROUND_AD_UNIT_ID");
        }

        if (info instanceof DialogShowCallback) {
            return (DialogShowCallback) info;
        }

        return null;
    }

    @Override
    public void onSaveRequested(boolean remindMe) {
        finishWith(RESULT_OK);
    }

    @Override
    public void onGridDialogClosed(boolean finished, boolean remindMe) {

    }

    /**
     * Finishes without result data, so the caller receives a null Intent in its onActivityResult.
     */
    private void finishWith(int result) {
        handleLoginResult(result, null);
    }

    private void handleLoginResult(int resultCode, Intent data) {
        if (data == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, data);
        }
        finish();
    }

    /**
     * A null activity launches nothing. Otherwise the caller gets the outcome through its own
     * onActivityResult, under the requestCode it passed.
     */
    public static void start(Activity activity, Parcelable info, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainProcessDialogActivity.class);
        intent.putExtra("extra_resource_info", info);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onVideoEditDismissed() {
        finishWith(RESULT_CANCELED);
    }

    /**
     * A dialog closed before any result ends the activity as cancelled; a result already set by a
     * download or a use (the activity is finishing) stays.
     */
    private void subscribeDismissEvents() {
        dismissDisposable = EventBus.getInstance().observe(DismissEvent.class).subscribe(
                new Consumer<DismissEvent>() {
                    @Override
                    public void accept(DismissEvent dismissEvent) throws Exception {
                        if (!isFinishing()) {
                            finishWith(RESULT_CANCELED);
                        }
                    }
                });
    }

    private void subscribeResourceEvents() {
        // The null check keeps a single subscription even if this is called again.
        if(null == disposable) {
            disposable = EventBus.getInstance().observe(ResourceEvent.class).subscribe(
                    new Consumer<ResourceEvent>() {
                        @Override
                        public void accept(ResourceEvent resourceEvent) throws Exception {
                            final String archivePath = resourceEvent.getPath();
                            final BaseResourcesInfo item = resourceEvent.getInfo();
                            if(item instanceof FilterGroupInfo) {
                                FilterGroupInfo groupInfo = (FilterGroupInfo) item;
                                // Sets archive state 2 and the path from the event before
                                // registering the group, then fills its filter list from that
                                // archive so the returned group is ready to use.
                                groupInfo.archieveState = 2;
                                groupInfo.archivesPath = archivePath;
                                FilterResourceManager.getInstance().addResource(groupInfo);
                                groupInfo.setFilterInfoArray(FilterInfoLoader.loadFilterInfoArray(groupInfo));

                                Intent intent = new Intent();
                                intent.putExtra("extra_resource_info", groupInfo);
                                // The updated group goes back under the same extra key the
                                // launcher used.
                                handleLoginResult(RESULT_OK, intent);
                            } else {
                                // An event whose info is not a filter group also ends the activity
                                // cancelled.
                                finishWith(RESULT_CANCELED);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A bus error ends the activity cancelled; the completion Action below
                            // does nothing.
                            finishWith(RESULT_CANCELED);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    }
            );
        }
    }

    /**
     * Non-null only for sticker or background extras, and null again after onDestroy.
     */
    public RewardedAdmobAdLoader getAdLoader() {
        return adLoader;
    }
}
