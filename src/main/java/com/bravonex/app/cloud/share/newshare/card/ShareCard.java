/*
 * Builds a result-page share card. The constructor picks a regional list of share targets from the
 * SIM's mobile country code or, failing that, the locale's country, then keeps only the targets
 * that are usable for this ShareInfo and appends a More entry. bind lays those entries out in up
 * to two rows of five, and each tap goes through shareToApp, which routes the entry's
 * pseudo-package name to an intent builder and then sends analytics reports. Most routes build an
 * ACTION_SEND intent in buildSendIntent and pin it to a package or activity, falling back when the
 * explicit activity is missing. More opens MoreShareDialog, LINE and Snapchat shares first pass
 * the file through the media scanner, and destroy disconnects that scanner.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.EditPhotoForIG;
import com.bravonex.app.cloud.share.PGShareActivity;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.cloud.share.newshare.ShareSession;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.infoc.report.ResultPageReport;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.baselib.AsyncRunner;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.config.RegionUtils;
import android.widget.AbsListView;
import com.bravonex.baselib.ui.dialog.BaseDialog;
import com.bravonex.cloudlib.common.CloudConstants;
import com.bravonex.imagelib.camera.CameraState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Card so the result page can bind, pause, resume and destroy it, and
 * ItemSelectListener so a preview selection can swap the ShareInfo that later shares send. The
 * list of offered apps is fixed at construction, so a later selection changes what is sent but not
 * which buttons appear.
 */
public class ShareCard implements ResultPreviewPresenter.ItemSelectListener, Card {

    /**
     * Callback MoreShareDialog calls with the chosen ResolveInfo before it starts the share; the
     * dialog keeps it in pickListener and checks that field for null first.
     */
    public interface OnAppPickListener {
        void onAppPicked(ResolveInfo info);
    }
    /**
     * Each regional table holds three ordered rows, and the constructor takes row
     * mRightButtonType, so a row's order is the order its buttons appear in. Entries are package
     * names except three pseudo-names: MMS stands for the device's default SMS app,
     * com.instagram.android_story for Instagram's story handler, and com.tencent.mm_friends for
     * the WeChat timeline activity. In every table only the third row lists the story entry. This
     * table is the fallback when neither the MCC nor the locale country matches a region.
     */
    private static final String[][] sDefaultShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    "MMS",
                    "com.google.android.gm",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    PackageConstants.TWITTER
            },
            {
                    "com.whatsapp",
                    PackageConstants.INSTAGRAM,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT,
            },
            {
                    "com.whatsapp",
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    PackageConstants.INSTAGRAM,
                    "MMS",
                    PackageConstants.LINE,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            }
    };

    /**
     * Chosen for MCC 724, or for locale country BR when the MCC matches no case.
     */
    private static final String[][] sBrazilShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    PackageConstants.MESSENGER,
                    "com.google.android.gm",
                    "com.snapchat.android",
                    "MMS",
            },
            {
                    "com.whatsapp",
                    PackageConstants.INSTAGRAM,
                    "com.google.android.gm",
                    PackageConstants.LINE,
                    "MMS",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT,
            },
            {
                    "com.whatsapp",
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    PackageConstants.INSTAGRAM,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            }
    };

    /**
     * Chosen for MCC 515, or for locale country PH when the MCC matches no case.
     */
    private static final String[][] sPhilippinesShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    "com.google.android.gm",
                    "MMS"
            },
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.viber.voip",
                    "com.google.android.gm",
                    "MMS",
                    "com.snapchat.android",
                    PackageConstants.MESSENGER,
                    PackageConstants.LINE,
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            },
            {
                    "com.whatsapp",
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    "com.viber.voip",
                    PackageConstants.INSTAGRAM,
                    "com.google.android.gm",
                    "MMS",
                    "com.snapchat.android",
                    PackageConstants.LINE,
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            }
    };

    /**
     * Chosen for MCC 510, or for locale country ID when the MCC matches no case; its first row is
     * the only one in any table that lists com.path.
     */
    private static final String[][] sIndonesiaShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.LINE,
                    PackageConstants.MESSENGER,
                    "com.path",
                    "MMS"
            },
            {
                    "com.whatsapp",
                    PackageConstants.INSTAGRAM,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            },
            {
                    "com.whatsapp",
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    PackageConstants.INSTAGRAM,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    PackageConstants.WECHAT
            }
    };

    /**
     * Chosen for MCC 466, or for locale country TW when the MCC matches no case; its third row
     * starts with LINE rather than WhatsApp.
     */
    private static final String[][] sTaiwanShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    PackageConstants.LINE,
                    PackageConstants.MESSENGER,
                    "com.google.android.gm",
                    PackageConstants.WECHAT,
                    "MMS"
            },
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    PackageConstants.LINE,
                    PackageConstants.WECHAT,
                    "com.google.android.gm",
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
                    "MMS"
            },
            {
                    PackageConstants.LINE,
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    PackageConstants.INSTAGRAM,
                    PackageConstants.WECHAT,
                    "MMS",
                    "com.snapchat.android",
                    "com.google.android.gm",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ
            }
    };

    /**
     * Chosen for MCC 460 or 461, or for locale country CN; its first row is the only one in any
     * table that lists Weibo and the WeChat timeline pseudo-name.
     */
    private static final String[][] sChinaShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    PackageConstants.WECHAT,
                    "com.tencent.mm_friends",
                    PackageConstants.QQ,
                    PackageConstants.WEIBO,
                    "com.snapchat.android",
                    "MMS",
            },
            {
                    PackageConstants.WECHAT,
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    PackageConstants.QQ,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
            },
            {
                    PackageConstants.WECHAT,
                    "com.instagram.android_story",
                    "com.whatsapp",
                    PackageConstants.INSTAGRAM,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    "MMS",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    "com.viber.voip",
                    PackageConstants.TWITTER,
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.QQ,
            }
    };

    /**
     * Chosen for MCC 310 to 314 and 316, or for locale country US; every row here starts with
     * Instagram.
     */
    private static final String[][] sUSAShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    PackageConstants.MESSENGER,
                    "MMS",
                    "com.snapchat.android",
                    "com.google.android.gm",
                    PackageConstants.TWITTER,
                    "com.facebook.lite"

            },
            {
                    PackageConstants.INSTAGRAM,
                    "com.facebook.lite",
                    "MMS",
                    "com.whatsapp",
                    "com.google.android.gm",
                    PackageConstants.LINE,
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    PackageConstants.TWITTER,
                    "com.viber.voip",
                    "com.bbm",
                    PackageConstants.WECHAT,
                    PackageConstants.QQ
            },
            {
                    PackageConstants.INSTAGRAM,
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    "com.facebook.lite",
                    "MMS",
                    "com.whatsapp",
                    "com.google.android.gm",
                    PackageConstants.LINE,
                    "com.snapchat.android",
                    PackageConstants.TWITTER,
                    "com.viber.voip",
                    "com.bbm",
                    PackageConstants.WECHAT,
                    PackageConstants.QQ
            }
    };

    /**
     * Chosen for MCC 520, or for locale country TH; its second and third rows start with LINE.
     */
    private static final String[][] sThailandShareApps = {
            {
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.facebook.lite",
                    PackageConstants.MESSENGER,
                    PackageConstants.LINE,
                    "com.google.android.gm",
                    PackageConstants.WECHAT,
                    "MMS"
            },
            {
                    PackageConstants.LINE,
                    PackageConstants.INSTAGRAM,
                    "com.whatsapp",
                    "com.google.android.gm",
                    PackageConstants.MESSENGER,
                    "com.snapchat.android",
                    PackageConstants.TWITTER,
                    "com.viber.voip",
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.WECHAT
            },
            {
                    PackageConstants.LINE,
                    "com.instagram.android_story",
                    PackageConstants.MESSENGER,
                    "com.whatsapp",
                    PackageConstants.INSTAGRAM,
                    "com.google.android.gm",
                    "MMS",
                    "com.snapchat.android",
                    PackageConstants.TWITTER,
                    "com.viber.voip",
                    "com.facebook.lite",
                    "com.bbm",
                    PackageConstants.WECHAT,
                    PackageConstants.QQ
            }
    };

    /**
     * Package names shared by the tables, the icon map and the routing switch. Being static final
     * String constants, they can serve as case labels in shareToApp and the constructor's
     * switches. MORE is a pseudo-name that only the trailing More button carries.
     */
    private static final class PackageConstants {

        private static final String WECHAT = "com.tencent.mm";
        private static final String MESSENGER = "com.facebook.orca";
        private static final String INSTAGRAM = "com.instagram.android";
        private static final String LINE  = "jp.naver.line.android";
        private static final String SNAPCHAT = "com.snapchat.android";
        private static final String TWITTER = "com.twitter.android";
        private static final String QQ = "com.tencent.mobileqq";
        private static final String WHATSAPP = "com.whatsapp";
        private static final String MORE = "more";
        public static final String WEIBO = "com.sina.weibo";
    }

    private final String fbComposerAlias = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    /**
     * Activity class names that handleKnownResolve compares against, so a pick of one of these
     * components in the More dialog reuses the card's own route. The LINE and Snapchat names are
     * also the first classes scanAndShare tries.
     */
    private final String messengerShareActivity = "com.facebook.messenger.intents.ShareIntentHandler";
    private final String instagramShareActivity = "com.instagram.android.activity.ShareHandlerActivity";
    private final String lineSelectChatActivity = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private final String lineSelectChatLaunchActivity = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    private final String snapchatLandingActivity = "com.snapchat.android.LandingPageActivity";
    private final String twitterComposerActivity = "com.twitter.android.composer.ComposerShareActivity";
    private final String whatsappContactPicker = "com.whatsapp.ContactPicker";

    /**
     * Passed to every InfocLogger.Reporter this card creates; nothing in this class changes it
     * from 0.
     */
    private byte infocSource = 0;
    private ShareInfo shareInfo;
    /**
     * Buttons bind draws, in table order, with the More item always last; filled once by the
     * constructor.
     */
    private List<AppItem> shareItems = new ArrayList<>();
    /**
     * Written by selectItem; nothing in this class reads it.
     */
    private int selectedIndex = 0;

    /**
     * The field initializers declared further down, such as appIconMap and compactMode, run before
     * this body, so the map already exists here and the compactMode default of true is replaced by
     * the argument.
     */
    public ShareCard(Context context, ShareInfo info, boolean compactMode, boolean wideLayout) {
        this.context = context;
        this.shareInfo = info;
        this.wideLayout = wideLayout;
        this.compactMode = compactMode;
        // Only table entries that have a key here can become buttons, because the loop below skips
        // any name missing from this map. Both Instagram entries share one icon.
        appIconMap.put("com.bbm", R.drawable.ic_blackberry);
        appIconMap.put("MMS", R.drawable.ic_mms);
        appIconMap.put("com.facebook.lite", R.drawable.ic_fb_lite);
        appIconMap.put(PackageConstants.MESSENGER, R.drawable.ic_messenger);
        appIconMap.put("com.google.android.gm", R.drawable.ic_gmail);
        appIconMap.put(PackageConstants.INSTAGRAM, R.drawable.ic_instagram);
        appIconMap.put("com.instagram.android_story", R.drawable.ic_instagram);
        appIconMap.put(PackageConstants.LINE, R.drawable.ic_line);
        appIconMap.put("com.path", R.drawable.ic_path);
        appIconMap.put(PackageConstants.QQ, R.drawable.ic_qq);
        appIconMap.put(PackageConstants.SNAPCHAT, R.drawable.ic_snapchat);
        appIconMap.put(PackageConstants.TWITTER, R.drawable.ic_twitter);
        appIconMap.put("com.viber.voip", R.drawable.ic_viber);
        appIconMap.put(PackageConstants.WECHAT, R.drawable.ic_wechat);
        appIconMap.put("com.tencent.mm_friends", R.drawable.ic_wechat_moment);
        appIconMap.put(PackageConstants.WEIBO, R.drawable.ic_weibo);
        appIconMap.put("com.whatsapp", R.drawable.ic_whatscall);

        // An MCC that doesn't parse as an integer becomes 0, which matches no case, so the choice
        // moves to the locale country.
        String mcc = RegionUtils.getMccString(context);
        int mccNo = 0;
        try {
            mccNo = Integer.parseInt(mcc);
        } catch (NumberFormatException nfe) {
            mccNo = 0;
        }

        // Variants 0, 1 and 2 select that row of the chosen table, and 3 or more maps to row 0.
        // The same value later picks the header text in bind.
        int variant = ProStatus.getVariant();
        mRightButtonType = variant >= 3 ? 0 : variant;
        Logger.log("mccInt = " + mccNo);

        String[] shareApps = null;
        // Worked case: MCC 311 with variant 2 selects sUSAShareApps[2], whose order starts
        // Instagram, Instagram story, Messenger.
        switch (mccNo) {
            case 510: // ID
                shareApps = sIndonesiaShareApps[mRightButtonType];
                break;
            case 466: // TW
                shareApps = sTaiwanShareApps[mRightButtonType];
                break;
            case 310: // US
            case 311:
            case 312:
            case 313:
            case 314:
                shareApps = sUSAShareApps[mRightButtonType];
                break;
            case 520: // TH
                shareApps = sThailandShareApps[mRightButtonType];
                break;
            case 515: // PH
                shareApps = sPhilippinesShareApps[mRightButtonType];
                break;
            case 460: // CN
            case 461:
                shareApps = sChinaShareApps[mRightButtonType];
                break;
            case 316: // US
                shareApps = sUSAShareApps[mRightButtonType];
                break;
            case 724: // BR
                shareApps = sBrazilShareApps[mRightButtonType];
                break;
            default:
                // Reached only when the MCC is not listed above. The first entry of the default
                // locale list replaces the default locale's country when the list is non-empty; a
                // country no case names, including an empty one, gets sDefaultShareApps.
                String country = Locale.getDefault().getCountry();

                LocaleListCompat localeList = LocaleListCompat.getDefault();
                if (localeList.size() > 0) {
                    country = localeList.get(0).getCountry();
                }

                switch (country) {
                    case "ID":
                        shareApps = sIndonesiaShareApps[mRightButtonType];
                        break;
                    case "TW":
                        shareApps = sTaiwanShareApps[mRightButtonType];
                        break;
                    case "US":
                        shareApps = sUSAShareApps[mRightButtonType];
                        break;
                    case "TH":
                        shareApps = sThailandShareApps[mRightButtonType];
                        break;
                    case "PH":
                        shareApps = sPhilippinesShareApps[mRightButtonType];
                        break;
                    case "CN":
                        shareApps = sChinaShareApps[mRightButtonType];
                        break;
                    case "BR":
                        shareApps = sBrazilShareApps[mRightButtonType];
                        break;
                    default:
                        shareApps = sDefaultShareApps[mRightButtonType];
                        break;
                }
                break;
        }

        // fbLiteUsed is set only when an entry com.facebook.katana passes the install check, and
        // from then on a later com.facebook.lite entry is dropped.
        List<AppItem> tempItems = new ArrayList<>();
        boolean fbLiteUsed = false;
        for (int i = 0; i < shareApps.length; i++) {
            // A name with no icon gets 0, but the containsKey check below skips such a name
            // anyway.
            int tempIconRes =  (appIconMap.get(shareApps[i]) == null) ?
                    0 : appIconMap.get(shareApps[i]);
            // Shares where isVideoType() is true drop these four targets. For the same targets
            // under the same condition, sendToPackage and shareToWechat only show the
            // video-sharing toast.
            if (this.shareInfo.isVideoType()) {
                switch (shareApps[i]) {
                    case PackageConstants.SNAPCHAT:
                    case PackageConstants.WEIBO:
                    case "MMS":
                    case "com.tencent.mm_friends":
                        continue;
                }
            }
            // WeChat and its timeline pseudo-name are kept when the explicit intent from
            // buildComponentIntent is reported as installed. When that check fails, they fall
            // through to the plain package check in the else branch.
            if (appIconMap.containsKey(shareApps[i])) {
                if ((PackageConstants.WECHAT.equals(shareApps[i])
                        || "com.tencent.mm_friends".equals(shareApps[i]))
                        && FragmentUtils.isInstalled(this.context, buildComponentIntent(shareInfo, shareApps[i]))) {
                    tempItems.add(createAppItem(shareApps[i], tempIconRes));
                } else {
                    // MMS skips the install check because it stands for whatever app
                    // getDefaultSmsPackage returns. The story pseudo-name is not an installed
                    // package itself, so it reaches the else-if and is kept only when Instagram is
                    // installed.
                    if ("MMS".equals(shareApps[i]) || FragmentUtils.isInstalled(this.context, shareApps[i])) {
                        AppItem appItem = createAppItem(shareApps[i], tempIconRes);

                        if ("com.facebook.katana".equalsIgnoreCase(shareApps[i])) {
                            fbLiteUsed = true;
                        }

                        // filter lite
                        if (fbLiteUsed && appItem.packageName.equalsIgnoreCase("com.facebook.lite")) {
                            // facebook is installed
                            continue;
                        }

                        tempItems.add(appItem);
                    } else if ("com.instagram.android_story".equals(shareApps[i])) {
                        if (FragmentUtils.isInstalled(this.context, PackageConstants.INSTAGRAM)) {
                            tempItems.add(createAppItem(shareApps[i], tempIconRes));
                        }
                    }
                }
            }
            // In compact mode the scan stops once three targets are kept, so with More the card
            // shows at most four buttons and later entries in the row are never checked.
            if (compactMode && tempItems.size() >= 3) {
                break;
            }
        }

        // Display events are sent synchronously, one pair for each kept Instagram,
        // com.facebook.katana, WhatsApp or LINE button, and other targets get none. Each pair goes
        // to both ResultPageReport classes with matching arguments, and each case also records a
        // share under its own byte code through InfocLogger.
        for(AppItem item : tempItems) {
            switch (item.packageName) {
                case PackageConstants.INSTAGRAM:
                    InfocLogger.recordShare(shareInfo, (byte) 1);
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_SHARE_DISPLAY,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.INSTAGRAM
                    ).reportSync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_SHARE_DISPLAY,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.INSTAGRAM
                    ).reportSync();
                    break;

                case "com.facebook.katana":
                    InfocLogger.recordShare(shareInfo, (byte) 2);
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_SHARE_DISPLAY,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.FACEBOOK
                    ).reportSync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_SHARE_DISPLAY,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.FACEBOOK
                    ).reportSync();
                    break;

                case "com.whatsapp":
                    InfocLogger.recordShare(shareInfo, (byte) 3);
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_SHARE_DISPLAY,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.WHATSAPP
                    ).reportSync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_SHARE_DISPLAY,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.WHATSAPP
                    ).reportSync();
                    break;

                case PackageConstants.LINE:
                    InfocLogger.recordShare(shareInfo, (byte) 4);
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_SHARE_DISPLAY,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.LINE
                    ).reportSync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_SHARE_DISPLAY,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.LINE
                    ).reportSync();
                    break;

            }
        }
        // The session gets the count of real targets, without More. For example, three kept apps
        // give 3 while shareItems ends up with four entries.
        ShareSession.getInstance().setResultCode(tempItems.size());
        shareItems.addAll(tempItems);
        // More is appended after the count is stored, so it is present even when no app passes the
        // filter.
        shareItems.add(new AppItem(PackageConstants.MORE, context.getResources().getString(R.string.share_option_more), R.drawable.ic_more));
    }

    /**
     * Labels come from FragmentUtils.getAppLabel on a real package. MMS uses the default SMS app's
     * package, the story entry uses Instagram's label with " Story" appended, and any other entry
     * uses its own name.
     */
    private AppItem createAppItem(String app, int resId) {
        switch (app) {
            case "MMS":
                return new AppItem(app,
                        FragmentUtils.getAppLabel(this.context, getDefaultSmsPackage(this.context)),
                        resId);

            case "com.instagram.android_story":
                return new AppItem(app,
                        FragmentUtils.getAppLabel(this.context, PackageConstants.INSTAGRAM) + " Story",
                        resId);

            default:
                return new AppItem(app, FragmentUtils.getAppLabel(this.context, app), resId);
        }
    }

    /**
     * Holder for one button. packageName keeps the pseudo-name rather than a resolved package, so
     * shareToApp can switch on it.
     */
    class AppItem {
        String packageName;
        String label;
        int iconRes;

        AppItem(String packageName, String label, int icon) {
            this.packageName = packageName;
            this.label = label;
            this.iconRes = icon;
        }
    }

    /**
     * Starts true, but the constructor overwrites it from its argument. In compact mode the
     * constructor keeps at most three apps and bind draws at most five items.
     */
    private boolean compactMode = true; // limits how many apps the card shows

    /**
     * The two button rows of the card layout; bind fetches them from the holder on every call and
     * refills them.
     */
    private LinearLayout[] itemRows = new LinearLayout[2];

    private Map<String, Integer> appIconMap = new HashMap<>();
    private boolean wideLayout;
    private Context context;
    /**
     * Set by the latest scanAndShare call and disconnected in destroy if still connected. A new
     * share replaces the earlier connection in this field.
     */
    private MediaScannerConnection mediaScanner = null;
    /**
     * Row index into the regional tables and switch value for the header in bind; variants of 3 or
     * more become 0.
     */
    private final int mRightButtonType;
    private ImageView earnPointIcon;
    private TextView  earnPointText;
    private TextView headerText;

    /**
     * Rebuilds the card's views from shareItems on every bind; a null context leaves the holder
     * untouched.
     */
    @Override
    public void bind(BaseViewHolder holder, int position) {
        if (this.context == null) return;
        applyRoundedBackground(holder.itemView);


        final View header, header2;
        header = holder.findView(R.id.header_layout);
        header2 = holder.findView(R.id.header_layout2);
        // The second header layout is the one shown; which texts and icons it carries depends on
        // mRightButtonType.
        header.setVisibility(View.GONE);
        header2.setVisibility(View.VISIBLE);

        headerText = (TextView) holder.findView(R.id.share_text2);
        earnPointIcon = (ImageView) holder.findView(R.id.share_earn_point_iv);
        earnPointText = (TextView) holder.findView(R.id.share_earn_point);

        Logger.log("mRightButtonType = " + mRightButtonType);
        // Rows 1 and 2 hide the earn-point views and set their own header text, and row 2 also
        // shows the heart view. The default case only hides the heart and leaves the earn-point
        // views and header text as the layout set them.
        switch (mRightButtonType) {
            case 1:
                earnPointText.setVisibility(View.GONE);
                earnPointIcon.setVisibility(View.GONE);
                holder.findView(R.id.lovely_heart).setVisibility(View.GONE);
                headerText.setText(R.string.resultpage_hd);
                break;
            case 2:
                earnPointText.setVisibility(View.GONE);
                earnPointIcon.setVisibility(View.GONE);
                holder.findView(R.id.lovely_heart).setVisibility(View.VISIBLE);
                headerText.setText(R.string.resultpage_friend);
                break;
            default:
                holder.findView(R.id.lovely_heart).setVisibility(View.GONE);
                break;
        }

        float contentHeight = wideLayout ? 46.0f : 40.0f;
        View div0 = new View(this.context);
        div0.setLayoutParams(new AbsListView.LayoutParams(1, DensityUtils.dpToPx(this.context, contentHeight)));

        RecyclerView mRecyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
        LinearLayout multiItemView = (LinearLayout) holder.findView(R.id.multi_item_view);

        View textSpace1 = holder.findView(R.id.share_text_space1);
        View textSpace2 =  holder.findView(R.id.share_text_space2);
        View shareText =  holder.findView(R.id.share_text);

        itemRows[0] = (LinearLayout) holder.findView(R.id.multi_item_view1);
        itemRows[1] = (LinearLayout) holder.findView(R.id.multi_item_view2);

        // The layout's RecyclerView is hidden, and the buttons are inflated into the two
        // LinearLayout rows instead.
        mRecyclerView.setVisibility(View.GONE);
        multiItemView.setVisibility(View.VISIBLE);
        itemRows[0].setVisibility(View.VISIBLE);

        // 檢查是否顯示多行
        if (shareItems != null) {
            // Compact mode caps drawing at five items. With the constructor's limit of three apps
            // plus More, that cap is not reached.
            int itemCount = shareItems.size();
            if (compactMode) {
                itemCount = Math.min(5, itemCount);
            }

            // The second row appears only for more than five items. Example: seven items put
            // indexes 0 to 4 in row 0 and indexes 5 and 6 in row 1, since i/5 gives the row.
            if(itemCount > 5) {
                itemRows[1].setVisibility(View.VISIBLE);
            } else {
                itemRows[1].setVisibility(View.GONE);
            }

            // Clearing both rows first keeps a rebind from adding buttons on top of those from the
            // previous bind.
            itemRows[0].removeAllViews();
            itemRows[1].removeAllViews();

            for (int i = 0; i < itemCount; i++) {
                int rowIndex = i/5;
                // Items at index 10 or higher get row index 2 and are not drawn, so at most ten
                // buttons appear.
                if (rowIndex <= 1) {
                    final AppItem item = shareItems.get(i);
                    View itemLayout = LayoutInflater.from(this.context).inflate(R.layout.card_share_app_item, itemRows[rowIndex], false);
                    ImageView icon = itemLayout.findViewById(R.id.app_item_icon);
                    // The app icon goes in the background and the pressed-shade selector in the
                    // image, so the shade overlays the icon on press.
                    icon.setImageResource(R.drawable.press_shade_dark_circular_selector);
                    icon.setBackgroundResource(item.iconRes);
                    TextView label = itemLayout.findViewById(R.id.app_item_name);
                    label.setText(item.label);
                    // Five 68 dp items fill 340 dp, and the rest of the portrait width is split
                    // into ten equal side margins. Example: a 360 dp screen gives (360 - 340) / 10
                    // = 2 dp per side, and because the int cast truncates, 375 dp gives 3 dp.
                    int iconSizePx = DensityUtils.dpToPx(this.context, 68.0f);
                    float phoneWidth = DensityUtils.getPortraitWidthDp(TheApplication.getAppContext());
                    int margin = (int)((phoneWidth-340.0f)/10.0f);
                    Logger.log("portraitWidthDp = " + phoneWidth + ", iconSize = " + iconSizePx + ", margin = " + margin);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            iconSizePx, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtils.dpToPx(this.context, margin);
                    params.rightMargin = DensityUtils.dpToPx(this.context, margin);
                    // The lambda captures this item, so each button shares to its own target.
                    itemLayout.setOnClickListener(v -> {
                        onAppItemClick(item, v);
                    });
                    itemRows[rowIndex].addView(itemLayout, params);
                }
            }
        }

        textSpace1.setVisibility(View.VISIBLE);
        textSpace2.setVisibility(View.VISIBLE);
        shareText.setVisibility(View.VISIBLE);
    }

    /**
     * The clicked view is not used; only the item's pseudo-package name decides the route.
     */
    private void onAppItemClick(AppItem item, View view) {
        shareToApp(item.packageName);
    }

    /**
     * Runs on each bind and replaces the item view's background with the rounded white drawable.
     */
    private void applyRoundedBackground(View itemView) {
        if (itemView != null) {
            ViewCompat.setBackground(itemView, ResourcesCompat.getDrawable(context.getResources(),
                    R.drawable.rect_white_r4, null));
        }
    }

    /**
     * Each case starts the share first and then sets the InfocLogger index and the two report
     * actions. All three reports are sent after every click, whatever the helper's outcome. MORE,
     * and any name no case matches, opens the More dialog.
     */
    private void shareToApp(String packageName) {
        int index = -1;
        ResultPageReport.Act pageAct = ResultPageReport.Act.UNKNOWN;
        com.bravonex.app.infoc.editor.ResultPageReport.ResultAction cloudAct =
                com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.UNKNOWN;

        switch (packageName) {
            // MMS is resolved to the default SMS package and sent with isMMS true, so the message
            // text carries the SMS invitation from buildSendIntent.
            case "MMS":
                index = 13;
                sendToPackage(shareInfo, getDefaultSmsPackage(context), true);
                pageAct = ResultPageReport.Act.SHARE_MMS;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_MMS;
                break;

            case "com.bbm":
                index = 7;
                shareViaPackage(shareInfo, "com.bbm");
                pageAct = ResultPageReport.Act.SHARE_BBM;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_BBM;
                break;

            // The lite app has its own handler, which tries an explicit main activity before a
            // package-only start.
            case "com.facebook.lite":
                index = 51;
                shareToFacebookLite(shareInfo);
                pageAct = ResultPageReport.Act.SHARE_FB_LITE;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_FB_LITE;
                break;

            case PackageConstants.MESSENGER:
                index = 15;
                shareViaPackage(shareInfo, "com.facebook.orca");
                pageAct = ResultPageReport.Act.SHARE_FB_MESSENGER;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_FB_MESSENGER;
                break;

            case "com.google.android.gm":
                index = 28;
                shareViaPackage(shareInfo, "com.google.android.gm");
                pageAct = ResultPageReport.Act.SHARE_GMAIL;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_GMAIL;
                break;

            // A tap here goes straight to Instagram's share handler through shareToInstagram,
            // while a pick of the same component in the More dialog goes through sendToPackage,
            // which can route through EditPhotoForIG.
            case PackageConstants.INSTAGRAM:
                index = 5;
                shareToInstagram(shareInfo);
                pageAct = ResultPageReport.Act.SHARE_IG;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_IG;
                break;

            case "com.instagram.android_story":
                index = 74;
                shareToInstagramStory(shareInfo);
                pageAct = ResultPageReport.Act.SHARE_IG_STORY;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_IG_STORY;
                break;

            case PackageConstants.LINE:
                index = 10;
                shareToLine(shareInfo);
                pageAct = ResultPageReport.Act.SHARE_LINE;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_LINE;
                break;

            case "com.path":
                index = 6;
                shareViaPackage(shareInfo, "com.path");
                pageAct = ResultPageReport.Act.SHARE_PATH;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_PATH;
                break;

            case PackageConstants.QQ: // QQ
                index = 17;
                shareViaPackage(shareInfo, "com.tencent.mobileqq");
                pageAct = ResultPageReport.Act.SHARE_QQ;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_QQ;
                break;

            case PackageConstants.SNAPCHAT:
                index = 11;
                shareToSnapchat(shareInfo);
                pageAct = ResultPageReport.Act.SHARE_SNAPCHAT;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_SNAPCHAT;
                break;

            case PackageConstants.WEIBO:
                index = 19;
                shareViaPackage(shareInfo, "com.sina.weibo");
                pageAct = ResultPageReport.Act.SHARE_WEIBO;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_WEIBO;
                break;

            // Both WeChat entries go through shareToWechat, which chooses the chat or timeline
            // activity from the pseudo-name.
            case PackageConstants.WECHAT:
                index = 12;
                shareToWechat(shareInfo, "com.tencent.mm");
                pageAct = ResultPageReport.Act.SHARE_WECHAT;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_WECHAT;
                break;

            case "com.tencent.mm_friends":
                index = 16;
                shareToWechat(shareInfo, "com.tencent.mm_friends");
                pageAct = ResultPageReport.Act.SHARE_WECHAT_FRIEND_CIRCLE;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_WECHAT_FRIEND_CIRCLE;
                break;

            case PackageConstants.TWITTER:
                index = 14;
                shareViaPackage(shareInfo, "com.twitter.android");
                pageAct = ResultPageReport.Act.SHARE_TWITTER;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_TWITTER;
                break;

            case "com.viber.voip":
                index = 29;
                shareViaPackage(shareInfo, "com.viber.voip");
                pageAct = ResultPageReport.Act.SHARE_VIBER;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_VIBER;
                break;

            case "com.whatsapp":
                index = 8;
                shareViaPackage(shareInfo, "com.whatsapp");
                pageAct = ResultPageReport.Act.SHARE_WHATSAPP;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_WHATSAPP;
                break;

            // Because it is shared with default, any unrecognised name also lands here and opens
            // the dialog.
            case PackageConstants.MORE:
            default:

                // more share dialog
                index = 20;
                showMoreDialog();
                pageAct = ResultPageReport.Act.SHARE_MORE;
                cloudAct = com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_MORE;
                break;
        }

        // These reports use reportAsync, unlike the display reports in the constructor, and pass
        // ShareIcon.UNKNOWN because the specific action travels in pageAct and cloudAct.
        new InfocLogger.Reporter(infocSource).report(InfocLogger.create((byte) index, shareInfo));
        new ResultPageReport(
                pageAct,
                ResultPageReport.Companion.getFormat(shareInfo),
                0,
                "",
                "",
                ResultPageReport.Companion.countSelectedImages(),
                ResultPageReport.Companion.countNotSelectedImages(),
                ResultPageReport.ShareIcon.UNKNOWN
        ).reportAsync();
        new com.bravonex.app.infoc.editor.ResultPageReport(
                cloudAct,
                com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                0,
                "",
                "",
                com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
        ).reportAsync();
    }

    /**
     * Builds a new dialog on each call from the current shareInfo, so the targets listed match the
     * type of whatever selectItem last stored.
     */
    public void showMoreDialog() {
        new MoreShareDialog(context, shareInfo).show();
    }

    /**
     * Only the scanner from the most recent scanAndShare is tracked, so it is the only one
     * disconnected here.
     */
    @Override
    public void destroy() {
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
    }

    /**
     * An inner class, so it reads the card's context, shareInfo and infocSource and reuses its
     * intent builders. It shows an 80 percent wide dialog with a four-column grid of the
     * activities that accept the generic send intent, and it records a cancel when closed by back
     * or by a touch outside.
     */
    public class MoreShareDialog extends BaseDialog {

        /**
         * Package whose activities the constructor removes from the target list.
         */
        final String cleanMasterPackage = "com.cleanmaster.security";
        private ShareTargetAdapter appAdapter;
        private RecyclerView appList;
        RelativeLayout rootLayout;
        private OnAppPickListener pickListener;

        public MoreShareDialog(Context context, final ShareInfo newInfo) {
            super(context);
            // With no info or no card context, or when no intent is built, the constructor returns
            // before setContentView, and the dialog has no content.
            if (newInfo == null || ShareCard.this.context == null) {
                return;
            }

            final Intent send = ShareCard.this.buildShareIntent(newInfo);
            if (send == null) {
                return;
            }
            // Intent resolution ignores extras and flags, so pgMode and CLEAR_TOP don't change
            // which activities match this query; setFlags also drops the NEW_TASK flag
            // buildSendIntent set.
            send.putExtra("pgMode", NewShareActivity.class.getName());
            send.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infos;
            try {
                infos = packageManager.queryIntentActivities(send, 0);

                // Removing at i and then stepping i and end back by one keeps the scan from
                // skipping the element that shifts into slot i. Example: with five matches and a
                // removal at index 1, index 1 is checked again and end becomes 4. An exception
                // from the query or the loop leaves the grid empty.
                for (int i = 0, end = infos.size(); i < end; i++) {
                    ResolveInfo info = infos.get(i);
                    if (cleanMasterPackage.equals(info.activityInfo.packageName)) {
                        infos.remove(i);
                        i--;
                        end--;
                    }
                }
            } catch (Exception e) {
                infos = new ArrayList<>(0);
            }

            // The same list feeds the adapter and the click handler, so pos from the adapter
            // indexes straight into it.
            final List<ResolveInfo> resolveList = infos;

            setContentView(R.layout.cloud_share_on);
            setWidthPercent(80);

            rootLayout = (RelativeLayout)findViewById(R.id.rl_cloud_share_on);
            appList = (RecyclerView) findViewById(R.id.rv_share_apps);
            GridLayoutManager manager = new GridLayoutManager(ShareCard.this.context, 4);
            appList.setLayoutManager(manager);
            appAdapter = new ShareTargetAdapter(ShareCard.this.context, resolveList);
            appAdapter.setOnItemClickListener((view, pos) -> {
                this.onAppPicked(resolveList, newInfo, view, pos);
            });
            appList.setAdapter(appAdapter);

            // Key handling goes to onDialogKey, which consumes every key.
            setOnKeyListener((di, kc, ke) -> MoreShareDialog.this.onDialogKey(di, kc, ke));
        }

        /**
         * Known components are passed to handleKnownResolve so they reuse the card's own routes.
         * Any other pick gets a fresh generic intent made explicit with the picked package and
         * class.
         */
        private void onAppPicked(List<ResolveInfo> resolveList, ShareInfo newInfo, View view, int pos) {
            final ResolveInfo info = resolveList.get(pos);
            if (pickListener != null) {
                pickListener.onAppPicked(info);
            }
            if (!handleKnownResolve(info)) {
                final String pkg = info.activityInfo.packageName;
                final String cls = info.activityInfo.name;

                // buildShareIntent returns null only for a null ShareInfo, and the constructor
                // returned early in that case before this listener was set.
                final Intent send = buildShareIntent(newInfo);

                send.setComponent(new ComponentName(pkg, cls));

                // The app isPhotoGridApp matches is started for a result with request code 44251,
                // which needs context to be an Activity. Any other target is started plainly, and
                // a missing activity is only logged.
                if (isPhotoGridApp(info)) {
                    // 如果分享到Photogrid，设置参数
                    send.putExtra("pgMode", NewShareActivity.class.getName());
                    send.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).startActivityForResult(send, 44251);
                } else {
                    try {
                        context.startActivity(send);
                    } catch (ActivityNotFoundException ane) {
                        AppLogger.logException(ane);
                    }
                }
            }
            // DISMISS this dialog
            MoreShareDialog.this.dismiss();

            // The dialog has already been dismissed whether or not the share started. The reports
            // then log the picked activity's class name and its label, loaded through the package
            // manager for each report.
            final PackageManager packageManager = context.getPackageManager();
            new InfocLogger.Reporter(infocSource).report(InfocLogger.createWithLabel((byte) 43, shareInfo, info.activityInfo.name, info.activityInfo.loadLabel(packageManager).toString()));
            new ResultPageReport(
                    ResultPageReport.Act.SHARE_MORE_SHARE,
                    ResultPageReport.Companion.getFormat(shareInfo),
                    0,
                    info.activityInfo.name,
                    info.activityInfo.loadLabel(packageManager).toString(),
                    ResultPageReport.Companion.countSelectedImages(),
                    ResultPageReport.Companion.countNotSelectedImages(),
                    ResultPageReport.ShareIcon.UNKNOWN
            ).reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(
                    com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_MORE_SHARE,
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                    0,
                    info.activityInfo.name,
                    info.activityInfo.loadLabel(packageManager).toString(),
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
            ).reportAsync();
        }

        /**
         * Only KEYCODE_BACK reports a cancel and dismisses. The method returns true for every key
         * code, so the dialog consumes all keys, and back is handled only here.
         */
        private boolean onDialogKey(DialogInterface di, int kc, KeyEvent ke) {
            switch (kc) {
                case KeyEvent.KEYCODE_BACK:
                    new InfocLogger.Reporter(infocSource).report(InfocLogger.createWithLabel((byte) 43, shareInfo, "cancel", ""));
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_MORE_SHARE,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "cancel",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.UNKNOWN
                    ).reportAsync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_MORE_SHARE,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "cancel",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
                    ).reportAsync();
                    this.dismiss();
                    break;
            }
            return true;
        }

        /**
         * A down press outside the root layout's screen bounds counts as a cancel: the three
         * reports are sent and the dialog is dismissed, and the event still goes on to the base
         * class.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View rootView = rootLayout;
                if (isOutsideView(rootView, (int) event.getRawX(), (int) event.getRawY())) {
                    new InfocLogger.Reporter(infocSource).report(InfocLogger.createWithLabel((byte) 43, shareInfo, "cancel", ""));
                    new ResultPageReport(
                            ResultPageReport.Act.SHARE_MORE_SHARE,
                            ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "cancel",
                            "",
                            ResultPageReport.Companion.countSelectedImages(),
                            ResultPageReport.Companion.countNotSelectedImages(),
                            ResultPageReport.ShareIcon.UNKNOWN
                    ).reportAsync();
                    new com.bravonex.app.infoc.editor.ResultPageReport(
                            com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.SHARE_MORE_SHARE,
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                            0,
                            "cancel",
                            "",
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                            com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
                    ).reportAsync();
                    dismiss();
                }
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * Compares raw screen coordinates with the view's on-screen rectangle, with the edges
         * counted as inside. Example: a view at (100, 200) that is 300 by 400 px treats x from 100
         * to 400 and y from 200 to 600 as inside, so x = 401 is outside.
         */
        private boolean isOutsideView(View v, int x, int y) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            return (x < viewX)
                    || (x > viewX + v.getWidth())
                    || (y < viewY)
                    || (y > viewY + v.getHeight());
        }

    }

    /**
     * The generic intent, with the ShareInfo's own uri as the stream and the app tag as the text.
     */
    private Intent buildShareIntent(ShareInfo info) {
        return buildSendIntent(info, null, false, false, false);
    }

    /**
     * Returns null only when info is null. A given fileUri replaces info.getUri() as the
     * stream. For the text, isMMS wins over isWhatsapp, which wins over isWechat. MMS and WhatsApp
     * get their invitation text with a tracking link, WeChat gets no text, and every other target
     * gets the app tag. NEW_TASK lets the intent start from a non-Activity context.
     */
    private Intent buildSendIntent(ShareInfo info, Uri fileUri, boolean isMMS, boolean isWhatsapp, boolean isWechat) {
        if (info == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from ShareInfo.getTypeName, so only activities that accept that type
        // match the intent.
        intent.setType(info.getTypeName());
        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, info.getUri());
        }
        if (isMMS) {
            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getResources().getString(R.string.download_photogrid_to_try_it)
                    + "\nhttps://media.share.example/common/redirect/app-track?app_mms_gp");
        } else if (isWhatsapp) {
            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getResources().getString(R.string.share_whatsapp)
                    + " https://media.share.example/common/redirect/app-track?app_whatsapp");
        } else if (!isWechat) {
            intent.putExtra(Intent.EXTRA_TEXT, CloudConstants.APP_TAG + " ");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null for any package other than WeChat and its timeline pseudo-name. Both give a
     * send intent with no text, aimed at an activity inside the WeChat package: the image share
     * screen for chat and the timeline screen for the pseudo-name.
     */
    private Intent buildComponentIntent(ShareInfo info, String pkg) {
        if (!PackageConstants.WECHAT.equals(pkg)
                && !"com.tencent.mm_friends".equals(pkg)) {
            return null;
        }

        final Intent intent = buildSendIntent(info, null, false, false, true);
        if (intent == null) {
            return null;
        }

        ComponentName componentName = null;
        if(PackageConstants.WECHAT.equals(pkg)) {
            componentName = new ComponentName(PackageConstants.WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        } else if("com.tencent.mm_friends".equals(pkg)) {
            componentName = new ComponentName(PackageConstants.WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        }

        if (componentName != null) {
            intent.setComponent(componentName);
        }
        return intent;
    }

    /**
     * Only the exact package name matters; the activity class is ignored.
     */
    private boolean isPhotoGridApp(ResolveInfo info){
        if ("com.gallevio.photogrid".equals(info.activityInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Every route through here passes isMMS false. Only shareToApp's MMS case calls sendToPackage
     * directly with true.
     */
    private void shareViaPackage(ShareInfo info, String pkgName) {
        sendToPackage(info, pkgName, false);
    }

    /**
     * WhatsApp and WeChat get their own text whatever isMMS is, and any other package gets the SMS
     * text only when isMMS is set.
     */
    private void sendToPackage(ShareInfo info, String pkgName, boolean isMMS) {
        if (info == null || context == null) {
            return;
        }

        Intent intent = null;
        if (PackageConstants.WHATSAPP.equals(pkgName)) {
            intent = buildSendIntent(info, null, false, true, false);
        } else if (PackageConstants.WECHAT.equals(pkgName)) {
            intent = buildSendIntent(info, null, false, false, true);
        } else {
            intent = buildSendIntent(info, null, isMMS, false, false);
        }

        if (intent == null) {
            return;
        }

        // The video check runs after the intent is built and returns before any package is set or
        // activity started.
        if (info.isVideoType() &&
                (PackageConstants.SNAPCHAT.equalsIgnoreCase(pkgName)
                        || PackageConstants.WEIBO.equalsIgnoreCase(pkgName)
                        || "MMS".equalsIgnoreCase(pkgName))) {
            showVideoSharingToast();
            return;
        }

        // getDefaultSmsPackage can return null when the device has no default SMS app. In that
        // case no package is set and the system resolves the send intent across all apps.
        if (pkgName != null) {
            intent.setPackage(pkgName);
        }

        // LINE is pinned to its chat picker here; setClassName replaces the bare package with an
        // explicit component.
        if (PackageConstants.LINE.equals(pkgName)) {
            intent.setClassName(PackageConstants.LINE,
                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        }

        if (PackageConstants.INSTAGRAM.equals(pkgName)) {
            // When isVideoType() is false and InfocLogger.getLimit(true) is positive, Instagram
            // shares go through EditPhotoForIG first, with the path and the ShareInfo passed as
            // extras.
            if (!info.isVideoType() && InfocLogger.getLimit(true) > 0) {
                intent.putExtra("image_path", info.getPath());
                intent.putExtra("share_info", info);
                intent.setClass(context, EditPhotoForIG.class);
            }
        }

        // A failure to start is logged and otherwise ignored, so shareToApp still sends its
        // reports afterwards.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("ShareCard", "target " + pkgName, e);
        }
    }


    /**
     * The Moments pseudo-name with isVideoType() shows the toast instead of sharing. Otherwise the
     * explicit WeChat activity is tried first, then the WeChat package with no component. The
     * retry sits outside the try, so a failure there propagates to the caller.
     */
    private void shareToWechat(ShareInfo info, String pkgName) {
        Intent intent = buildComponentIntent(info, pkgName);
        if (pkgName.equalsIgnoreCase("com.tencent.mm_friends")
                && info.isVideoType()) {
            showVideoSharingToast();
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            intent.setPackage(PackageConstants.WECHAT);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("ShareCard", "target " + pkgName, e);
        }
    }

    /**
     * Tries the lite app's main activity first and, when startActivitySafely reports failure,
     * retries with only the package set. The text is the app tag.
     */
    private void shareToFacebookLite(ShareInfo info) {
        Intent send = buildSendIntent(info, null, false, false, false);
        send.setComponent(new ComponentName("com.facebook.lite", "com.facebook.lite.MainActivity"));
        if (!AsyncRunner.startActivitySafely(context, send)) {
            send.setComponent(null);
            send.setPackage("com.facebook.lite");
            AsyncRunner.startActivitySafely(context, send);
        }
    }

    /**
     * Snapchat passes an empty second activity, so when its landing activity can't be found
     * scanAndShare goes straight to the package-only start.
     */
    private void shareToSnapchat(ShareInfo info) {
        if (info == null || context == null) {
            return;
        }

        scanAndShare(info, PackageConstants.SNAPCHAT, snapchatLandingActivity, "");
    }

    /**
     * LINE has two explicit activities to try before the package-only start.
     */
    private void shareToLine(ShareInfo info) {
        if (info == null || context == null) {
            return;
        }

        scanAndShare(info, PackageConstants.LINE, lineSelectChatActivity, lineSelectChatLaunchActivity);
    }

    /**
     * Unlike the feed route, the story intent carries no text and starts through
     * AsyncRunner.startActivitySafely.
     */
    private void shareToInstagramStory(ShareInfo info) {
        final Intent it = new Intent(Intent.ACTION_SEND);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType(info.getTypeName());
        it.setClassName(PackageConstants.INSTAGRAM, "com.instagram.share.handleractivity.StoryShareHandlerActivity");
        it.putExtra(Intent.EXTRA_STREAM, info.getUri());

        AsyncRunner.startActivitySafely(context, it);
    }

    /**
     * Builds its own intent rather than using buildSendIntent, with the same stream, app-tag text
     * and NEW_TASK flag, but aimed at Instagram's share handler. A start failure only prints the
     * stack trace.
     */
    private void shareToInstagram(ShareInfo info) {
        final Intent it = new Intent(Intent.ACTION_SEND);
        it.setType(info.getTypeName());
        it.putExtra(Intent.EXTRA_STREAM, info.getUri());
        it.putExtra(Intent.EXTRA_TEXT, CloudConstants.APP_TAG + " ");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClassName(PackageConstants.INSTAGRAM, "com.instagram.share.handleractivity.ShareHandlerActivity");
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the picked activity is one of six known package and class pairs, after
     * starting the card's route for it. Messenger, Instagram, Twitter and WhatsApp go through
     * sendToPackage, and LINE and Snapchat go through the scanner route. A known package with a
     * different class, or any other app, returns false, and the dialog starts the pick itself.
     */
    private boolean handleKnownResolve(ResolveInfo info) {
        String rPkg = info.activityInfo.packageName;
        String rCls = info.activityInfo.name;
        if (PackageConstants.MESSENGER.equals(rPkg)
                && messengerShareActivity.equals(rCls)) {
            shareViaPackage(shareInfo, PackageConstants.MESSENGER);
            return true;
        } else if (PackageConstants.LINE.equals(rPkg)
                && lineSelectChatActivity.equals(rCls)) {
            shareToLine(shareInfo);
            return true;
        } else if (PackageConstants.SNAPCHAT.equals(rPkg)
                && snapchatLandingActivity.equals(rCls)) {
            shareToSnapchat(shareInfo);
            return true;
        } else if (PackageConstants.INSTAGRAM.equals(rPkg)
                && instagramShareActivity.equals(rCls)) {
            shareViaPackage(shareInfo, PackageConstants.INSTAGRAM);
            return true;
        } else if (PackageConstants.TWITTER.equals(rPkg)
                && twitterComposerActivity.equals(rCls)) {
            shareViaPackage(shareInfo, PackageConstants.TWITTER);
            return true;
        } else if (PackageConstants.WHATSAPP.equals(rPkg)
                && whatsappContactPicker.equals(rCls)) {
            shareViaPackage(shareInfo, PackageConstants.WHATSAPP);
            return true;
        } else {
            return false;
        }
    }

    // 扫描要分享的图片，扫描完成后分享
    private void scanAndShare(final ShareInfo info, final String className, final String activityName, final String activityName2) {
        // The one-element array lets the anonymous client reach the connection created after it.
        // The client scans info's path on connect and, when the scan completes, shares the uri the
        // scanner returns instead of info.getUri().
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                if (info != null && connection[0] != null && connection[0].isConnected())
                    connection[0].scanFile(info.getPath(), null);
            }
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (connection[0] != null) {
                    connection[0].disconnect();
                }

                // A null uri from the scan still gives an intent with info's own uri as the
                // stream, because buildSendIntent falls back when fileUri is null.
                Intent intent = buildSendIntent(info, uri, false, false, false);
                if (intent == null) return;
                intent.setClassName(className, activityName);
                // setFlags replaces every flag, including the NEW_TASK that buildSendIntent added,
                // and leaves only CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    if (context != null) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // The fallback order is the first activity, then activityName2 when it is
                    // non-empty, then the package alone through startWithPackage. Only
                    // ActivityNotFoundException moves the share to the next step.
                    if (!TextUtils.isEmpty(activityName2)) {
                        intent.setClassName(className, activityName2);

                        try {
                            if (context != null) {
                                context.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e1) {
                            startWithPackage(intent, className);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        startWithPackage(intent, className);
                    }
                }
            }
        };
        // The connection binds through the application context. Storing it in mediaScanner lets
        // destroy disconnect it if the card goes away before the scan completes.
        connection[0] = new MediaScannerConnection(TheApplication.getAppContext(), client);
        mediaScanner = connection[0];
        mediaScanner.connect();
    }

    /**
     * The component is cleared because an explicit class would still take precedence over the
     * package. With only the package set, any matching activity in that app can take the intent.
     */
    private void startWithPackage(Intent intent, String className) {
        if (intent != null) {
            intent.setComponent(null);
            intent.setPackage(className);
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shown where a video share is refused, using the card's context.
     */
    private void showVideoSharingToast() {
        Toast.makeText(context, context.getResources().getString(R.string.video_sharing_dialog), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the PGShareActivity intent but doesn't start it: the intent goes to
     * listener.onIntent. Nothing happens when info is null, when context isn't an Activity, or
     * when listener is null.
     */
    public static void startShare(Context context,
            ShareInfo info, NewShareActivity.IntentListener listener, int trackIndex) {
        if (info != null && context instanceof Activity) {
            Intent intent = new Intent(context, PGShareActivity.class);
            intent.putExtra("image_path", info.getPath());
            intent.putExtra("isShare", true);
            intent.putExtra("filemime", info.getTypeName());
            intent.putExtra("entry", "NewSharePage");
            ArrayList<String> tags = new ArrayList<>();
            // Entry source 2 is checked first. Otherwise && binds tighter than ||, so the next
            // branch runs when currentMode is neither 7 nor 10, or when selectedEffectId is 0 or
            // less. Example: mode 7 with effect 12000 fails that test and, being 10000 or more,
            // gets #WowClip; mode 15 with effect 0 passes it and, unless the entry source is 10,
            // gets #Meme.
            if (InfocLogger.getEntrySource() == 2) {
                tags.add("#VenusFilter ");
            } else if (AppState.currentMode != 7 && AppState.currentMode != 10
                    || CameraState.selectedEffectId <= 0) {
                // Within this branch, entry source 10 is checked before the mode checks, and a
                // mode that matches none of them adds no tag.
                if (InfocLogger.getEntrySource() == 10) {
                    tags.add("#love ");
                    tags.add("#twinkle ");
                    tags.add(CloudConstants.APP_TAG + " ");
                } else if (AppState.currentMode == 15) {
                    tags.add("#Meme ");
                } else if (AppState.currentMode == 14) {
                    tags.add("#Pattern ");
                } else if (ImageContainer.getInstance().isVideoGridMode()) {
                    tags.add("#VideoGrid ");
                }
            } else if (CameraState.selectedEffectId >= 10000) {
                tags.add("#WowClip ");
            } else {
                tags.add("#WowFilter ");
            }
            // Tags are attached only for trackIndex 0 with a non-empty list; in any other case the
            // intent is passed on without them.
            if (tags.size() > 0 && trackIndex == 0) {
                intent.putStringArrayListExtra("shareTag", tags);
            } else {
                Logger.log("no tag");
            }
            if (listener != null) {
                listener.onIntent(intent);
            }
        }
    }

    /**
     * Telephony.Sms.getDefaultSmsPackage returns null when no default SMS app is set.
     */
    private String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /**
     * Only an item whose sort order is 0 replaces shareInfo, and that item is cast to ShareInfo;
     * the index is stored in either case. The button list from the constructor is not rebuilt, so
     * the offered apps stay those chosen for the first ShareInfo.
     */
    @Override
    public void selectItem(Sortable item, int index) {
        if (item.getSortOrder() == 0) {
            shareInfo = (ShareInfo) item;
        }
        selectedIndex = index;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
