/*
 * Binds three promotion slots inside one card. Slot 0 uses views from the card's own layout, and
 * slots 1 and 2 are inflated from a sub-item layout and appended to the other-promotions
 * container. The constructor fills one SlotViews entry per slot, and every slot setter indexes
 * that array, ignoring slots outside 0 to 2. Images load through Glide, which shows or hides each
 * slot's placeholder, and taps on a slot report its index to the caller's listener.
 */
package com.bravonex.app.material.promotion.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravonex.app.R;
import com.bravonex.app.material.promotion.contract.PromoteClickListener;
import com.bravonex.app.material.promotion.contract.PromoteCardView;
import com.bravonex.app.material.promotion.contract.PromoteSlotView;

public class PromoteItemHolder extends RecyclerView.ViewHolder implements PromoteCardView,
        PromoteSlotView {

  private TextView cardTitle;

  // 主推广告信息
  private ImageView promoteImage;
  private TextView promoteTitle;
  private TextView promotePrice;
  private TextView promoteGet;
  private TextView defaultImage;

  // 其他推广信息
  private LinearLayout otherPromoteLayout;
  private View mainPromoteView;
  /**
   * The array is fixed at three entries, and every slot setter checks against this length, so
   * adding a slot needs both a bigger array and views to fill it.
   */
  private SlotViews[] slots = new SlotViews[3];

  public PromoteItemHolder(View item) {
    super(item);
    cardTitle = item.findViewById(R.id.card_title);
    promoteImage = item.findViewById(R.id.main_promote_image);
    promoteTitle = item.findViewById(R.id.main_promote_title);
    promotePrice = item.findViewById(R.id.main_promote_price);
    promoteGet = item.findViewById(R.id.main_promote_get);
    defaultImage = item.findViewById(R.id.default_image);
    otherPromoteLayout = item.findViewById(R.id.other_promote);
    // 主推广告
    slots[0] = new SlotViews();
    slots[0].image = promoteImage;
    slots[0].title = promoteTitle;
    slots[0].price = promotePrice;
    slots[0].get = promoteGet;
    // mainPromoteView is never assigned, so slot 0 has a null container view; setSlotClickListener
    // checks for null and wires only the get button for slot 0.
    slots[0].view = mainPromoteView;
    slots[0].defaultImage = defaultImage;

    // This must run after otherPromoteLayout is looked up, because the inflated sub-items are
    // added to it.
    addSubItems();
  }

  private void addSubItems() {
    // Passing itemView as parent with attachToRoot false gives the inflated root layout params
    // without attaching it there; it is added to otherPromoteLayout below instead.
    View promoteSub1 = LayoutInflater.from(getContext()).inflate(R.layout.material_promote_sub_item_layout, (ViewGroup) itemView, false);
    slots[1] = new SlotViews();
    slots[1].image = promoteSub1.findViewById(R.id.second_promote_image);
    slots[1].title = promoteSub1.findViewById(R.id.second_promote_title);
    slots[1].price = promoteSub1.findViewById(R.id.second_promote_price);
    slots[1].get = promoteSub1.findViewById(R.id.second_promote_get);
    slots[1].defaultImage = promoteSub1.findViewById(R.id.default_image);
    slots[1].view = promoteSub1;
    otherPromoteLayout.addView(promoteSub1);

    View promoteSub2 = LayoutInflater.from(getContext()).inflate(R.layout.material_promote_sub_item_layout, (ViewGroup) itemView, false);
    slots[2] = new SlotViews();
    slots[2].image = promoteSub2.findViewById(R.id.second_promote_image);
    slots[2].title = promoteSub2.findViewById(R.id.second_promote_title);
    slots[2].price = promoteSub2.findViewById(R.id.second_promote_price);
    slots[2].get = promoteSub2.findViewById(R.id.second_promote_get);
    slots[2].defaultImage = promoteSub2.findViewById(R.id.default_image);
    slots[2].view = promoteSub2;
    otherPromoteLayout.addView(promoteSub2);
  }

  @Override
  public void setHiddenItem(int hiddenItem) {
    // Everything is made visible first, because a recycled holder may still have views hidden from
    // an earlier bind.
    otherPromoteLayout.setVisibility(View.VISIBLE);
    slots[1].view.setVisibility(View.VISIBLE);
    slots[2].view.setVisibility(View.VISIBLE);
    // A value of 1 hides the whole container (slots 1 and 2), and 2 hides only slot 2. Any other
    // value leaves all three shown; for example, setHiddenItem(2) shows slots 0 and 1.
    if (hiddenItem == 1) {
      otherPromoteLayout.setVisibility(View.GONE);
    } else if (hiddenItem == 2) {
      slots[2].view.setVisibility(View.GONE);
    }
  }

  @Override
  public void setTitle(String title) {
    cardTitle.setText(title);
  }

  @Override
  public void setSlotTitle(int slot, String title) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }
    slots[slot].title.setText(title);
  }

  @Override
  public void loadSlotImage(final int slot, String url) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }

    Glide.with(getContext())
            .load(url)
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                slots[slot].defaultImage.setVisibility(View.VISIBLE);
                // Returning true tells Glide the failure is handled, so it puts no error drawable
                // into the ImageView and the slot's placeholder view shows instead.
                return true;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                slots[slot].defaultImage.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into the ImageView as usual once the
                // placeholder is hidden.
                return false;
              }
            })
            .into(slots[slot].image);

  }

  @Override
  public void setSlotPrice(int slot, String price) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }
    // A null or empty price hides the price view rather than showing blank text, and a later
    // non-empty price shows it again.
    if (TextUtils.isEmpty(price)) {
      slots[slot].price.setVisibility(View.GONE);
    } else {
      slots[slot].price.setVisibility(View.VISIBLE);
      slots[slot].price.setText(price);
    }
  }

  @Override
  public void setSlotGet(int slot, String get) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }
    slots[slot].get.setText(get);
  }

  @Override
  public Context getContext() {
    // Used both for inflating the sub-items and as Glide's context.
    return itemView.getContext();
  }

  @Override
  public void setSlotClickListener(final int slot, final PromoteClickListener listener) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }
    // The get button and, where present, the slot's whole view report the same slot index, so the
    // listener cannot tell which of them was tapped.
    slots[slot].get.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPromoteClick(slot);
      }
    });

    if (slots[slot].view != null) {
      slots[slot].view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onPromoteClick(slot);
        }
      });
    }
  }

  @Override
  public void setSlotImageClickListener(final int slot, final PromoteClickListener listener) {
    if (slot < 0 || slot >= slots.length) {
      return;
    }
    // Image taps are wired separately from setSlotClickListener but report the same slot index.
    slots[slot].image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPromoteClick(slot);
      }
    });
  }

  /**
   * Holds one slot's views; defaultImage is the placeholder that loadSlotImage shows on failure
   * and hides on success.
   */
  private static class SlotViews {
    private ImageView image;
    private TextView title;
    private TextView price;
    private TextView get;
    private View view;
    private TextView defaultImage;
  }
}
