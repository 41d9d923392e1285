/*
 * Drives the result page shown after a save. init reads the share info from the launching intent,
 * builds the ordered card list and hands it to a RecyclerView through the inner adapter, which
 * asks each card for its view type, inflates the matching layout and lets the card bind itself.
 * The cards list is shared state: buildCards replaces it, the ad callback can insert into it
 * later, and onShow, onRefresh and onHide walk it to resume, pause or destroy each card. init must
 * run first, since handleNewIntent rebuilds only once cardList is set.
 */
package com.bravonex.app.cloud.share.newshare;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.ad.ads.InterstitialAdManager;
import com.bravonex.ad.callback.AdDataCallback;
import com.bravonex.ad.data.AdmobNativeDataHandle;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.card.AdmobResultAdCard;
import com.bravonex.app.cloud.share.newshare.callback.ShareCallback;
import com.bravonex.app.cloud.share.newshare.card.Card;
import com.bravonex.app.cloud.share.newshare.card.LunaCard;
import com.bravonex.app.cloud.share.newshare.card.PremiumVideoCard;
import com.bravonex.app.cloud.share.newshare.card.ResultPreviewPresenter;
import com.bravonex.app.cloud.share.newshare.card.ShareCard;
import com.bravonex.app.cloud.share.newshare.card.Sortable;
import com.bravonex.app.databinding.ResultAdCardBinding;
import com.bravonex.app.cloud.share.newshare.card.StoreCard;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The result page: a list of cards for the saved file, in this order: preview (1), share
 * targets (2), then for non-premium users the native ad (3, once the result-page ad is loaded)
 * and the premium card (24 for a video, 23 otherwise), and last the store (21). Back shows the
 * leave-page ad and then navigates by the entry name.
 */
public class NewShareController extends AbsNewShareController
        implements ShareCallback, ResultPreviewPresenter.ItemSelectListener {

    /**
     * Order matters: the ad callback expects the share card at index 1, and the adapter reads each
     * position straight from this list.
     */
    private final List<Card> cards = new ArrayList<>();
    private final CardAdapter adapter = new CardAdapter();
    private RecyclerView cardList;
    private ShareCard shareCard;

    public NewShareController(NewShareActivity activity) {
        super(activity);
    }

    /**
     * Without share info in the launching intent there is nothing to show, and the page closes.
     */
    @Override
    public void init() {
        if (!readShareInfo(activity.getIntent())) {
            activity.finish();
            return;
        }
        activity.setContentView(R.layout.activity_new_share);
        shareView = activity.findViewById(R.id.result_page_back);
        shareView.setOnClickListener(activity);
        cardList = activity.findViewById(R.id.result_page_list);
        cardList.setLayoutManager(new LinearLayoutManager(activity));
        cardList.setAdapter(adapter);
        buildCards();
    }

    /**
     * Old cards get their destroy call before the list is cleared, so a rebuild after a new intent
     * releases every replaced card.
     */
    private void buildCards() {
        for (Card card : cards) {
            card.destroy();
        }
        cards.clear();
        cards.add(new ResultPreviewPresenter(activity, shareInfo, true,
                ImageContainer.getInstance().isBatchProcessingMode(), this, false));
        shareCard = new ShareCard(activity, shareInfo, false, false);
        cards.add(shareCard);
        if (!IabUtils.isPremiumUser()) {
            // checkResultPageAd is given adReadyCallback; when it returns false no ad card is
            // added here, and that callback can insert one later if it fires.
            if (InterstitialAdManager.INSTANCE.checkResultPageAd(adReadyCallback)) {
                cards.add(new AdmobResultAdCard(shareInfo));
            }
            if (shareInfo.isVideoType()) {
                cards.add(new PremiumVideoCard(this, null, false));
            } else {
                LunaCard.CardData data = new LunaCard.CardData();
                data.style = 1;
                cards.add(new LunaCard(this, data));
            }
        }
        cards.add(new StoreCard(activity, shareInfo));
        adapter.notifyDataSetChanged();
    }

    /**
     * An ad that finishes loading while the page is open is shown under the share card.
     */
    private final AdDataCallback<AdmobNativeDataHandle> adReadyCallback = new AdDataCallback<AdmobNativeDataHandle>() {
        @Override
        public void onAdLoaded(AdmobNativeDataHandle data) {
            // A finishing page, or a list whose index 1 is not the current share card (too short,
            // or rebuilt around a new one), gets no insert at position 2.
            if (activity.isFinishing() || cards.size() < 2 || cards.get(1) != shareCard) {
                return;
            }
            // An ad card already present, for example added by buildCards because the ad was ready
            // then, stops a second one from being added.
            for (Card card : cards) {
                if (card instanceof AdmobResultAdCard) {
                    return;
                }
            }
            // Index 2 is directly under the share card; notifyItemInserted updates just this row
            // rather than rebinding the whole list.
            cards.add(2, new AdmobResultAdCard(shareInfo));
            adapter.notifyItemInserted(2);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pages started from here (share targets, the PhotoGrid app, the paywall) return nothing
        // this page acts on.
    }

    /**
     * A new save while the page is on top (single-top launch) replaces the shown file.
     */
    @Override
    public void handleNewIntent(Intent data) {
        // readShareInfo runs before the cardList check, so shareInfo and entryName are replaced
        // even if init closed the page early. setIntent keeps getIntent in step with the new file,
        // because back navigation to the bot editor reads the key_pic_path extras from it.
        if (data != null && readShareInfo(data) && cardList != null) {
            activity.setIntent(data);
            buildCards();
        }
    }

    @Override
    public void onShow() {
        // The index passed to onVisible is the card's adapter position, since list and adapter
        // positions are the same.
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.resume();
            if (card instanceof CardItemCallback) {
                ((CardItemCallback) card).onVisible(false, i);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Counterpart of onShow: every card is paused and callback cards are told they are off
        // screen.
        for (Card card : cards) {
            card.pause();
            if (card instanceof CardItemCallback) {
                ((CardItemCallback) card).onInvisible();
            }
        }
    }

    @Override
    public void onHide() {
        // Cards are destroyed but stay in the list; a later buildCards calls destroy on them again
        // before clearing.
        for (Card card : cards) {
            card.destroy();
        }
    }

    @Override
    public void onBack() {
        // With fromGallery false and no entry name, the page finishes without the 0x8800 result
        // code.
        showAdThenNavigate(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_page_back) {
            onBack();
        }
    }

    @Override
    public void onPremiumClick(int source) {
        activity.showPremiumDialog((byte) source, (byte) 99, "");
    }

    /**
     * The preview pager moved to another saved item: the share targets send that one.
     */
    @Override
    public void selectItem(Sortable item, int position) {
        if (shareCard != null) {
            shareCard.selectItem(item, position);
        }
    }

    private class CardAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return cards.get(position).getViewType();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 3 is the native ad card, which inflates through view binding; every other type
            // inflates a plain layout resource.
            if (viewType == 3) {
                return new BaseViewHolder(ResultAdCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
            }
            int layout;
            switch (viewType) {
                case 1:
                    layout = R.layout.result_card_preview;
                    break;
                case 2:
                    layout = R.layout.result_card_share;
                    break;
                case 23:
                    layout = R.layout.result_card_luna;
                    break;
                case 24:
                    layout = R.layout.result_card_premium_video;
                    break;
                // Any view type without its own case falls back to the store layout, so a new card
                // type added without a case here gets the store's views.
                case 21:
                default:
                    layout = R.layout.result_card_store;
                    break;
            }
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Each card fills in the views its own layout created, using the holder and its
            // position.
            cards.get(position).bind(holder, position);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
