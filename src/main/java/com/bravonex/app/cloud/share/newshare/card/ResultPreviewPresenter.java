/*
 * Shows a finished share result as a square preview card on the result page. The card holds a
 * ViewPager of items: video items play in a TextureVideoView and all others load into an ImageView
 * through Glide. The constructor seeds the item list with the shared result and creates the
 * adapter. bind must then run against a view holder before anything works, because it attaches the
 * pager, the edge-tap handler and the try-again and remove-ads (or share) buttons. The adapter
 * fills two position-keyed view maps that page selection, the lifecycle hooks and the click
 * handlers read through currentIndex. Pressing try-again finishes the host Activity with a result
 * intent chosen from AppState.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.cloud.share.newshare.ShareLightBoxActivity;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.infoc.report.ResultPageReport;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorBase;
import com.bravonex.app.release.ImageSizeDecoder;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.PremiumDialogHelper;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.bitmap.BitmapUtils;
import android.util.Pair;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.cloudlib.sns.videolist.widget.TextureVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResultPreviewPresenter implements Card, CardItemCallback {
    /**
     * Called each time the pager settles on a new page, with that page's item and position. The
     * page listener in bind calls it with no null check, so the constructor must be given a
     * listener.
     */
    public interface ItemSelectListener {
        void selectItem(Sortable item, int position);
    }

    /**
     * The shared result. It is the first entry of items, and currentItem falls back to it whenever
     * the current page is not a sort-order-0 item.
     */
    private ShareInfo shareItem;
    private boolean useLargeCard;
    private float scaleFactor;

    private final int largeCardSize;
    private final int smallCardSize;
    private final int layoutMode;
    /**
     * Side length in pixels of the square pager and of every page view. It is fixed in the
     * constructor from the card type and the screen width.
     */
    private int cardSize;
    /**
     * Number of images ImageContainer held when this presenter was built, or 0 if it held none.
     * Image pages show it on their batch count tag in batch mode.
     */
    private int imageCount;

    private ViewPager previewPager;
    private PreviewPagerAdapter pagerAdapter;
    private IconFontTextView tryAgainIcon = null;
    private TextView tryAgainText = null;
    /**
     * Picks both the try-again label and, through isSpecialMode, one try-again route. bind reads
     * it from InfocLogger; if it stays 0, updateTryAgainLabel hides the button.
     */
    private byte tryAgainType = 0;
    private int blankWidth;
    private int screenWidth;
    /**
     * Adapter position of the page now shown. It starts at 0 and is changed only by
     * onPageSelected; every video and lifecycle lookup uses it as the map key.
     */
    private int currentIndex = 0;
    /**
     * Views of the live pages, keyed by adapter position. instantiateItem puts each page's view
     * into one of the two maps and destroyItem removes it, so a page that is off screen has no
     * entry and lookups return null.
     */
    private Map<Integer, ImageView> imageViews = new HashMap<>();
    private Map<Integer, TextureVideoView> videoViews = new HashMap<>();
    /**
     * Page shown before the latest selection, so its video can be paused. -1 means no selection
     * has happened yet.
     */
    private int previousIndex = -1;
    /**
     * Incremented once in the constructor, so the shared item's state is stamped 1.
     */
    private int itemCounter = 0;
    /**
     * Items backing the pager, in page order. Only entries whose getSortOrder() is 0 are treated
     * as ShareInfo and get a page view.
     */
    private ArrayList<Sortable> items = new ArrayList<>();

    private View tryAgainButton;
    private View removeAdsButton;
    private boolean hideRemoveAds = false;

    /**
     * Main-looper handler. destroy removes any pageSwitchTask still queued on it.
     */
    private Handler handler;
    private PageSwitchTask pageSwitchTask;

    private ItemSelectListener itemSelectListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private Context context;

    /**
     * The card size is chosen here, before any view exists. bind then uses it to size the pager
     * and the adapter uses it to size every page.
     */
    public ResultPreviewPresenter(final Context context, final ShareInfo item,
                                  final boolean largeCard, final boolean isBatchEditor, final ItemSelectListener l, final boolean hideBtnRemoveAds) {
        this.handler = new Handler(Looper.getMainLooper());
        this.pageSwitchTask = new PageSwitchTask();
        this.largeCardSize = DensityUtils.dpToPx(TheApplication.getAppContext(), 250.0f);
        this.smallCardSize = DensityUtils.dpToPx(TheApplication.getAppContext(), 120.0f);
        this.layoutMode = ProStatus.getLayoutMode();
        this.context = context;
        this.useLargeCard = largeCard;
        this.cardSize = useLargeCard ? largeCardSize : smallCardSize;
        this.shareItem = item;
        this.itemSelectListener = l;
        this.hideRemoveAds = hideBtnRemoveAds;
        if (ImageContainer.getInstance().getImages() != null) {
            imageCount = ImageContainer.getInstance().getImages().length;
        }
        // Narrow screens (up to 360dp) shrink the large card proportionally.
        float scaleWidth = DensityUtils.getScreenWidthDp(TheApplication.getAppContext());
        // Worked example: a 320dp-wide screen gives 320 / 360 ≈ 0.889, while 360dp or wider keeps
        // 1.0.
        scaleFactor = 1.0f;
        if (scaleWidth <= 360) {
            scaleFactor = (float) (scaleWidth / 360.0);
        }
        if (largeCard) {
            // The compound assignment truncates to int. If dpToPx(250) gives 500px, a 0.889 factor
            // yields 444px. Small cards are never scaled.
            cardSize *= scaleFactor;
        }
        // Stamps the shared item with the counter value before adding it as the only initial page.
        shareItem.setState(++itemCounter);
        addItem(shareItem);
        pagerAdapter = new PreviewPagerAdapter();
    }

    private void addItem(final Sortable item) {
        items.add(item);
    }

    @Override
    public void bind(BaseViewHolder viewHolder, final int position) {
        // The holder may be rebound to new views. Removing the listener from the previously bound
        // pager stops that old pager from still calling back into this presenter.
        if (previewPager != null && pageChangeListener != null) {
            previewPager.removeOnPageChangeListener(pageChangeListener);
        }
        previewPager = (ViewPager) viewHolder.getView(R.id.preview_card_viewpager);
        tryAgainButton = viewHolder.getView(R.id.try_again_btn);
        tryAgainButton.setOnClickListener(tryAgainClickListener);
        tryAgainIcon = (IconFontTextView) viewHolder.getView(R.id.try_again_icon);
        tryAgainText = (TextView) viewHolder.getView(R.id.try_again_text);
        removeAdsButton = viewHolder.getView(R.id.resultpage_remove_ads_btn);
        TextView removeAdsText = (TextView) viewHolder.getView(R.id.resultpage_remove_ads);
        // In layout mode 1 the second button shares the result instead of opening the premium
        // offer, and its label changes to match.
        if (layoutMode != 1) {
            removeAdsText.setText(R.string.join_premium_cta);
            removeAdsButton.setOnClickListener(removeAdsClickListener);
        } else {
            removeAdsButton.setOnClickListener(shareClickListener);
            removeAdsText.setText(R.string.resultpage_share);
        }
        // Registered now, before the buttons are measured, so both button widths can be evened
        // once layout completes.
        observeLayout();
        // Premium users in layout mode 0 never see the button. In every other case the three
        // impression events below are sent, including layout mode 1 with hideRemoveAds, where the
        // button is then hidden again.
        if (IabUtils.isPremiumUser() && layoutMode == 0) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setVisibility(View.VISIBLE);
            if (layoutMode == 1 && hideRemoveAds) {
                removeAdsButton.setVisibility(View.GONE);
            }
            GridPremiumPlanEvent.report((byte) 1, (byte) 6, "", (byte) 99);
            PremiumPlanEvent.send((byte) 1, (byte) 6, "", (byte) 99);
            VidoPremiumPlanEvent.report((byte) 1, (byte) 6, "", (byte) 99);
        }
        View previewTouch = viewHolder.getView(R.id.preview_touch);
        // These two widths define the left and right tap zones used by the touch handler below.
        blankWidth = context.getResources().getDimensionPixelSize(R.dimen.image_selector_preview_pager_blank);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        previewPager.setAdapter(pagerAdapter);
        ViewGroup.LayoutParams params = previewPager.getLayoutParams();
        // Forces the pager into a cardSize square regardless of its XML size. The pages added by
        // the adapter use the same size.
        if (params != null) {
            params.width = params.height = cardSize;
            previewPager.setLayoutParams(params);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when a new page becomes the selected one.
            @Override
            public void onPageSelected(final int position) {
                // previousIndex must be captured before currentIndex is overwritten, otherwise the
                // outgoing video could not be found to pause.
                previousIndex = currentIndex;
                currentIndex = position;
                itemSelectListener.selectItem(items.get(position), position);
                TextureVideoView videoView = videoViews.get(position);
                if (videoView != null) {
                    videoView.play();
                }
                // -1 only before the first selection, so the very first switch has no earlier page
                // to pause. The previous page's view can also be absent if it was already
                // destroyed.
                if (previousIndex != -1) {
                    TextureVideoView previousView = videoViews.get(previousIndex);
                    if (previousView != null) {
                        previousView.pause();
                    }
                }

                // The cast relies on sort-order-0 items being ShareInfo, the same test used by the
                // adapter and by currentItem.
                if (items.get(position) != null && items.get(position).getSortOrder() == 0) {
                    InfocLogger.report((byte) 42, (ShareInfo) items.get(position));
                }
            }

            // Called when the scroll state changes.
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        previewPager.addOnPageChangeListener(pageChangeListener);

        previewTouch.setOnTouchListener(new View.OnTouchListener() {
            // Page to jump to when the finger lifts, or -1 for none. It is set on ACTION_DOWN and
            // consumed and reset on ACTION_UP.
            int pendingPage = -1;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (previewPager == null || pagerAdapter == null) {
                            return false;
                        }
                        float touchX = event.getX();
                        // Worked example: with blankWidth = 100px, the left zone is x < 40 and the
                        // right zone is x ≥ screenWidth − 40. A tap in a zone consumes the gesture
                        // even when no neighbouring page exists; in that case pendingPage stays -1
                        // and the lift does nothing.
                        if (touchX < blankWidth * 0.4f) {
                            int currentIndex = previewPager.getCurrentItem();
                            if (currentIndex > 0) {
                                pendingPage = currentIndex - 1;
                            }
                            return true;
                        } else if (touchX >= screenWidth - blankWidth * 0.4f) {
                            int currentIndex = previewPager.getCurrentItem();
                            if (currentIndex < pagerAdapter.getCount() - 1) {
                                pendingPage = currentIndex + 1;
                            }
                            return true;
                        }
                        // A touch outside both zones returns false, so this view does not take the
                        // gesture.
                        break;
                    // Only lifts after a consumed down reach this branch. It always returns true,
                    // and it moves the pager without needing the finger to stay in the zone.
                    case MotionEvent.ACTION_UP:
                        if (previewPager == null || pagerAdapter == null) {
                            return false;
                        }
                        if (pendingPage >= 0) {
                            previewPager.setCurrentItem(pendingPage);
                            pendingPage = -1;
                        }
                        return true;
                }
                return false;
            }
        });

        // Read at every bind, so the label reflects the current InfocLogger value rather than the
        // one seen at construction.
        tryAgainType = InfocLogger.getTryAgainType();
        updateTryAgainLabel();
    }

    @Override
    public void resume() {
        // Only video items have a player, and only the current page's player is resumed. A missing
        // view, meaning the page isn't instantiated, is skipped.
        ShareInfo item = currentItem();
        if (item != null && item.isVideoType()) {
            // Items that report isVideoType() are the ones shown in a TextureVideoView, so only
            // they have a player to resume or pause.
            if (videoViews.get(currentIndex) != null) {
                // An IllegalStateException from the player is caught and ignored, so a resume that
                // fails leaves the card paused instead of crashing the host.
                try {
                    videoViews.get(currentIndex).resume();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public void pause() {
        ShareInfo item = currentItem();
        if (item != null && item.isVideoType()) {
            if (videoViews.get(currentIndex) != null) {
                videoViews.get(currentIndex).pause();
            }
        }
    }

    @Override
    public void destroy() {
        // Clears the page list and removes the pending page-switch task from the handler. View
        // maps and listeners are left as they are.
        if (items != null && !items.isEmpty()) {
            items.clear();
        }
        if (handler != null) {
            handler.removeCallbacks(pageSwitchTask);
        }
    }

    private ShareInfo currentItem() {
        // Falls back to shareItem when the list is empty, for example after destroy, or when the
        // current entry isn't a sort-order-0 item.
        if (items != null && !items.isEmpty() && items.get(currentIndex).getSortOrder() == 0) {
            return (ShareInfo) items.get(currentIndex);
        }
        return shareItem;
    }

    @Override
    public void onVisible(boolean firstTimeLoad, final int position) {
        // Preview analytics are sent only when the card becomes visible again, not on its first
        // load. The video resume below runs in both cases.
        if (!firstTimeLoad) {
            InfocLogger.report((byte) 44, shareItem);
            new ResultPageReport(ResultPageReport.Act.PREVIEW, ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", ResultPageReport.Companion.countSelectedImages(), ResultPageReport.Companion.countNotSelectedImages(), ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.PREVIEW, com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(), com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(), com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
        }

        ShareInfo item = currentItem();
        if (item != null && item.isVideoType()) {
            if (videoViews.get(currentIndex) != null) {
                videoViews.get(currentIndex).resume();
            }
        }
    }

    @Override
    public void onInvisible() {
        ShareInfo item = currentItem();
        if (item != null && item.isVideoType()) {
            if (videoViews.get(currentIndex) != null) {
                videoViews.get(currentIndex).pause();
            }
        }
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setActive(View view, int i) {

    }

    @Override
    public void deactivate(View view, int i) {

    }

    @Override
    public String getUniqueTag() {
        return null;
    }

    private Sortable getItem(final int position) {
        return items == null ? null : items.get(position);
    }

    private boolean isSpecialMode() {
        // True only when the pending mode equals the special mode and the try-again type is 8. The
        // try-again click then routes to the store.
        return AppState.pendingMode == AppState.specialMode && tryAgainType == 8;
    }

    private void setupVideo(final String videoPath, TextureVideoView videoView) {
        // A null view is ignored. Otherwise the player is shown, given its path and fit-centred,
        // and the callback only reacts to the first rendered frame.
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoPath);
            videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

                }

                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

                }

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    return false;
                }

                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int i1) {
                    // Returning true marks the first-frame event as handled; every other info code
                    // is passed on with false.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (videoView != null) {
                            // Unmutes 100ms after rendering starts. A failure is only logged, and
                            // playback continues muted.
                            videoView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (videoView != null) {
                                            if (videoView.isMuted()) {
                                                videoView.unmute();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.logError("TextureVideoView.unMute Error");
                                    }
                                }
                            }, 100);
                        }
                        return true;
                    }
                    return false;
                }
            });
            videoView.setScaleType(TextureVideoView.ScaleMode.FIT_CENTER);
        }
    }

    private void loadImage(final ShareInfo item, final ImageView imageView) {
        if (item == null || imageView == null) {
            return;
        }
        // Posted to the view's message queue, so the Glide requests start after the current pass.
        // setScaleType below takes effect before the request starts.
        imageView.post(new Runnable() {

            @Override
            public void run() {
                if (imageView == null) return;
                final File file = new File(item.getPath());
                imageView.setVisibility(View.VISIBLE);
                if (item.isGifType()) {
                    // For GIF items, a known bitmap size fixes the Glide request size. A null
                    // size falls back to decoding the size off the main thread.
                    Pair size = BitmapUtils.getBitmapSize(file);
                    if (size != null) {
                        ((RequestBuilder) Glide.with(TheApplication.getAppContext())
                                .asGif()
                                .override(((Integer) size.first).intValue(), ((Integer) size.second).intValue()))
                                .load(file)
                                .into(imageView);
                    } else {
                        loadThumbnail(file, imageView, item);
                    }
                } else {
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(1000L);
                    Glide.with(TheApplication.getAppContext())
                            .load(file)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    // Decodes the image size in the background, then loads the file at that size (480x480 on failure).
    private void loadThumbnail(final File file, final ImageView imageView, final ShareInfo item) {
        // In RxJava 2 a null result from decodePhoto makes map signal onError, so a size that
        // can't be decoded also ends in the 480x480 fallback.
        Observable.just(item.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(path -> decodePhoto(item, path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object result) {
                        // Runs on the main thread because of observeOn, which Glide needs for
                        // into(imageView).
                        applySize((Pair) result);
                    }

                    public void applySize(Pair<Integer, Integer> size) {
                        ((RequestBuilder) Glide.with(TheApplication.getAppContext())
                                .asGif()
                                .override(size.first.intValue(), size.second.intValue()))
                                .load(file)
                                .into(imageView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((RequestBuilder) Glide.with(TheApplication.getAppContext())
                                .asGif()
                                .override(480, 480))
                                .load(file)
                                .into(imageView);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    private void observeLayout() {
        // Each listener removes itself on its first call, so adjustButtonWidths runs once after
        // each button lays out. The second run sees widths already changed by the first.
        tryAgainButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tryAgainButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        adjustButtonWidths();
                    }
                });
        removeAdsButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeAdsButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        adjustButtonWidths();
                    }
                });
    }

    /**
     * Caps both buttons at 165dp, then widens the narrower one to the wider. Worked example at
     * density 2 with a cap of 330px: remove-ads at 400px becomes 330px, and try-again at 250px is
     * then widened to 330px. Equal widths change nothing.
     */
    private void adjustButtonWidths() {
        final int removeAdsWidth = removeAdsButton.getWidth();
        final int tryAgainWidth = tryAgainButton.getWidth();
        final int cap = DensityUtils.dpToPx(context, 165.0f);

        int finalRemoveAdsWidth = removeAdsWidth;
        int finalTryAgainWidth = tryAgainWidth;
        if (removeAdsWidth > cap) {
            ViewGroup.LayoutParams params = removeAdsButton.getLayoutParams();
            params.width = cap;
            removeAdsButton.setLayoutParams(params);
            removeAdsButton.requestLayout();
            finalRemoveAdsWidth = cap;
        }
        if (tryAgainWidth > cap) {
            ViewGroup.LayoutParams params = tryAgainButton.getLayoutParams();
            params.width = cap;
            tryAgainButton.setLayoutParams(params);
            tryAgainButton.requestLayout();
            finalTryAgainWidth = cap;
        }

        // Comparisons use the capped widths, so a widened button never exceeds the cap.
        if (finalRemoveAdsWidth > finalTryAgainWidth) {
            ViewGroup.LayoutParams params = tryAgainButton.getLayoutParams();
            params.width = finalRemoveAdsWidth;
            tryAgainButton.setLayoutParams(params);
            tryAgainButton.requestLayout();
        }

        if (finalRemoveAdsWidth < finalTryAgainWidth) {
            ViewGroup.LayoutParams params = removeAdsButton.getLayoutParams();
            params.width = finalTryAgainWidth;
            removeAdsButton.setLayoutParams(params);
            removeAdsButton.requestLayout();
        }
    }

    private void openItem() {
        // Requires an Activity context. Video and GIF items open in an external viewer via
        // ACTION_VIEW, and a missing handler is only logged.
        if (currentItem() == null || !(context instanceof Activity)) {
            return;
        }
        // Checked for null above, and the currentItem fallback to shareItem means a value is
        // always present here.
        ShareInfo item = currentItem();
        if (item.isVideoType() || item.isGifType()) {
            Intent videoIntent = new Intent("android.intent.action.VIEW");
            videoIntent.setDataAndType(item.getUri(), item.getTypeName());
            try {
                context.startActivity(videoIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Photos open in the in-app light box, which is handed the current page's image view;
            // that view is null if the page isn't instantiated.
            ShareLightBoxActivity.start((Activity) context, imageViews.get(currentIndex), item);
        }
    }

    private void updateTryAgainLabel() {
        if (tryAgainIcon == null || tryAgainText == null) {
            return;
        }
        // Each known try-again type sets a matching icon and text. Types 14 and 17 change only the
        // text and keep the layout's icon. Any other value, including the default 0, hides the
        // button.
        switch (tryAgainType) {
            case 1:
                tryAgainIcon.setText(R.string.iconfont_selfie_cam);
                tryAgainText.setText(R.string.resultpage_try_more_filters);
                break;
            case 2:
                tryAgainIcon.setText(R.string.iconfont_venus_filter);
                tryAgainText.setText(R.string.resultpage_try_more_styles);
                break;
            case 3:
                tryAgainIcon.setText(R.string.iconfont_selfie_cam);
                tryAgainText.setText(R.string.resultpage_shoot_one_more);
                break;
            case 4:
                tryAgainIcon.setText(R.string.iconfont_grid);
                tryAgainText.setText(R.string.resultpage_grid_more);
                break;
            case 5:
                tryAgainIcon.setText(R.string.iconfont_photo_editor);
                tryAgainText.setText(R.string.resultpage_edit_more);
                break;
            case 6:
                tryAgainIcon.setText(R.string.iconfont_video_slide);
                tryAgainText.setText(R.string.resultpage_create_one_more_slide_show);
                break;
            case 7:
                tryAgainIcon.setText(R.string.iconfont_scrapbook);
                tryAgainText.setText(R.string.resultpage_design_one_more);
                break;
            case 8:
                tryAgainIcon.setText(R.string.iconfont_template);
                tryAgainText.setText(R.string.resultpage_create_one_more_poster);
                break;
            case 9:
                tryAgainIcon.setText(R.string.iconfont_filmstrip);
                tryAgainText.setText(R.string.resultpage_make_one_more);
                break;
            case 11:
                tryAgainIcon.setText(R.string.iconfont_instant_share);
                tryAgainText.setText(R.string.resultpage_share_one_more);
                break;
            case 12:
                tryAgainIcon.setText(R.string.iconfont_pattern);
                tryAgainText.setText(R.string.resultpage_pattern_create_more);
                break;
            case 13:
                tryAgainIcon.setText(R.string.iconfont_meme);
                tryAgainText.setText(R.string.resultpage_meme_create_more);
                break;
            case 14:
                tryAgainText.setText(R.string.resultpage_go_to_edit);
                break;
            case 17:
                tryAgainText.setText(R.string.resultpage_edit_more);
                break;
            default:
                tryAgainButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the size decoder from the item's own path, decodes synchronously on the calling
     * thread and returns its size pair. Any exception thrown propagates to the caller.
     */
    private static Pair decodePhoto(final ShareInfo item, final String path) throws Exception {
        ImageSizeDecoder imageSizeDecoder = new ImageSizeDecoder(item.getPath(), null);
        imageSizeDecoder.decode();
        return imageSizeDecoder.getSize();
    }
    /**
     * Sends the try-again analytics and then picks a result intent. Conditions are tested in
     * order: launch mode 16, special mode, launch mode 18, batch mode, otherwise the home page.
     * When the host is an Activity it ends with that intent as its result.
     */
    private View.OnClickListener tryAgainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            InfocLogger.report((byte) 24, currentItem());
            new ResultPageReport(ResultPageReport.Act.TRY_AGAIN, ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", ResultPageReport.Companion.countSelectedImages(), ResultPageReport.Companion.countNotSelectedImages(), ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.TRY_AGAIN, com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(), com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(), com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
            // Cleared before routing, whichever branch is taken.
            AppState.tryAgainFlag = false;
            Intent pidaIntent = null;
            // Checked first, so launch mode 16 wins even in special mode. It also rewrites the
            // launch and pending modes before returning to the photo grid.
            if (AppState.launchMode == 16) {
                AppState.launchMode = 5;
                AppState.pendingMode = AppState.defaultMode;
                pidaIntent = new Intent(context, PhotoGridActivity.class);
            } else if (isSpecialMode()) {
                pidaIntent = new Intent(context, StoreActivity.class);
                pidaIntent.putExtra("tab", 4);
            } else if (AppState.launchMode == 18) {
                pidaIntent = new Intent();
                pidaIntent.setClass(context, ImageSelector.class);
                pidaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(pidaIntent);
            } else if (ImageContainer.getInstance().isBatchProcessingMode()){
                ImageContainer.getInstance().reset();
                ImageContainer.getInstance().setMultiSelect(true);
                ImageContainer.getInstance().setImageCount(10);
                ImageContainer.getInstance().setBatchProcessingMode(true);
                pidaIntent = new Intent();
                pidaIntent.setClass(context, ImageSelector.class);
                pidaIntent.putExtra("item_selection_mode", ImageSelectorBase.SelectMode.SELECT_FOR_IMAGE_ITEMS);
                context.startActivity(pidaIntent);
            } else {
                // Default route back to the home page. It carries the try-again type and the
                // filter extras so the home page can reopen the same tool.
                pidaIntent = new Intent(context, MainPage.class);
                if (!TextUtils.isEmpty(shareItem.getDescription())) {
                    pidaIntent.putExtra("extra_generic_func", shareItem.getDescription());
                }
                pidaIntent.putExtra("try_again_fun", tryAgainType);
                pidaIntent.putExtra("try_again_filter", InfocLogger.getFilterExtra(true));
                pidaIntent.putExtra("try_again_filter_tab", InfocLogger.getFilterTab());
                // Reads from the host Activity's intent, so this branch needs an Activity context.
                // A missing mode defaults to SELECT_FOR_ALL_ITEMS.
                ImageSelectorBase.SelectMode selectMode = (ImageSelectorBase.SelectMode) ((Activity)context).getIntent().getSerializableExtra("item_selection_mode");
                pidaIntent.putExtra("item_selection_mode", selectMode == null ? ImageSelectorBase.SelectMode.SELECT_FOR_ALL_ITEMS : selectMode);
                boolean isWaterMark = ((Activity)context).getIntent().getBooleanExtra("extra_open_watermark", false);
                pidaIntent.putExtra("extra_open_watermark", isWaterMark);
                // A watermark session overrides the try-again type with 22.
                if (isWaterMark) {
                    pidaIntent.putExtra("try_again_fun", (byte) 22);
                }
            }
            // The finishing Activity returns pidaIntent with result code 34833. In the two
            // branches that already started an Activity, the same intent is both started and
            // returned.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.setResult(34833, pidaIntent);
                activity.finish();
            }
        }
    };

    private NewShareActivity.IntentListener shareListener = null;
    /**
     * Used as the second button in layout mode 1. It logs the share and starts sharing from the
     * current page index.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InfocLogger.report((byte) 36, shareItem);
            ShareCard.startShare(context, shareItem, shareListener, currentIndex);
        }
    };

    /**
     * Shared by the image and video views of every page, so the one-second throttle applies across
     * all pages. Worked example: clicks at 0ms and 1200ms open the item, and a click at 600ms is
     * dropped. lastClickTime changes only on accepted clicks.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        private long lastClickTime = 0;
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            openItem();
        }
    };

    /**
     * Sends the premium-click events and pauses the current video before offering premium. The
     * dialog appears only when the host is a NewShareActivity.
     */
    private View.OnClickListener removeAdsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            GridPremiumPlanEvent.report((byte) 11, (byte) 6, "", (byte) 99);
            PremiumPlanEvent.send((byte) 11, (byte) 6, "", (byte) 99);
            VidoPremiumPlanEvent.report((byte) 11, (byte) 6, "", (byte) 99);
            InfocLogger.report((byte) 35, shareItem);
            new ResultPageReport(ResultPageReport.Act.CLICK_REMOVE_AD, ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", ResultPageReport.Companion.countSelectedImages(), ResultPageReport.Companion.countNotSelectedImages(), ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.CLICK_REMOVE_AD, com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareItem), 0 , "", "", com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(), com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(), com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN).reportAsync();
            if (currentItem() != null && currentItem().isVideoType()) {
                if (videoViews.get(currentIndex) != null) {
                    videoViews.get(currentIndex).pause();
                }
            }
            if (context instanceof NewShareActivity) {
                ((NewShareActivity) context).showPremiumDialog((byte) 6, (byte) 99,
                                                        "", new PremiumDialogHelper.PremiumCallback() {
                    @Override
                    public void onAccept() {
                        if (removeAdsButton != null) {
                            removeAdsButton.setVisibility(View.GONE);
                        }
                    }

                    // Cancelling restarts the video paused above. Accepting hides the button, and
                    // an error leaves the video paused.
                    @Override
                    public void onCancel() {
                        if (currentItem() != null && currentItem().isVideoType()) {
                            if (videoViews.get(currentIndex) != null) {
                                videoViews.get(currentIndex).resume();
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    };

    /**
     * Jumps the pager to pageIndex. Both public fields must be set before the task runs, because
     * pager is dereferenced without a check.
     */
    static class PageSwitchTask implements Runnable {
        public int pageIndex;
        public ViewPager pager;

        @Override
        public void run() {
            Class<? extends ViewPager> pagerClass = pager.getClass();
            Method selectedPageMethod = null;
            try {
                // getDeclaredMethod searches only the runtime class itself, so a ViewPager
                // subclass throws here and takes the public setCurrentItem path in the catch.
                selectedPageMethod = pagerClass.getDeclaredMethod("setCurrentItemInternal",
                        int.class, boolean.class, boolean.class, int.class);
                selectedPageMethod.setAccessible(true);
                selectedPageMethod.invoke(pager, pageIndex, true, false, 1);
            } catch (Exception e) {
                pager.setCurrentItem(pageIndex);
            }
        }
    }

    /**
     * One page per entry in items. Only sort-order-0 entries get a view; any other entry gets
     * nothing added, and null is returned for it.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Sortable si = getItem(position);
            View itemView = null;
            if (si != null && si.getSortOrder() == 0) {
                try {
                    itemView = LayoutInflater.from(context).inflate(R.layout.preview_card_view, null);
                } catch (Exception e) {
                    // If inflation fails, the page is left empty: null is returned and nothing is
                    // added to the container.
                    return null;
                }
                RelativeLayout imageLayout = (RelativeLayout) itemView.findViewById(R.id.frame_image);
                FrameLayout videoLayout = (FrameLayout) itemView.findViewById(R.id.texture_video_layout);
                TextureVideoView videoView = (TextureVideoView) itemView.findViewById(R.id.preview_video);
                TextView sizeTag = (TextView) itemView.findViewById(R.id.tv_size_tag);

                ImageView imageView = (ImageView) itemView.findViewById(R.id.preview_image);
                TextView batchCountTag = (TextView) itemView.findViewById(R.id.batch_count);
                imageView.setOnClickListener(cardClickListener);
                videoView.setOnClickListener(cardClickListener);
                ShareInfo item = (ShareInfo) si;
                // Video-type items go to the video player and record their view in videoViews. All
                // others go to the image view and record it in imageViews. Both maps are keyed by
                // adapter position.
                if (item.isVideoType()) {
                    sizeTag.setVisibility(View.VISIBLE);
                    sizeTag.setText(item.getSizeText());
                    imageLayout.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    batchCountTag.setVisibility(View.GONE);
                    videoLayout.setBackgroundResource(R.drawable.photo_shadow);
                    setupVideo(item.getPath(), videoView);
                    videoViews.put(position, videoView);
                } else {
                    videoView.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.VISIBLE);
                    loadImage(item, imageView);
                    imageViews.put(position, imageView);
                    if (ImageContainer.getInstance().isBatchProcessingMode()) {
                        batchCountTag.setVisibility(View.VISIBLE);
                        batchCountTag.setText(String.valueOf(imageCount));
                    }
                }
            }

            if (itemView != null) {
                // Each page is added as a cardSize square, the same size bind gives the pager.
                container.addView(itemView, new ViewGroup.LayoutParams(cardSize, cardSize));
            }
            return itemView;
        }

        // Removes the page view and forgets its cached image and video views.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes this position's entries from both maps, so video and lifecycle lookups for a
            // destroyed page find null.
            View view = (View) object;
            videoViews.remove(position);
            imageViews.remove(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Every page takes the full pager width.
        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }
}
