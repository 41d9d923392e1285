/*
 * Shows a premium video promotion card (view type 24) whose only bound view is the CTA. onVisible
 * reports a show event to three analytics trackers with item 35, using action 58 when premium is
 * true and 1 otherwise, and bumps the stored show count. A click forwards 35 to ShareCallback and
 * reports action 59 or 11.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.view.View;
import android.widget.TextView;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.callback.ShareCallback;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;

public class PremiumVideoCard implements Card, CardItemCallback {
    private ShareCallback listener;
    private boolean premium;

    public PremiumVideoCard(ShareCallback listener, LunaCard.CardData data, boolean premium) {
        this.listener = listener;
        this.premium = premium;
    }

    @Override
    public void onVisible(boolean isFullyVisible, int direct) {
        // Fires when isFullyVisible is false, the same condition LunaCard uses.
        if (!isFullyVisible) {
            GridPremiumPlanEvent.report((byte) (premium ? 58 : 1), (byte) 35, "", (byte) 99);
            PremiumPlanEvent.send((byte) (premium ? 58 : 1), (byte) 35, "", (byte) 99);
            VidoPremiumPlanEvent.report((byte) (premium ? 58 : 1), (byte) 35, "", (byte) 99);
            AppPreferences.getInstance().addResultPagePremiumCardShowCount(1);
        }
    }

    @Override
    public void bind(BaseViewHolder holder, int pos) {
        // The click listener is reattached on every bind, so a reused holder always points at this
        // card.
        TextView cta = (TextView) holder.getView(R.id.result_premium_video_cta);
        cta.setOnClickListener(ctaClickListener);
    }

    @Override
    public int getViewType() {
        return 24;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getUniqueTag() {
        return null;
    }

    @Override
    public void setActive(View views, int number) {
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
            // Both the callback and the click events are skipped when no listener is set.
            if (listener != null) {
                listener.onPremiumClick(35);
                // Example: premium true reports action 59, false reports 11, each with item 35.
                GridPremiumPlanEvent.report((byte) (premium ? 59 : 11), (byte) 35, "", (byte) 99);
                PremiumPlanEvent.send((byte) (premium ? 59 : 11), (byte) 35, "", (byte) 99);
                VidoPremiumPlanEvent.report((byte) (premium ? 59 : 11), (byte) 35, "", (byte) 99);
            }
        }
    };
}
