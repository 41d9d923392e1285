/*
 * Builds and shows the app's overflow popup menu anchored to a view, and routes taps on its rows
 * to settings, a feedback mail, purchase, an ads-info dialog or the profile screen. Each show()
 * rebuilds the row list from static tables of {item id, title string, icon font string}. Rows are
 * filtered by premium status and a config flag, and a pay-check or premium group is appended
 * depending on the constructor's showExtras, menuType and flavor. The class is its own list click
 * listener, so the row id becomes the switch key in handleItemClick. setAnchor must be called
 * before show, and most click branches end by calling dismiss.
 */
package com.bravonex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.view.ViewCompat;

import com.bravonex.app.common.PurchaseFlow;
import com.bravonex.app.common.StorageUtils;
import com.bravonex.app.common.display.DensityUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.infoc.ChannelTracker;
import com.bravonex.app.infoc.gridplus.GridPlusReporter;
import com.bravonex.app.release.Preference;
import com.bravonex.baselib.analytics.event.MainPageEvent;
import com.bravonex.baselib.analytics.vido.MainPageStats;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppConfig;
import com.bravonex.baselib.config.PopupWidthUtils;
import com.bravonex.baselib.config.RegionUtils;
import com.bravonex.baselib.util.SignatureUtils;
import com.bravonex.baselib.release.GdprCheckUtils;
import com.bravonex.baselib.settings.PrefSettings;

import java.util.ArrayList;
import java.util.Date;

public class SettingsPopupMenu implements AdapterView.OnItemClickListener {

    /**
     * Rows that are always considered first, in table order; each entry is {item id, title string
     * resource, icon font string resource}, and isItemVisible decides which of them appear.
     */
    private static final Object[][] primaryItems;
    /**
     * Pay-check group, appended only when showExtras is set, flavor is not 1 and menuType is 1.
     */
    private static final Object[][] payItems = {
            {7, R.string.popupmenu_pay_check, R.string.iconfont_wallet},
            {8, R.string.popupmenu_pay_lifelong_tip, R.string.iconfont_deco_crown}
    };
    /**
     * Premium group, appended instead of the pay-check group when showExtras is set, flavor is not
     * 1 and menuType is anything but 1.
     */
    private static final Object[][] premiumItems = {
            {9, R.string.popupmenu_purchase, R.string.iconfont_ico_premium_ad}
    };

    static {
        primaryItems = new Object[][]{
                {0, R.string.popupmenu_setting, R.string.iconfont_icon_settings},
                {6, R.string.popupmenu_feedback, R.string.iconfont_menu_feedback},
                {10, R.string.premium_feeedback, R.string.iconfont_menu_feedback},
                {12, R.string.profile_title, R.string.iconfont_icon_toolbar_me},
        };
    }

    /**
     * Row model handed to PopupListAdapter; its ids match the first column of the static tables
     * and the cases in handleItemClick.
     */
    public class PopupItem {
        private int itemId;
        private boolean enabled;
        private int titleRes;
        private int iconRes;
        private boolean visible;

        public PopupItem(int itemId, int titleRes, int iconRes, boolean enabled, boolean visible) {
            this.itemId = itemId;
            this.enabled = enabled;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.visible = visible;
        }

        public int getItemId() {
            return itemId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Walks primaryItems in table order, skips rows that isItemVisible rejects, then appends at
     * most one extra group. Example: showExtras true, flavor 0, menuType 1, a non-premium user and
     * the profile flag off give ids 0, 6, 7, 8 in that order.
     */
    private ArrayList<PopupItem> buildItems() {
        ArrayList<PopupItem> items = new ArrayList<>();

        for (int i = 0; i < primaryItems.length; i++) {
            int itemId = (int) primaryItems[i][0];
            if (isItemVisible(itemId)) {
                items.add(
                        new PopupItem(
                                itemId,
                                (Integer) primaryItems[i][1],
                                (Integer) primaryItems[i][2],
                                isChecked(itemId),
                                isEnabled(itemId)));
            }
        }

        // showExtras false or flavor 1 suppresses both extra groups, so only the primary rows
        // remain.
        if (showExtras && flavor != 1) {
            if (menuType != 1) {
                addPremiumItems(items);
            } else {
                addPayCheckItems(items);
            }
        }

        return items;
    }

    /**
     * Appends every premium row with no visibility check, in table order.
     */
    private void addPremiumItems(ArrayList<SettingsPopupMenu.PopupItem> list) {
        for (int i = 0; i < premiumItems.length; i++) {
            int itemId = (int) premiumItems[i][0];
            list.add(
                    new PopupItem(
                            itemId,
                            (Integer) premiumItems[i][1],
                            (Integer) premiumItems[i][2],
                            isChecked(itemId),
                            isEnabled(itemId)));
        }
    }

    /**
     * Appends both pay-check rows with no visibility check, in table order.
     */
    private void addPayCheckItems(ArrayList<SettingsPopupMenu.PopupItem> list) {
        for (int i = 0; i < payItems.length; i++) {
            int itemId = (int) payItems[i][0];
            list.add(
                    new PopupItem(
                            itemId,
                            (Integer) payItems[i][1],
                            (Integer) payItems[i][2],
                            isChecked(itemId),
                            isEnabled(itemId)));
        }
    }

    /**
     * Ids 6 and 10 depend on premium status in opposite ways, so a user sees either the plain
     * feedback row or the premium one. Id 12 follows the profile-entry config flag. Every other id
     * is always shown.
     */
    private boolean isItemVisible(int id) {
        switch (id) {
            case 6:
                return !IabUtils.isPremiumUser();
            case 10:
                return IabUtils.isPremiumUser();
            case 12:
                return AppConfig.INSTANCE.getMy_profile_entry_enabled();
            default:
                return true;
        }
    }

    private boolean isChecked(int id) {
        return false;
    }

    /**
     * Returns false only for the settings row, id 0, and true for every other id.
     */
    private boolean isEnabled(int id) {
        if (id == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Most cases report a numeric action to GridPlusReporter before acting; id 12 sends two
     * main-page analytics records instead, and id 8 reports nothing. Id 8 opens a dialog and
     * leaves the popup showing, while 7 and 9 are dismissed inside openPurchase.
     */
    private void handleItemClick(int id) {

        switch (id) {
            case 0:
                GridPlusReporter.reportAction((byte) 1);
                openSettings();
                dismiss();
                break;
            case 6:
                GridPlusReporter.reportAction((byte) 9);
                Intent intent = buildFeedbackIntent(false);
                TheApplication.getAppContext().startActivity(intent);
                dismiss();
                break;
            case 7:
            case 9:
                GridPlusReporter.reportAction((byte) 10);
                openPurchase();
                break;
            case 8:
                showAdsDialog();
                break;
            case 10:
                GridPlusReporter.reportAction((byte) 11);
                intent = buildFeedbackIntent(true);
                TheApplication.getAppContext().startActivity(intent);
                dismiss();
                break;
            case 12:
                // Two separate analytics records are sent asynchronously for the profile click
                // before the screen opens.
                new MainPageEvent(MainPageEvent.Feature.MY_PROFILE,
                        MainPageEvent.Action.CLICK,
                        MainPageEvent.Portal.OTHER,
                        MainPageEvent.KeyFeature.OTHER).reportAsync();

                new MainPageStats(MainPageStats.MainFeature.MY_PROFILE,
                        MainPageStats.MainAction.CLICK,
                        MainPageStats.Portal.OTHER,
                        MainPageStats.KeyFeature.OTHER).reportAsync();

                openProfile();
                dismiss();
                break;

        }
    }

    /**
     * The long row id from the adapter is narrowed to int and used directly as the item id, so the
     * adapter's getItemId has to return PopupItem ids, not list positions.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        handleItemClick((int) id);
    }

    private Context context;
    private View anchorView;
    private int menuType;
    private int flavor;
    private boolean isMember;
    private boolean isPro;
    private boolean showExtras = false;
    private boolean fromTopBar = false;
    private boolean isHomeMenu = false;

    /**
     * Stores the display flags and derives menuMode immediately, so menuMode is fixed for the
     * lifetime of this menu.
     */
    public SettingsPopupMenu(Context context, boolean isMember, boolean isPro, boolean showExtras, int menuType, int flavor, boolean isHomeMenu) {
        this.context = context;
        this.isPro = isPro;
        this.isMember = isMember;
        this.menuType = menuType;
        this.flavor = flavor;
        this.showExtras = showExtras;
        this.isHomeMenu = isHomeMenu;
        initMode();
    }

    /**
     * Resolves the component against the application context, but starts it with the menu's own
     * context.
     */
    private void openProfile() {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MyProfileActivity.class);
        context.startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(context, Preference.class);
        context.startActivity(intent);
    }

    /**
     * Read only by openPurchase; it stays 0 unless initMode sees showExtras set, menuType 1 and
     * flavor not 1.
     */
    private int menuMode = 0;//0: normal, 1: pay check

    /**
     * With showExtras false, or flavor 1, menuMode keeps its initial 0; the branches mirror the
     * group choice made in buildItems.
     */
    private void initMode() {
        if (showExtras) {
            if (menuType != 1 && flavor != 1) {
                menuMode = 0;
            } else if (menuType == 1 && flavor != 1) {
                menuMode = 1;
            }
        }
    }

    /**
     * Holds the window that is currently shown; it is null before the first show and after
     * dismiss.
     */
    ListPopupWindow popupWindow;

    /**
     * Builds a fresh adapter from buildItems each time, so premium status and the config flag are
     * re-read on every show. The home style uses a fixed 170dp width and a custom background,
     * while other styles size the window from the measured adapter content.
     */
    private ListPopupWindow createPopup() {
        PopupListAdapter adapter = new PopupListAdapter(context, buildItems(), this.isHomeMenu);
        ListPopupWindow window = new ListPopupWindow(context);
        window.setAdapter(adapter);
        window.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        window.setAnchorView(anchorView);
        if (this.isHomeMenu) {
            window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_home_setting_popup));
            window.setContentWidth(DensityUtils.dpToPx(context, 170.0F));
        } else {
            window.setContentWidth(PopupWidthUtils.measureContentWidth(context, adapter));
        }

        // A modal window receives all touch and key input, and a touch outside its content closes
        // it.
        window.setModal(true);
        return window;
    }

    /**
     * Skips showing when the context is a finishing activity, because a window cannot be attached
     * to it.
     */
    public void show(boolean fromTopBar) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
    	
        popupWindow = createPopup();
        this.fromTopBar = fromTopBar;
        popupWindow.show();
        // The list view exists only after show(), so the home-style changes, a transparent
        // selector and zero elevation on the list's container, have to come after the show call.
        if (this.isHomeMenu && popupWindow.getListView() != null) {
            ListView lv = popupWindow.getListView();
            lv.setSelector(R.color.transparent);
            ViewGroup parent = (ViewGroup) lv.getParent();
            ViewCompat.setElevation(parent, 0.0F);
        }
    }

    /**
     * Dismisses the window if it is still showing and clears the field, so a repeated call or a
     * call before show does nothing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    public void setAnchor(View v) {
        this.anchorView = v;
    }

    /**
     * The message is the first string, a blank line, then the second string parsed as HTML so its
     * markup renders. An outside touch does not close the dialog; the OK button dismisses it.
     */
    private void showAdsDialog() {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getResources().getString(R.string.remove_ads_permanently_content_first)).append("\n\n").append(Html.fromHtml(context.getResources().getString(R.string.remove_ads_permanently_content_second)));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.remove_ads_permanently_title)
                .setMessage(builder)
                .setPositiveButton(R.string.remove_ads_permanently_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Starts the purchase flow only in pay-check mode (menuMode 1); in any other mode a tap on 7
     * or 9 just closes the menu. The context is cast to Activity, so it has to be one whenever
     * menuMode is 1.
     */
    @Deprecated
    private void openPurchase() {
        if (menuMode == 1)
            PurchaseFlow.create(
                    false, (Activity) context
            ).start();

        dismiss();
    }

    /**
     * Builds a send-mail intent whose body is blank room for the user followed by a diagnostics
     * block. The twelve leading newlines leave typing space above the dashed separator. Support
     * requests (isSupport true) add two membership lines to the block and a prefix to the subject.
     */
    public static Intent buildFeedbackIntent(boolean isSupport) {
        boolean isCNVersion = RegionUtils.isChinaVersion(TheApplication.getAppContext());
        // The version label gains a -cn suffix inside the parentheses for the China build, and the
        // same label also ends the subject line.
        String versionName = "7.72 (77200001-1" + (isCNVersion ? "-cn" : "")
                + ")";
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n\n\n\n\n\n\n\n\n\n\n-----\n\nApp Name : " + TheApplication.getAppContext().getString(R.string.app_name));
        builder.append("\nApp Version : " + versionName);
        builder.append("\nDevice : " + Build.MODEL);
        builder.append("\nOS Version : " + Build.VERSION.RELEASE);
        if (isSupport) {
            builder.append("\n會員到期日 : " + PrefSettings.INSTANCE.getMember_plan_due_date());
            builder.append("\n黃金會員 : " + PrefSettings.INSTANCE.getMember_plan_name());
        }

        // get storage space
        String storageInfo = StorageUtils.getAvailableStorage(TheApplication.getAppContext());
        // An empty storage string omits the Available line entirely.
        if (!storageInfo.equals("")) {
            builder.append("\nAvailable : " + storageInfo);
        }
        builder.append("\nDate : " + new Date().toString());
        // Writes true or false, depending on whether the app's signature hash equals the fixed
        // value.
        builder.append("\nSigned : " + (SignatureUtils.getSignatureHash(TheApplication.getAppContext()).equals(
                "w1F/4rvk0yWMkRdOAOt2oeeq8Vg=")));
        String installer = TheApplication.getAppContext().getPackageManager().getInstallerPackageName(TheApplication.getAppContext().getPackageName());
        // A null or empty installer name is printed as unknown.
        builder.append("\nInstaller : " + (TextUtils.isEmpty(installer) ? "unknown" : installer));
        builder.append("\nchannel : " + ChannelTracker.getInstance().getChannel());
        builder.append("\naid : " + GdprCheckUtils.getAid());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the apps that can handle the intent to mail clients.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{TheApplication.getAppContext().getString(R.string.feedback_email_inbox)});
        intent.putExtra(Intent.EXTRA_SUBJECT, (isSupport ? TheApplication.getAppContext().getString(R.string.feedback_premium_prefix) : "") + TheApplication.getAppContext().getString(R.string.premium_email_title) + " " + versionName);
        intent.putExtra(Intent.EXTRA_TEXT, TheApplication.getAppContext().getString(R.string.premium_email_content) + '\n' + builder.toString());
        // When StorageUtils reports that mail package as available, the intent is pinned to it and
        // given the new-task flag; otherwise no package or flags are set here.
        if (StorageUtils.isGmailAvailable(TheApplication.getAppContext())) {
            intent.setPackage("com.google.android.gm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
