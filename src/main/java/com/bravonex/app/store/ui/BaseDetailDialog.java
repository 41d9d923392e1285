/*
 * Shows a detail dialog for one downloadable resource and drives its download. The resource is
 * read from the fragment arguments, a shared layout is inflated, and a ResourceStatus is worked
 * out from the local resource list, purchase and billing state, and premium state. setStatus then
 * switches the button text and which areas are visible. The download button acts according to that
 * status. A download runs FileDownloader on a worker thread, and its listener posts Messages to
 * DownloadHandler, which updates progress and calls onDownloadSuccess or onDownloadFailed on the
 * handler's thread. Subclasses supply the archive path, the local resource list, extra views and
 * data, and the video flow. Premium changes from the EventBus re-run the status check.
 */
package com.bravonex.app.store.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.app.R;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.app.store.event.PremiumChangedEvent;
import com.bravonex.baselib.ObserverAdapter;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.download.FileDownloader;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.event.RxUtils;
import com.bravonex.baselib.event.model.DismissEvent;
import com.bravonex.baselib.file.PathUtils;
import com.bravonex.baselib.permission.PermissionChecker;
import com.bravonex.baselib.permission.PermissionRequest;
import com.bravonex.baselib.premium.PremiumUtils;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourcePurchaseUtils;
import com.bravonex.baselib.stats.data.ReportParams;
import com.bravonex.baselib.analytics.event.MaterialStatsEvent;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.Metrics;
import com.bravonex.baselib.analytics.vido.VidoMaterialEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.ui.PhotoGridDialogFragment;
import com.bravonex.baselib.ui.anim.ViewAnimHelper;
import com.bravonex.baselib.view.HeaderFooterGridView;
import com.bravonex.cloudlib.ads.AdUserUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 此类是资源详情面板
 * <p/>
 * Fragment基类
 */
public abstract class BaseDetailDialog<T extends BaseResourcesInfo> extends PhotoGridDialogFragment implements View.OnClickListener {

    /**
     * Receives onDownloadFinished and onUseResource. It is cleared in onDetach, so no result is
     * delivered to it after detach.
     */
    private DownloadCallback downloadCallback;
    private ResourceActionListener resourceListener;
    /**
     * Receives the premium clicks and the start-download request for PAYED and UNPAY resources.
     * When it is null those clicks do nothing.
     */
    private DownloadActionListener actionListener;

    private FragmentActivity fragmentActivity;
    /**
     * Mirrors setUserVisibleHint. It decides whether showing the be-premium link is reported right
     * away.
     */
    private boolean userVisible;
    /**
     * Makes reportUnpayShown send its stats at most once per dialog instance, however often the
     * status becomes UNPAY.
     */
    private boolean statsReported;

    protected T resource;

    /**
     * Comes from resolveArchivePath every time the resource is set, in loadArguments and in
     * showResource.
     */
    protected String archivePath;
    /**
     * Built as the archive's parent folder, a separator, and PathUtils.getBaseName of the archive
     * path. It is the target folder given to FileDownloader.
     */
    protected String resourceDir;
    /**
     * Recreated by initDownloader on every startDownload, so messages from an earlier download's
     * listener go to an older handler.
     */
    protected DownloadHandler handler = null;
    private FileDownloader downloader;
    /**
     * The worker running the current downloader. It is joined for at most 2 s before a new
     * download starts and in onDetach.
     */
    private Thread downloadThread;

    protected com.bravonex.baselib.view.HeaderFooterGridView gridView;
    protected View gridViewParent;

    protected TextView descriptionView;

    protected View closeButton;
    private TextView downloadText;

    protected View downloadButton;
    protected ProgressBar progressBar;
    protected View payByPointButton;
    protected View bePremiumLink;
    protected View dividerView;

    protected RelativeLayout premiumArea;
    protected View premiumButton;
    protected View premiumFlag;
    protected Activity activity;
    protected TextView titleView;

    /**
     * Stays STATUS_FREE until updateStatus runs. It selects the action in onDownloadButtonClick
     * and blocks showResource and the premium refresh while a download runs.
     */
    protected ResourceStatus status = ResourceStatus.STATUS_FREE;
    /**
     * Read from the arguments, with 0 when the key is missing. It is passed raw to the stats calls
     * and mapped through toStatsSource for premium plan stats.
     */
    protected byte source;
    /**
     * Passed with every material stat. Bundle.getString leaves it null when the key is absent,
     * which replaces the "" default.
     */
    protected String detailTag = "";
    private AlertDialog retryDialog = null;
    /**
     * Created on first need and reused, so both permission paths share one request object.
     */
    private PermissionRequest permissionRequest = null;
    private io.reactivex.disposables.Disposable eventDisposable;

    /**
     * When true, toStatsSource returns 73 whatever the source is.
     */
    protected boolean isHomeBanner = false;

    /**
     * 资源详情相关操作回调函数
     */
    public interface ResourceActionListener<T extends BaseResourcesInfo> {
        /**
         * Called by startFreeDownload and startDownload with an empty directory. resCode is 10
         * when the resource is null and 0 when its archieveState is 3.
         */
        void onResourceAction(T resourcesInfo, String resourceDir, int resCode);
    }

    /**
     * onPremiumAction gets 1 from the be-premium link, or toStatsSource(source) from the premium
     * button. onStartDownload is called for PAYED and UNPAY resources once storage permission is
     * held.
     */
    public interface DownloadActionListener {
        void onPremiumAction(byte source);

        void onStartDownload();
    }

    /**
     * 下载回调函数
     */
    public interface DownloadCallback<T extends BaseResourcesInfo> {

        /**
         * 资源下载成功后的回调
         */
        void onDownloadFinished(T info, String archivePath);

        /**
         * 点击使用的回调
         */
        void onUseResource(T info);
    }

    /**
     * Holds the dialog weakly, so a queued message does not keep a dismissed dialog in memory. It
     * is built with the default constructor, so it runs on the looper of the thread that calls
     * startDownload.
     */
    protected static class DownloadHandler extends Handler {
        private final WeakReference<BaseDetailDialog> dialogRef;

        protected DownloadHandler(BaseDetailDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        private BaseDetailDialog getDialog() {
            return dialogRef != null ? dialogRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            BaseDetailDialog dialog = getDialog();
            if (dialog == null)
                return;

            // Messages are dropped once the fragment is no longer usable, so no view is touched
            // after teardown.
            if (dialog.isFragmentInvalid()) {
                return;
            }

            // The codes match DownloadProgressListener. 52161 carries the archive path in obj.
            // 52162 carries the error code in arg1 and the cause in obj. 52163 carries the
            // progress in arg1.
            switch (msg.what) {
                case 52161: // 下载成功
                    if (dialog.progressBar != null) {
                        // Fills the bar whatever the last reported progress was, before the
                        // success handling runs.
                        dialog.progressBar.setProgress(100);
                    }
                    dialog.onDownloadSuccess(msg);
                    break;

                case 52162: // 下载失败
                    dialog.onDownloadFailed(msg);
                    break;

                case 52163: // 下载进度
                    if (dialog.progressBar != null) {
                        dialog.progressBar.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the download thread and turns each FileDownloader callback into a Message for the UI
     * thread. If the handler has been collected, the event is dropped silently.
     */
    protected static class DownloadProgressListener implements FileDownloader.DownloadListener {
        private WeakReference<DownloadHandler> handlerRef;

        protected DownloadProgressListener(DownloadHandler handler) {
            this.handlerRef = new WeakReference<>(handler);
        }

        private void sendToHandler(Message msg) {
            DownloadHandler handler = handlerRef == null ? null : handlerRef.get();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSuccess(String path) {
            sendToHandler(Message.obtain(null, 52161, path));
        }

        @Override
        public void onError(int errorCode, Exception cause) {
            sendToHandler(Message.obtain(null, 52162, errorCode, 0, cause));
        }

        @Override
        public void onProgress(int progress) {
            // Progress goes into arg1. The bar's max is 100, so the value is shown as given.
            sendToHandler(Message.obtain(null, 52163, progress, 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that resource, archivePath and resourceDir are set before
        // onCreateView checks them.
        loadArguments();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;

        if (activity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) activity;
        }

        // Paired with unsubscribeEvents in onDetach, so premium changes are handled only while the
        // fragment is attached.
        subscribeEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels first so the worker can finish, then waits up to 2 s for it, then drops the
        // event subscription and the download callback.
        cancelDownloader();
        awaitDownloadThread();
        unsubscribeEvents();
        downloadCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null with setShowsDialog(false) keeps an empty dialog from showing when the
        // activity is finishing or loadArguments left no resource.
        if (activity == null || activity.isFinishing()) {
            setShowsDialog(false);
            return null;
        }

        if (resourceDir == null || resource == null) {
            setShowsDialog(false);
            return null;
        }

        return createContentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter when the view is torn down, so the adapter is not held past the
        // view's lifetime.
        if (gridView != null) {
            gridView.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is made transparent (color 0) and full screen only when a dialog window
        // exists. Both branches call super.
        if (getDialog() != null && getDialog().getWindow() != null) {
            super.onActivityCreated(savedInstanceState);
            //设置背景透明
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    // The dialog's content is set before onActivityCreated, so the title bar is dropped here.
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        //设置无标题栏
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    //从arguments中加载资源作为数据源
    private void loadArguments() {
        // Without arguments the resource stays null, and onCreateView then declines to show
        // anything.
        Bundle args = getArguments();
        if (args == null)
            return;

        try {
            // An unchecked cast. Any exception while reading the parcel dismisses the dialog and
            // skips the path setup.
            resource = (T) args.getParcelable("resourceInfo");
        } catch (Exception e) {

            dismissAllowingStateLoss();

            return;
        }

        // A non-empty "resourceInfoJson" replaces the parcelled resource, so the JSON wins when
        // both are given.
        parseResourceJson(args);

        if (resource == null) {
            dismissAllowingStateLoss();
            return;
        }

        source = args.getByte("source");
        detailTag = args.getString("extra_detail_tag");
        archivePath = resolveArchivePath();
        isHomeBanner = args.getBoolean("is_home_banner", false);
        // Needs a non-null archivePath from the subclass, because new File(null) throws.
        String parent = new File(archivePath).getParent();
        resourceDir = parent + File.separator + PathUtils.getBaseName(archivePath);
    }

    //初试化资源信息
    private void parseResourceJson(Bundle args) {
        try {
            // Any parsing failure is swallowed, leaving whatever resource was read from the parcel
            // (possibly null).
            String json = args.getString("resourceInfoJson");
            if (!TextUtils.isEmpty(json)) {
                // T is erased here: the type is the parcelled resource's class, or the subclass's type argument.
                Type token = resource != null ? resource.getClass()
                        : ((java.lang.reflect.ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                resource = new Gson().fromJson(json, token);
            }
        } catch (Exception ex) {
            // nothing to do
        }
    }

    /**
     * Called after loadContent in createContentView, so the base views are already bound and the
     * status has been set.
     */
    protected abstract void setupSubclassViews();

    /**
     * Runs before updateStatus, both on first load and on every showResource.
     */
    protected abstract void bindSubclassData();

    /**
     * Called with resource already set. Its parent folder and base name give resourceDir.
     */
    protected abstract String resolveArchivePath();

    //初始化下载器
    private void initDownloader() {
        // The handler must exist before createDownloadListener runs, because the listener captures
        // the handler field.
        handler = new DownloadHandler(this);
        downloader = new FileDownloader(resource.archivesUrl, resourceDir, archivePath, createDownloadListener());
        //下载超时时间设置
        downloader.setConnectTimeout(20 * 1000);
        downloader.setReadTimeout(20 * 1000);
    }

    /**
     * Subclasses may return their own listener. Whatever it returns must post to the current
     * handler for the status flow to complete.
     */
    protected DownloadProgressListener createDownloadListener() {
        return new DownloadProgressListener(handler);
    }


    private View createContentView() {
        // Inflated without a parent. The dialog supplies the container.
        View root = LayoutInflater.from(activity).inflate(R.layout.base_detail_dialog, null);
        titleView = root.findViewById(R.id.title);
        descriptionView = root.findViewById(R.id.description);
        closeButton = root.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        gridViewParent = root.findViewById(R.id.grid_view_parent);
        gridView = root.findViewById(R.id.grid_view);
        gridView.setVerticalScrollBarEnabled(false);

        // Clicks on the grid container reach onClick, where no branch matches its id, so they stop
        // there without any action.
        root.findViewById(R.id.gridcontainer).setOnClickListener(this);

        downloadText = root.findViewById(R.id.download_text);
        progressBar = root.findViewById(R.id.download_progress);
        // Range is 0..100, matching the progress values in arg1 and the 100 set on success.
        progressBar.setProgress(0);

        progressBar.setMax(100);

        payByPointButton = root.findViewById(R.id.pay_by_point_btn);
        payByPointButton.setOnClickListener(this);

        // Gets its click listener only in showPremiumLink, so it does nothing until shown.
        bePremiumLink = root.findViewById(R.id.bepremiumlink);

        downloadButton = root.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        dividerView = root.findViewById(R.id.btn_div);

        premiumButton = root.findViewById(R.id.premium_btn);
        premiumButton.setOnClickListener(this);

        premiumArea = root.findViewById(R.id.premium_area);

        premiumFlag = root.findViewById(R.id.premium_flag);

        // loadContent needs every view above to be found, because setStatus dereferences them
        // without null checks.
        loadContent();

        setupSubclassViews();

        return root;
    }

    private void loadContent() {
        bindSubclassData();

        updateStatus();
    }

    /**
     * Turns the dialog to another material of the same list (paging through the list). Ignored
     * while a download runs, so the download finishes for the material it was started for.
     */
    protected void showResource(T info) {
        if (info == null || status == ResourceStatus.STATUS_DOWNLOADING) {
            return;
        }
        // Recomputes the paths the same way loadArguments does and clears the old progress before
        // rebinding.
        resource = info;
        archivePath = resolveArchivePath();
        String parent = new File(archivePath).getParent();
        resourceDir = parent + File.separator + PathUtils.getBaseName(archivePath);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        loadContent();
    }

    /**
     * Decision order: for a paid resource that is purchased, DOWNLOADED if it is in the local
     * list, otherwise PAYED. For a paid unpurchased resource with billing ready, computeStatus. In
     * every other case, DOWNLOADED if it is listed, otherwise computeStatus.
     */
    private void updateStatus() {
        boolean contains = containsResource(resource);//资源在列表里面,说明已下载
        PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        PurchaseInfo purchaseInfo = PurchaseManager.getInstance().getPurchaseInfo();
        boolean payed = ResourcePurchaseUtils.isPurchased(resource, purchaseInfo, billingState);
        if (ResourcePurchaseUtils.isPaidResource(resource)) {
            // The crown flag is only touched for paid resources. It is visible when the resource
            // needs the crown and the user is premium, and gone otherwise.
            if (resource instanceof BaseResourcesInfo && BaseResourcesInfo.needToShowCrownIcon(resource)
                    && IabUtils.isPremiumUser()) {
                if (premiumFlag != null) {
                    premiumFlag.setVisibility(View.VISIBLE);
                }
            } else {
                if (premiumFlag != null) {
                    premiumFlag.setVisibility(View.GONE);
                }
            }

            if (payed) {
                // 资源列表包含了这个,说明已下载,否则已支付
                applyDownloadedOrPaid(contains);
                return;
            }

            // When billing reports ready, the status comes from computeStatus without checking the
            // local list.
            boolean billingServiceOff = billingState.isBillingReady();
            if (billingServiceOff) {
                computeStatus();
                return;
            }
        }
        // 从资源是否在本地资源列表判断
        applyDownloadedOrCheck(contains);
    }

    private void applyDownloadedOrPaid(boolean downloaded) {
        if (downloaded) {
            setStatus(ResourceStatus.STATUS_DOWNLOADED);
        } else {
            setStatus(ResourceStatus.STATUS_PAYED);
        }
    }

    private void applyDownloadedOrCheck(boolean downloaded) {
        if (downloaded) {
            setStatus(ResourceStatus.STATUS_DOWNLOADED);
        } else {
            computeStatus();
        }
    }

    //状态更新,根据状态更新不同的view表现
    private void computeStatus() {
        // Paid resources give UNPAY when locked and PAYED otherwise. Value types 0, 2 and 3 give
        // GET only when the user is not premium, the resource is locked and the user is not
        // ad-free, otherwise FREE. Type 1 follows the locked rule. Any other type gives FREE.
        if (ResourcePurchaseUtils.isPaidResource(resource)) {
            setStatus(ResourcePurchaseUtils.isLocked(resource) ? ResourceStatus.STATUS_UNPAY : ResourceStatus.STATUS_PAYED);
            return;
        }
        switch (resource.getValueType()) {
            case 0:
            case 2:
            case 3:
                if (!PremiumUtils.isPremium() && ResourcePurchaseUtils.isLocked(resource) && !AdUserUtils.isAdFree()) {
                    setStatus(ResourceStatus.STATUS_GET);
                } else {
                    setStatus(ResourceStatus.STATUS_FREE);
                }
                // Only the GET case shows the be-premium link.
                if (status == ResourceStatus.STATUS_GET) {
                    showPremiumLink();
                }
                return;
            case 1:
                setStatus(ResourcePurchaseUtils.isLocked(resource) ? ResourceStatus.STATUS_UNPAY : ResourceStatus.STATUS_PAYED);
                return;
            default:
                setStatus(ResourceStatus.STATUS_FREE);
                return;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Covers a link that was shown while the page was hidden. There is no once-only flag here,
        // so each time the page becomes visible with the link showing, it is reported again.
        if (userVisible && bePremiumLink != null && bePremiumLink.getVisibility() == View.VISIBLE) {
            reportPremiumLinkShown();
        }
    }

    //状态为购买时打点
    private void reportUnpayShown() {
        if (!statsReported) {
            statsReported = true;

            // The entry point is the mapped source, whereas the premium link reports use a fixed
            // 1.
            byte entryPoint = toStatsSource(source);
            GridPremiumPlanEvent.report((byte) 1, entryPoint, resource.id, (byte) getStatsSource());
            PremiumPlanEvent.send((byte) 1, entryPoint, resource.id, (byte) getStatsSource());
            VidoPremiumPlanEvent.report((byte) 1, entryPoint, resource.id, (byte) getStatsSource());
        }
    }

    /**
     * Maps the raw source byte to a stats byte. For example, source 32 gives 44, source 1 gives
     * 24, and an unlisted source such as 0 gives the default 26. isHomeBanner overrides all of
     * these with 73.
     */
    private byte toStatsSource(byte source) {
        // 主页banner展开的界面
        if (isHomeBanner) {
            return 73;
        }

        // 默认 26
        byte statsSource = 26;
        switch (source) {
            case 1:
                statsSource = 24;
                break;
            case 32:
                statsSource = 44;
                break;
            case 33:
                statsSource = 47;
                break;
            case 35:
                statsSource = 42;
                break;
            case 36:
                statsSource = 43;
                break;
        }
        return statsSource;
    }


    //打点展示获取状态的premium
    private void reportPremiumLinkShown() {
        // Uses entry byte 1, the same value onBePremiumClick passes to onPremiumAction.
        GridPremiumPlanEvent.report((byte) 1, (byte) 1, resource.id, (byte) getStatsSource());
        PremiumPlanEvent.send((byte) 1, (byte) 1, resource.id, (byte) getStatsSource());
        VidoPremiumPlanEvent.report((byte) 1, (byte) 1, resource.id, (byte) getStatsSource());
    }

    //显示bePermium的入口
    protected void showPremiumLink() {
        // Slides the link in with a -7 dp offset, converted to pixels, and makes it clickable from
        // this point on.
        bePremiumLink.setVisibility(View.VISIBLE);
        ViewAnimHelper.translateIn(bePremiumLink, 0, DensityUtils.dpToPx(getActivity(), -7.0F));
        bePremiumLink.setOnClickListener(this);

        // Reports right away only when the page is visible. Otherwise setUserVisibleHint reports
        // it later.
        if (userVisible) {
            reportPremiumLinkShown();
        }
    }

    /**
     * Every view field used here must be non-null, so this may only run after createContentView
     * has found them. DOWNLOADING changes only the text and leaves the other views as they were.
     */
    protected void setStatus(ResourceStatus statusValue) {
        status = statusValue;
        switch (status) {
            case STATUS_GET:
                downloadText.setText(R.string.detail_dialog_watch_video);
                downloadText.setVisibility(View.VISIBLE);
                payByPointButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                premiumArea.setVisibility(View.GONE);
                break;
            case STATUS_FREE:
            case STATUS_PAYED:
                downloadText.setText(R.string.detail_dialog_download);
                downloadText.setVisibility(View.VISIBLE);
                payByPointButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                premiumArea.setVisibility(View.GONE);
                break;
            case STATUS_DOWNLOADING:
                downloadText.setText(R.string.base_download_text);
                downloadText.setVisibility(View.VISIBLE);
                break;
            case STATUS_DOWNLOADED:
                downloadText.setText(R.string.detail_dialog_use);
                downloadText.setVisibility(View.VISIBLE);
                payByPointButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                premiumArea.setVisibility(View.GONE);
                break;
            case STATUS_UNPAY:
                downloadText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                payByPointButton.setVisibility(View.GONE);
                // UNPAY is the only status that shows the premium area. It also fires the one-time
                // unpay stats.
                premiumArea.setVisibility(View.VISIBLE);
                reportUnpayShown();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving while the host activity is gone or finishing are ignored.
        Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.download_btn) {
            onDownloadButtonClick();
        } else if (id == R.id.bepremiumlink) {
            onBePremiumClick();
        } else if (id == R.id.premium_btn) {
            onPremiumButtonClick();
        }
    }

    private void onBePremiumClick() {
        if (actionListener != null) {
            actionListener.onPremiumAction((byte) 1);
        }
    }

    private void onPremiumButtonClick() {
        if (actionListener != null) {
            actionListener.onPremiumAction(toStatsSource(source));
        }
    }

    //处理下载事件
    private void onDownloadButtonClick() {

        // DOWNLOADING returns before the stats, so taps during a download are not reported. Every
        // other status, including the default case, reports a click.
        switch (status) {
            case STATUS_GET:
                startWatchVideo();
                break;
            case STATUS_FREE:
                startFreeDownload();
                break;
            case STATUS_PAYED:
            case STATUS_UNPAY:
                requestStoragePermission();
                break;
            case STATUS_DOWNLOADING:
                return;
            case STATUS_DOWNLOADED:
                if (downloadCallback != null) {
                    downloadCallback.onUseResource(resource);
                }
                break;
            default:
                break;
        }
        Metrics.reportClick(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        MaterialStatsEvent.reportMaterialUse(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        VidoMaterialEvent.reportWithType(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
    }

    /**
     * Subclasses override this to tag their stats. The base value is 99.
     */
    protected int getStatsSource() {
        return 99;
    }

    private void requestStoragePermission() {
        // Without permission the request is asynchronous: onGranted forwards to the action
        // listener, and a denial does nothing.
        if (!PermissionChecker.hasPermission(getContext())) {
            if (permissionRequest == null) {
                permissionRequest = new PermissionRequest(this.getActivity(),
                        R.string.permission_store_dialog_hint, (byte) 1);
            }
            permissionRequest.request(new PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted() {
                    if (actionListener != null) {
                        actionListener.onStartDownload();
                    }
                }

                @Override
                public void onDenied() {
                }

                @Override
                public void onRequest() {
                    PermissionChecker.requestPermission(BaseDetailDialog.this);
                }

            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (downloadButton != null) {
                // Keeps the button clickable so the user can tap again after the permission
                // prompt.
                downloadButton.setClickable(true);
            }
        } else {
            if (actionListener != null) {
                actionListener.onStartDownload();
            }
        }
    }

    //点击下载事件调用
    protected void startFreeDownload() {
        // A resource with archieveState 3 is not downloaded. It is handed to the resource listener
        // with an empty directory and resCode 0.
        if (resource == null || resource.archieveState == 3) {
            if (getResourceListener() != null) {
                getResourceListener().onResourceAction(resource, "", resource == null ? 10 : 0);
            }
            return;
        }
        // 在有写入存储权限的情况下，会直接进行下载
        if (!PermissionChecker.hasPermission(getContext())) {
            if (permissionRequest == null) {
                permissionRequest = new PermissionRequest(this.getActivity(),
                        R.string.permission_store_dialog_hint, (byte) 1);
            }
            permissionRequest.request(new PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted() {
                    // Once permission is granted, the download starts directly here instead of
                    // going through the action listener.
                    startDownload();
                }

                @Override
                public void onDenied() {
                }

                @Override
                public void onRequest() {
                    PermissionChecker.requestPermission(BaseDetailDialog.this);
                }

            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (downloadButton != null) {
                downloadButton.setClickable(true);
            }
        } else {
            startDownload();
        }

    }

    protected void startDownload() {
        // With no usable storage, a storage dialog is shown and nothing else happens.
        if (!DialogUtils.isStorageAvailable(getActivity())) {
            DialogUtils.showStorageDialog(getActivity());
            return;
        }
        if (resource == null) {
            return;
        }
        if (resource == null || resource.archieveState == 3) {
            if (getResourceListener() != null) {
                getResourceListener().onResourceAction(resource, "", resource == null ? 10 : 0);
            }
            return;
        }

        // An empty URL returns silently, and the status stays unchanged.
        if (TextUtils.isEmpty(resource.archivesUrl)) {
            return;
        }

        initDownloader();

        // The status moves to DOWNLOADING and the button is disabled before the worker starts, so
        // a second tap cannot start a parallel download.
        if (progressBar != null && downloader != null) {
            setStatus(ResourceStatus.STATUS_DOWNLOADING);
            if (downloadButton != null) {
                downloadButton.setClickable(false);
            }
            if (payByPointButton != null) {
                payByPointButton.setVisibility(View.GONE);
            }
            // Waits up to 2 s for any earlier worker before reusing the field.
            awaitDownloadThread();
            downloadThread = new Thread(downloader, "BaseDetailDialog");
            downloadThread.start();
        }
    }

    private void awaitDownloadThread() {
        if (downloadThread != null) {
            try {
                // The join is bounded to 2000 ms. The reference is cleared even if the thread is
                // still running.
                downloadThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadThread = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing stops the transfer. The worker thread itself is only joined in onDetach and
        // startDownload.
        cancelDownloader();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
        // The DismissEvent is posted after the dialog is dismissed, so subscribers see it once the
        // dialog is gone.
        EventBus.getDefault().post(new DismissEvent());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelDownloader();
    }

    private void cancelDownloader() {
        if (downloader != null) {
            // The field is set to null afterwards, so repeated calls from dismiss, cancel and
            // detach are no-ops.
            downloader.cancel();
            downloader = null;
        }
    }

    private void onDownloadFailed(Message msg) {
        if (downloadButton != null) {
            downloadButton.setClickable(true);
        }
        // Falls back to FREE whatever the previous status was, including PAYED, and re-enables the
        // button.
        setStatus(ResourceStatus.STATUS_FREE);
        Metrics.reportFailure(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        MaterialStatsEvent.reportMaterialRestore(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        VidoMaterialEvent.reportMore(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        progressBar.setProgress(0);
        // The retry dialog is built once and reused for later failures.
        if (retryDialog == null) {
            createRetryDialog();
        }
        retryDialog.show();
    }

    private void createRetryDialog() {
        View retryDialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_retry_dialog, null);
        retryDialogView.findViewById(R.id.download_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryDialog != null) {
                    retryDialog.dismiss();
                }
                // Retry runs the full startDownload checks again with a fresh downloader.
                startDownload();
            }
        });
        // Neither back nor an outside touch closes it, so it is closed only through retry or the
        // cancel button.
        retryDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(retryDialogView)
                .setTitle(R.string.base_download_failed)
                .setPositiveButton(R.string.base_download_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        retryDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return with request code 1003, the download restarts only if the permission is now
        // held.
        if (requestCode == 1003) {
            if (PermissionChecker.hasPermission(getContext())) {
                startDownload();
            }
        }
    }

    //下载成功后处理事件,设置按钮可点击
    protected void onDownloadSuccess(Message msg) {
        // msg.obj is the path from FileDownloader's onSuccess and is passed on to
        // onDownloadFinished.
        if (downloadButton != null) {
            downloadButton.setClickable(true);
        }
        setStatus(ResourceStatus.STATUS_DOWNLOADED);
        Metrics.reportSuccess(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        MaterialStatsEvent.reportMaterialPurchase(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);
        VidoMaterialEvent.reportExtra(getStatsSource(), source, resource.id, ReportParams.Resource.getMaUid(resource), ReportParams.Resource.getMaCat(resource), detailTag);

        if (downloadCallback != null) {
            downloadCallback.onDownloadFinished(resource, (String) msg.obj);
        }
        PurchaseManager.getInstance().logEvent("material download success");
    }

    /**
     * Raw types let any callback be set without matching T.
     */
    public void setDownloadCallback(DownloadCallback callback) {
        downloadCallback = callback;
    }

    public void setActionListener(DownloadActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Depends on T's equals. A null list counts as not contained.
     */
    public boolean containsResource(T resource) {
        List<T> resources = getResourceList();
        return resources != null && resources.contains(resource);
    }

    /**
     * Called when the download button is tapped in STATUS_GET.
     */
    protected abstract void startWatchVideo();

    /**
     * May return null, which containsResource treats as an empty list.
     */
    protected abstract List<T> getResourceList();

    private void subscribeEvents() {
        eventDisposable = EventBus.getDefault().observe(PremiumChangedEvent.class)
                .subscribeWith(new ObserverAdapter() {
                    @Override
                    public void onNext(Object o) {
                        handlePremiumChanged((PremiumChangedEvent) o);
                    }

                    public void handlePremiumChanged(PremiumChangedEvent event) {
                        // Events are ignored once the fragment is no longer usable.
                        if (BaseDetailDialog.this.isFragmentInvalid()) {
                            return;
                        }

                        // A premium change hides a visible be-premium link and gives the download
                        // button a bottom margin of cloudlib_dp20.
                        if (downloadButton != null && bePremiumLink != null && bePremiumLink.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
                            layoutParams.bottomMargin = BaseDetailDialog.this.getResources().getDimensionPixelSize(R.dimen.cloudlib_dp20);
                            downloadButton.setLayoutParams(layoutParams);
                            bePremiumLink.setVisibility(View.GONE);
                        }

                        // Recomputing the status during a download would replace DOWNLOADING and
                        // reset the buttons, so it is skipped until then.
                        if (status != ResourceStatus.STATUS_DOWNLOADING) {
                            updateStatus();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void unsubscribeEvents() {
        // The subscription is released through RxUtils and also disposed directly, then cleared so
        // repeated calls do nothing.
        if (eventDisposable != null) {
            RxUtils.unsubscribe(eventDisposable);
            eventDisposable.dispose();
            eventDisposable = null;
        }
    }

    public ResourceActionListener getResourceListener() {
        return resourceListener;
    }

    public void setResourceListener(ResourceActionListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    /**
     * FREE, PAYED and UNPAY lead to DOWNLOADING, then to DOWNLOADED on success or back to FREE on
     * failure. GET goes through startWatchVideo.
     */
    public enum ResourceStatus {
        STATUS_GET,
        STATUS_UNPAY,
        STATUS_PAYED,
        STATUS_FREE,
        STATUS_DOWNLOADING,
        STATUS_DOWNLOADED
    }
}
