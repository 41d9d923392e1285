/*
 * Binds a premium promotion card (view type 23) on the share result page from CardData. Texts and
 * colours are applied directly, and a background image is fetched with Glide once the card's root
 * view has been laid out. The destroyed flag, set by destroy, stops pending pre-draw and image
 * callbacks from touching the views afterwards. onVisible reports show events to three analytics
 * trackers and bumps a stored show count. The CTA forwards a click to ShareCallback with code 13
 * or 14, chosen from the style.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.callback.ShareCallback;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;

public class LunaCard implements Card, CardItemCallback {

    /**
     * A colour of 0 leaves the layout's own colour in place. An empty imageUrl leaves the
     * background hidden, and an empty description leaves the text unchanged. A style above 1 maps
     * to code 14, otherwise 13.
     */
    public static class CardData {
        public int style;
        public String imageUrl;
        public String description;

        public int titleColor;
        public int descriptionColor;
        public int ctaTextColor;
        public int ctaBackgroundColor;
    }

    public LunaCard(ShareCallback listener, CardData data) {
        this.listener = listener;
        this.data = data;
    }

    private ShareCallback listener;

    private CardData data;

    @Override
    public int getViewType() {
        return 23;
    }

    @Override
    public void bind(final BaseViewHolder holder, int position) {
        final TextView leftLogo = (TextView) holder.getView(R.id.left_luna_logo);
        leftLogo.setText(R.string.iconfont_glory_left);

        final TextView rightLogo = (TextView) holder.getView(R.id.right_luna_logo);
        rightLogo.setText(R.string.iconfont_glory_right);

        final TextView titleLogo1 = (TextView) holder.getView(R.id.titleLogo1);
        final TextView titleLogo2 = (TextView) holder.getView(R.id.titleLogo2);
        final TextView descriptionView = (TextView) holder.getView(R.id.description);
        final ImageView backgroundView = (ImageView) holder.getView(R.id.background);
        final View backgroundCover = holder.getView(R.id.background_cover);
        final View rootView = holder.getView(R.id.root);

        final TextView ctaView = (TextView) holder.getView(R.id.cta);
        ctaView.setOnClickListener(ctaClickListener);

        if (data != null) {
            if (!TextUtils.isEmpty(data.imageUrl)) {
                // The bitmap may arrive after destroy, so it is applied only while the card is
                // alive; both background views become visible only once an image arrives.
                final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (!destroyed) {
                            backgroundView.setVisibility(View.VISIBLE);
                            backgroundView.setImageBitmap(resource);
                            backgroundCover.setVisibility(View.VISIBLE);
                        }
                    }
                };

                // Sizing waits for the first pre-draw so the root has its real width and height.
                // The listener removes itself so it runs once, and returns false to cancel that
                // draw pass while the views are resized.
                rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!destroyed) {
                            if (rootView.getViewTreeObserver() != null) {
                                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                                int w = rootView.getWidth();
                                int h = rootView.getHeight();
                                ViewGroup.LayoutParams backgroundParam = backgroundView.getLayoutParams();
                                // A view without layout params gets new ones of the root's size;
                                // otherwise its existing params are resized in place.
                                if (backgroundParam == null) {
                                    backgroundParam = new ViewGroup.LayoutParams(w, h);
                                    backgroundView.setLayoutParams(backgroundParam);
                                }
                                backgroundParam.width = w;
                                backgroundParam.height = h;
                                // CENTER_CROP fills the root-sized view without distorting the
                                // image.
                                backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                ViewGroup.LayoutParams coverParam = backgroundCover.getLayoutParams();
                                if (coverParam == null) {
                                    coverParam = new ViewGroup.LayoutParams(w, h);
                                    backgroundCover.setLayoutParams(coverParam);
                                }
                                coverParam.width = w;
                                coverParam.height = h;

                                // DATA caches the downloaded source bytes, so a later load can
                                // decode again without refetching.
                                Glide.with(backgroundView.getContext()).asBitmap()
                                        .load(data.imageUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(target);
                            }
                        } else {
                            // After destroy, the listener still removes itself and lets drawing
                            // continue.
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                        return false;
                    }
                });
            }
            if (!TextUtils.isEmpty(data.description))
                descriptionView.setText(data.description);
            if (data.titleColor != 0) {
                leftLogo.setTextColor(data.titleColor);
                rightLogo.setTextColor(data.titleColor);
                titleLogo1.setTextColor(data.titleColor);
                titleLogo2.setTextColor(data.titleColor);
            }
            if (data.descriptionColor != 0)
                descriptionView.setTextColor(data.descriptionColor);
            if (data.ctaTextColor != 0)
                ctaView.setTextColor(data.ctaTextColor);
            if (data.ctaBackgroundColor != 0)
                ctaView.setBackgroundColor(data.ctaBackgroundColor);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    /**
     * Written by destroy and read by the asynchronous callbacks; never cleared, so a destroyed
     * card shows no background even if bound again.
     */
    private boolean destroyed;

    @Override
    public String getUniqueTag() {
        return null;
    }

    @Override
    public void setActive(View views, int number) {

    }

    /**
     * Events fire when isFullyVisible is false; all three trackers get 13 for a style of 1 or
     * lower and 14 above.
     */
    @Override
    public void onVisible(boolean isFullyVisible, int direct) {
        if (!isFullyVisible) {
            // Example: style 2 reports item 14, while style 0 or 1 reports 13.
            GridPremiumPlanEvent.report((byte) 1, (byte) (data.style > 1 ? 14 : 13), "", (byte) 99);
            PremiumPlanEvent.send((byte) 1, (byte) (data.style > 1 ? 14 : 13), "", (byte) 99);
            VidoPremiumPlanEvent.report((byte) 1, (byte) (data.style <= 1 ? 13 : 14), "", (byte) 99);
            AppPreferences.getInstance().addResultPagePremiumCardShowCount(1);
        }
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void deactivate(View views, int number) {

    }

    private View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener the click does nothing.
            if (listener != null) {
                listener.onPremiumClick(data.style > 1 ? 14 : 13);
            }
        }
    };
}
