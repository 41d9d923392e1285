/*
 * Offers one selectable tile per transition effect for the active video and applies the chosen one
 * to the VideoEditController. Each tile's view id is its position, which equals the TransitionType
 * ordinal, so a click maps straight back to a type. A type may be picked only when it has no image
 * limit or the current image count is within that limit; otherwise a toast shows the maximum. Each
 * tile view is built once and kept on its VideoTransitionItem, and the selection, icon and style
 * updates reach tiles through those stored views. The current type is marked on creation, with
 * SHUFFLE shown by a swapped icon instead of a selected state.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.app.R;
import com.bravonex.app.video.HorizontalScrollViewEx;
import com.bravonex.app.video.HorizontalViewEx;
import com.bravonex.app.video.TransitionListView;
import com.bravonex.app.video.VideoTransitionItem;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.videolib.core.TransitionUtils;
import com.bravonex.videolib.transition.TransitionType;

import java.lang.ref.WeakReference;

public class FragmentVideoTransitionList extends CommonBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG=FragmentVideoTransitionList.class.getSimpleName();
    
    /**
     * Indexed by TransitionType ordinal; types given no item in initTransitions stay null.
     */
    protected VideoTransitionItem[] transitions = null;

    /**
     * Ordinal of the selected type, or -1 before setupSelection runs.
     */
    protected int selectedIndex = - 1;

    protected VideoEditController controller;

    protected View listView = null;

    protected LayoutInflater inflater = null;

    private int screenWidth;

    protected PhotoGridActivity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTransitions();
    }

    protected void initTransitions() {
        // Sized to the ordinal of the Count sentinel, so every type before it gets a slot even if
        // left unfilled.
        transitions = new VideoTransitionItem[TransitionType.Count.ordinal()];
        transitions[TransitionType.OFF.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.OFF,
                                                              R.string.video_transition_title_off, 
                                                              R.drawable.icon_transition_off, false);
        transitions[TransitionType.SHUFFLE.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.SHUFFLE,
                                                              R.string.video_transition_title_shuffle,
                                                              R.drawable.transition_shuffle, false);
        transitions[TransitionType.POP.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.POP,
                                                              R.string.video_transition_title_pop,
                                                              R.drawable.transition_01, false);
        transitions[TransitionType.PUSH.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.PUSH,
                                                              R.string.video_transition_title_push,
                                                              R.drawable.transition_02, false);
        transitions[TransitionType.FLOP.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.FLOP,
                                                              R.string.video_transition_title_flop,
                                                              R.drawable.transition_03, false);
        transitions[TransitionType.COVER.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.COVER,
                                                              R.string.video_transition_title_cover,
                                                              R.drawable.transition_04, false);
        transitions[TransitionType.DISSOLVE.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.DISSOLVE,
                                                              R.string.video_transition_title_dissolve,
                                                              R.drawable.transition_05, false);
        transitions[TransitionType.FLICK.ordinal()] = new VideoTransitionItem(
                                                              TransitionType.FLICK,
                                                              R.string.video_transition_title_flick,
                                                              R.drawable.transition_06, false);              
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the two known list view types have a release method; any other view is left as is.
        if (null != listView) {
            if (listView instanceof HorizontalScrollViewEx) {
                ((HorizontalScrollViewEx)listView).release();
                listView = null;
            } else if (listView instanceof HorizontalViewEx) {
                ((HorizontalViewEx)listView).release();
                listView = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (PhotoGridActivity) getActivity();
        // Without a video editor there is nothing to configure, so no view is created.
        if (!(activity.currentEditor instanceof VideoEditController)) {
            return null;
        }
        controller = (VideoEditController)activity.currentEditor;
        
        this.inflater = inflater;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        listView = inflater.inflate(getLayoutId(), container, false);
        ((TransitionListView)listView).setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return (transitions == null) ? 0 : transitions.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Any convertView is returned unchanged, so each tile keeps the views stored on
                // its item and is not rebound to another position.
                if (null != convertView) {
                    return convertView;
                }

                VideoTransitionItem  item = transitions[position];
                if (null == item) {
                    // Slots with no item yield no view.
                    return null;
                }
                item.itemView = inflater.inflate(getItemLayoutId(), null);
                item.titleView = (TextView)item.itemView.findViewById(R.id.video_transition_item_title);
                item.titleView.setText(item.titleResId);
                item.titleView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
                item.markView = (ImageView)item.itemView.findViewById(R.id.video_transition_item_mark);
                item.markView.setVisibility(item.showMark ? View.VISIBLE : View.GONE);
                // The view id equals the position, and so the type ordinal; onItemClick and
                // setupSelection read the type back from it.
                item.itemView.setId(position);
                return item.itemView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        ((TransitionListView)listView).setOnItemClickListener(this);
        setupSelection(container);
        return listView;
    }

    protected void setupSelection(ViewGroup container) {
        // Reads the itemView of the current type's entry, so that tile's view must already have
        // been built by getView.
        TransitionType type = ImageContainer.getInstance().getCurrentPhotoMVType();
        
        // TEMPLATE, ONE_LOVE and CHRISTMAS have no item in this list, so they are shown as OFF.
        if (type == TransitionType.TEMPLATE || type == TransitionType.ONE_LOVE || type == TransitionType.CHRISTMAS) {
            type = TransitionType.OFF;
            selectedIndex = (int)transitions[type.ordinal()].itemView.getId();
        } else {
            selectedIndex = (int)transitions[type.ordinal()].itemView.getId();
        }

        // SHUFFLE is never marked selected; its state is shown only by the replacement icon set
        // below.
        if (type != TransitionType.SHUFFLE) {
            transitions[type.ordinal()].itemView.setSelected(true);
        }
        
        updateShuffleIcon(type == TransitionType.SHUFFLE);
    }

    protected boolean isTransitionAvailable(int position) {
        // False when there is no controller or no images, so unconfigured states count as
        // unavailable. Example: 12 images against a type whose maximum is 10 is unavailable.
        return null != controller &&
                null != controller.images &&
                controller.images.length <=
                TransitionUtils.getMaxImageCount(TransitionType.values()[position]);
    }

    protected void updateItemStyle(int position) {      
        Drawable drawable = getResources().getDrawable(transitions[position].iconResId);
        // Unavailable types get the semi-transparent text color and an icon at alpha 50 out of
        // 255; available ones are restored to full opacity.
        if (!isTransitionAvailable(position)) {
            transitions[position].titleView.setTextColor(getResources().getColor(R.color.text_white_alpha));           
            if (drawable != null) {
                drawable.setAlpha(50);
                transitions[position].titleView.setCompoundDrawablesWithIntrinsicBounds(
                null, drawable, null, null);
            }
        } else {
            transitions[position].titleView.setTextColor(getResources().getColor(R.color.text_white));
            if (drawable != null) {
                drawable.setAlpha(255);
                transitions[position].titleView.setCompoundDrawablesWithIntrinsicBounds(
                null, drawable, null, null);
            }
        }
    }

    protected void updateShuffleIcon(boolean shuffleAgain) {
        // This local holds the SHUFFLE ordinal and hides the field of the same name; it always
        // points at the shuffle tile, not the current selection.
        final int selectedIndex = TransitionType.SHUFFLE.ordinal();
        Drawable drawable = getResources().getDrawable(shuffleAgain ?
                                                            R.drawable.transition_shuffle_again
                                                            : transitions[selectedIndex].iconResId);
        if (drawable != null) {
            transitions[selectedIndex].titleView
            .setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (listView instanceof HorizontalScrollViewEx) {
            final int itemWidth = view.getWidth();
            // Space between the clicked tile's right edge and the screen's right edge. Example:
            // screen 1080, list left 0, tile right 1000, no scroll gives 80; with a 200 px tile
            // the list scrolls right by 120 so one tile width shows beyond it.
            final int offset = screenWidth -
                    listView.getLeft() - (view.getRight() - listView.getScrollX());
            if (offset < itemWidth) {
                ((HorizontalScrollViewEx)listView).smoothScrollBy(itemWidth - offset, 0);
            } else {
                // Same check on the left edge: a tile closer than one tile width to the left edge
                // scrolls the list left by the gap.
                int offsetLeft = view.getLeft() - listView.getScrollX();
                if (offsetLeft < itemWidth) {
                    ((HorizontalScrollViewEx)listView).smoothScrollBy(offsetLeft - itemWidth, 0);
                }
            }
        }

        int index = view.getId();
        try {
            // Clicking the current type again does nothing, except SHUFFLE, which is re-applied on
            // each click.
            if (selectedIndex == index && index != TransitionType.SHUFFLE.ordinal()) {
                return;
            }
            
            if (!TransitionUtils.hasImageLimit(TransitionType.values()[index])
                  || isTransitionAvailable(index)) {
                // The old tile is deselected before selectedIndex moves, so only one tile stays
                // marked.
                transitions[selectedIndex].itemView.setSelected(false);
                
                selectedIndex = index;
                
                boolean shuffle = (TransitionType.SHUFFLE.ordinal() == selectedIndex);
                if (!shuffle) {
                    transitions[selectedIndex].itemView.setSelected(true);
                }
                updateShuffleIcon(shuffle);
                TransitionType type = TransitionType.values()[index];
                if (null != controller) {
                    // The second argument passed to the controller is true on every click path.
                    controller.setTransitionType(type, true);
                }
                ((PhotoGridActivity) getActivity()).onTransitionChanged();
            } else {
                // The toast message is built with the type's maximum image count. It goes through
                // a weak reference to the activity, so a finished activity is not kept alive.
                ToastUtils.showIfAlive(new WeakReference<Context>(getActivity()),
                        getString(R.string.transition_support_images_limit,
                                TransitionUtils.getMaxImageCount(TransitionType.values()[index])));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Subclasses may return another layout, but onCreateView casts its root to TransitionListView,
     * so that layout's root must be one.
     */
    protected int getLayoutId() {
        return R.layout.fragment_video_transition_list;
    }

    /**
     * The returned item layout must contain the title and mark views that getView looks up by id.
     */
    protected int getItemLayoutId() {
        return R.layout.video_transition_item;
    }

}
