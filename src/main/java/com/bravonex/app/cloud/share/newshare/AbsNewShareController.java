/*
 * Base class for the controllers behind NewShareActivity's share page. It holds the host activity,
 * the ShareInfo read from an intent and the name of the screen that opened the page; subclasses
 * supply the lifecycle hooks. showAdThenNavigate waits for an interstitial ad to end, then picks a
 * destination from the entry name and closes the activity, mostly with result 0x8800. The entry
 * routing applies only after readShareInfo has stored an entry name; otherwise the fromGallery
 * branch decides.
 */
package com.bravonex.app.cloud.share.newshare;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bravonex.ad.ads.InterstitialAdManager;
import com.bravonex.app.MainPage;
import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.smarttech.BotEditActivity;

public abstract class AbsNewShareController implements View.OnClickListener {
    /**
     * Starts empty. readShareInfo may set it to null when the intent has no "entry" extra, and
     * TextUtils.isEmpty treats null the same as empty.
     */
    protected String entryName = "";
    protected NewShareActivity activity;
    protected ShareInfo shareInfo;
    protected View shareView;

    public AbsNewShareController(NewShareActivity activity) {
        this.activity = activity;
    }

    public abstract void init();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void handleNewIntent(Intent data);

    public abstract void onShow();

    public abstract void onRefresh();

    public abstract void onHide();

    public abstract void onBack();

    public void finishWithCode(int code) {
        finishWithResult(code, null);
    }

    /**
     * Sets the result with data only when data is non-null, then finishes the host activity in
     * both cases.
     */
    protected void finishWithResult(int code, Intent data) {
        if (data != null)
            activity.setResult(code, data);
        else
            activity.setResult(code);

        activity.finish();
    }

    /**
     * Overwrites entryName even when parsing fails. Returns false only when ShareInfo.fromIntent
     * gives null. data must be non-null because getStringExtra is called on it.
     */
    protected boolean readShareInfo(Intent data) {
        shareInfo = ShareInfo.fromIntent(data);
        entryName = data.getStringExtra("entry");
        return shareInfo != null;
    }

    /**
     * Returns true as soon as the ad is requested; all navigation happens later in onAdFinished.
     */
    protected boolean showAdThenNavigate(final boolean fromGallery) {
        InterstitialAdManager.INSTANCE.showResultPageAd(new InterstitialAdManager.AdCallback() {
            @Override
            public void onAdSucceeded() {

            }

            @Override
            public void onAdFinished() {
                // An entry name that matches none of the three cases below leaves the activity
                // open.
                if(!TextUtils.isEmpty(entryName)) {
                    // Entries from either image selector or the photo editor return to the caller
                    // with the try-again extras attached.
                    if(entryName.equals(ImageSelector.class.getSimpleName()) || entryName.equals(ImageSelectorWithLayout.class.getSimpleName())
                            || entryName.equals(PhotoGridActivity.class.getSimpleName())) {
                        Intent intent = new Intent(activity, MainPage.class);
                        intent.putExtra("try_again_fun", InfocLogger.getTryAgainFunction());
                        intent.putExtra("try_again_filter", InfocLogger.getTryAgainFilter(true));
                        intent.putExtra("try_again_filter_tab", InfocLogger.getTryAgainFilterTab());
                        // Returns 0x8800 to the caller with the MainPage intent as data, carrying
                        // the try-again values from InfocLogger.
                        finishWithResult(0x8800, intent);
                    } else if(entryName.equals(BotEditActivity.class.getSimpleName())) {
                        Intent intent = new Intent(activity, BotEditActivity.class);
                        // Copies both picture paths from the intent that started this activity, so
                        // the editor reopens on the same picture.
                        intent.putExtra("key_pic_path", activity.getIntent().getStringExtra("key_pic_path"));
                        intent.putExtra("key_pic_ori_path", activity.getIntent().getStringExtra("key_pic_ori_path"));
                        activity.startActivity(intent);
                        finishWithCode(0x8800);
                    } else if(CrossProcessVideoEditorStubActivity.class.getSimpleName().equals(entryName)){
                        activity.setResult(0x8800);
                        activity.finish();
                    }
                } else {
                    // With no entry name, only gallery flows report 0x8800; otherwise the activity
                    // finishes with whatever result it already has.
                    if (fromGallery)
                        finishWithCode(0x8800);
                    else
                        activity.finish();
                }
            }
        }, 0);
        return true;
    }

    protected ShareInfo getShareInfo() {
        return shareInfo;
    }
}
