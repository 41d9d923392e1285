/*
 * Shows a horizontal list of aspect-ratio choices for the photo grid and writes the chosen one
 * into the shared ImageContainer singleton. On attach it reads the app mode and video-grid flag,
 * normalises the stored proportion, and fills a SparseArray of ProportionItems from
 * ProportionRegistry, leaving out ids the current mode does not allow. The view turns that array
 * into the adapter's list. Each tap goes through ProportionAdapter.onItemClick to
 * selectProportion, which computes a scale, stores scale, proportion and mode in ImageContainer,
 * and asks PhotoGridActivity to reload the grid. Id 20 instead opens a CustomRatioDialogFragment
 * whose listener writes back into the same fields.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.infoc.editor.FinalSaveReport;
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc;
import com.bravonex.app.infoc.report.SaveReport;
import com.bravonex.baselib.common.CommonBaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewFragmentProportion extends CommonBaseFragment {

    /**
     * Held weakly so the fragment does not keep the activity alive. Every use re-reads get() and
     * tolerates null, which is also what onAttach stores when the context is not a
     * PhotoGridActivity.
     */
    private WeakReference<PhotoGridActivity> activityRef;
    private RecyclerView recyclerView;
    private ProportionAdapter adapter;

    /**
     * Id of the row that shows the selection indicator. It can differ from proportion, because a
     * tap on id 2 or a pick in the custom-ratio dialog updates only this field.
     */
    private int selectedProportion = 0;
    private boolean proportionMode = ImageContainer.getInstance().getProportionMode();
    /**
     * Both fields start from the stored proportion when the fragment is constructed;
     * initProportion overwrites them on attach with the normalised value.
     */
    private int proportion = selectedProportion = ImageContainer.getInstance().getProportion();
    /**
     * Keyed by proportion id. SparseArray keeps its keys sorted, so iteration runs in ascending id
     * order whatever the insertion order, and a missing id means that option is hidden in this
     * mode.
     */
    private SparseArray<ProportionItem> proportionItems = new SparseArray<>();

    /**
     * True for every AppState.mode other than 1 and 20. It hides the id 1 option and makes
     * selectProportion take its scale straight from the item's ratio.
     */
    private boolean isRestrictedMode;
    private boolean isVideoGridMode;

    public interface ProportionListener {
        void onRatioSelected(int ratio);
        void onModeChanged(boolean mirrorAsBackground);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityRef = new WeakReference<>(context instanceof PhotoGridActivity ? (PhotoGridActivity) context : null);
        isRestrictedMode = AppState.mode != 1 && AppState.mode != 20;
        isVideoGridMode = ImageContainer.getInstance().isVideoGridMode();
        // initProportion must run before the list is built so that selectedProportion is already
        // correct when the rows first bind.
        initProportion();
        loadProportionItems();
    }

    /**
     * Maps the stored proportion to a valid starting id and writes it back to ImageContainer. When
     * unrestricted, 0 becomes 1. When restricted, a stored -2 becomes 2 only in mode 5 outside
     * video-grid, 0 becomes 3, and anything else is kept; e.g. restricted mode 10 with a stored 0
     * gives 3, while -2 in mode 10 passes through unchanged.
     */
    private void initProportion() {
        int savedProportion = ImageContainer.getInstance().getProportion();
        if (!isRestrictedMode) {
            if (savedProportion == 0) {
                proportion = 1;
            } else {
                proportion = savedProportion;
            }
        } else {
            if (savedProportion == -2 && AppState.mode == 5 && !isVideoGridMode) {
                proportion = 2;
            } else if (savedProportion == 0) {
                proportion = 3;
            } else {
                proportion = savedProportion;
            }
        }
        ImageContainer.getInstance().setProportion(proportion);
        selectedProportion = proportion;
    }

    /**
     * Loads only the ids the current mode allows: 2 only in mode 5 outside video-grid, 1 only when
     * unrestricted, and 9, 18 and 20 only outside video-grid. Ids 3 to 8, 10 to 17 and 19 are
     * always loaded.
     */
    private void loadProportionItems() {
        if (AppState.mode == 5 && !isVideoGridMode) {
            proportionItems.put(2, ProportionRegistry.RatioRegistry.getRatio(2));
        }
        if (!isRestrictedMode) {
            proportionItems.put(1, ProportionRegistry.RatioRegistry.getRatio(1));
        }
        proportionItems.put(3, ProportionRegistry.RatioRegistry.getRatio(3));
        proportionItems.put(4, ProportionRegistry.RatioRegistry.getRatio(4));
        proportionItems.put(5, ProportionRegistry.RatioRegistry.getRatio(5));
        proportionItems.put(6, ProportionRegistry.RatioRegistry.getRatio(6));
        proportionItems.put(7, ProportionRegistry.RatioRegistry.getRatio(7));
        proportionItems.put(8, ProportionRegistry.RatioRegistry.getRatio(8));
        if (!isVideoGridMode) {
            proportionItems.put(9, ProportionRegistry.RatioRegistry.getRatio(9));
        }
        proportionItems.put(10, ProportionRegistry.RatioRegistry.getRatio(10));
        proportionItems.put(11, ProportionRegistry.RatioRegistry.getRatio(11));
        proportionItems.put(12, ProportionRegistry.RatioRegistry.getRatio(12));
        proportionItems.put(13, ProportionRegistry.RatioRegistry.getRatio(13));
        proportionItems.put(14, ProportionRegistry.RatioRegistry.getRatio(14));
        proportionItems.put(15, ProportionRegistry.RatioRegistry.getRatio(15));
        proportionItems.put(16, ProportionRegistry.RatioRegistry.getRatio(16));
        proportionItems.put(17, ProportionRegistry.RatioRegistry.getRatio(17));
        if (!isVideoGridMode) {
            proportionItems.put(18, ProportionRegistry.RatioRegistry.getRatio(18));
        }
        proportionItems.put(19, ProportionRegistry.RatioRegistry.getRatio(19));
        if (!isVideoGridMode) {
            proportionItems.put(20, ProportionRegistry.RatioRegistry.getRatio(20));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proportion, container, false);
        bindRecyclerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns without binding when the activity is present but its contentView is still null,
     * which leaves recyclerView unset. The adapter is created once and reused, and its items are
     * refreshed from proportionItems on each call.
     */
    private void bindRecyclerView(View container) {
        if (activityRef.get() != null && activityRef.get().contentView == null) {
            return;
        }
        recyclerView = container.findViewById(R.id.recycler_view);
        if (adapter == null) {
            adapter = new ProportionAdapter();
        }
        adapter.setItems(buildItemList());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    }

    /**
     * Walks proportionItems in ascending key order but inserts id 20 at index 0. For example,
     * unrestricted mode 5 outside video-grid gives 20, 1, 2, 3 … 19.
     */
    private List<ProportionItem> buildItemList() {
        int count = proportionItems.size();
        List<ProportionItem> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = proportionItems.keyAt(i);
            if (key == 20) {
                result.add(0, proportionItems.get(key));
            } else {
                result.add(proportionItems.get(key));
            }
        }
        return result;
    }

    /**
     * Applies the tapped id by setting proportion first. For every id except the custom one it
     * then computes a scale, stores it with proportion and mode in ImageContainer, clears the
     * custom ratio and asks the activity to reload the grid. An id absent from proportionItems
     * stops after proportion has been assigned.
     */
    private void selectProportion(int itemId) {
        proportion = itemId;

        // カスタム比率の処理
        if (itemId == 20 && !isVideoGridMode) {
            // The listener outlives this call: onModeChanged persists the current proportion and
            // mode, while onRatioSelected only moves the highlight. This branch returns before the
            // common tail, so scale and custom ratio are not written here.
            ProportionListener listener = new ProportionListener() {
                @Override
                public void onModeChanged(boolean mirrorAsBackground) {
                    proportionMode = mirrorAsBackground;
                    ImageContainer.getInstance().setProportion(proportion);
                    ImageContainer.getInstance().setProportionMode(proportionMode);
                }

                @Override
                public void onRatioSelected(int ratio) {
                    selectedProportion = ratio;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            // Clears the activity's "ratio" tag before adding the new dialog under that same tag.
            // Both steps are skipped when the activity reference is gone.
            if (activityRef.get() != null) {
                activityRef.get().removeFragmentByTag("ratio");
            }
            CustomRatioDialogFragment dialog = new CustomRatioDialogFragment();
            dialog.init(listener, selectedProportion);
            if (activityRef.get() != null) {
                activityRef.get().addFragment(dialog, "ratio");
            }
            return;
        }

        // フリーの scale 計算
        float scale = 0;
        // The free scale is the short screen side divided by the long side minus the title bar and
        // status bar. Height and width are swapped when needed, so landscape gives the same
        // result; e.g. 1080×2340 with a 150 px title and a 60 px status bar gives 1080 / 2130 ≈
        // 0.507.
        if (itemId == 1 && !isRestrictedMode) {
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            if (height < width) {
                int tmp = height;
                height = width;
                width = tmp;
            }
            float titleHeight = getResources().getDimension(R.dimen.image_merger_title_height);
            scale = width / (height - titleHeight - AppState.statusBarHeight);
        }

        // ProportionItem を取得
        ProportionItem selectedItem = proportionItems.get(itemId);
        // Guards ids not loaded for this mode; proportion has already been changed by this point.
        if (selectedItem == null) return;

        boolean isFreeFull = false;

        if (isRestrictedMode) {
            // 制限モードのレイアウトリセット
            if ((AppState.mode == 5 || AppState.mode == 10)
                    && ImageContainer.getInstance().getGridMode() != 4) {
                // In modes 5 and 10, unless the grid mode is 4, the layout is reset before the new
                // ratio applies. The first image is marked fit, switch mode and grid mode are set
                // to 1, and the activity's layout is refreshed after the scale is computed.
                ImageInfo[] images = ImageContainer.getInstance().getImages();
                if (images != null && images.length != 0) {
                    images[0].isFit = true;
                }
                ImageContainer.getInstance().setSelectSwitchMode(1);
                ImageContainer.getInstance().setGridMode(1);
            }
            scale = selectedItem.ratioWidth / selectedItem.ratioHeight;
            if ((AppState.mode == 5 || AppState.mode == 10)
                    && ImageContainer.getInstance().getGridMode() != 4
                    && activityRef.get() != null) {
                activityRef.get().refreshLayout();
            }
        } else if (itemId == 1) {
            // Snaps the free scale up to the smallest listed step that is at least as large.
            // Values above 1, or NaN, fail every band and reach the final else, which gives 1. For
            // example, 0.507 lies below the lowest step and becomes 0.5236, and 0.70 lies in the
            // (0.6667, 0.7143] band and becomes 0.7143.
            isFreeFull = true;
            if (0.80f < scale && scale <= 1.0f) {
                scale = 1.0f;
            } else if (0.75f < scale && scale <= 0.80f) {
                scale = 0.80f;
            } else if (0.71428571428571428571428571428571f < scale && scale <= 0.75f) {
                scale = 0.75f;
            } else if (0.66666666666666666666666666666667f < scale && scale <= 0.71428571428571428571428571428571f) {
                scale = 0.71428571428571428571428571428571f;
            } else if (0.60f < scale && scale <= 0.66666666666666666666666666666667f) {
                scale = 0.66666666666666666666666666666667f;
            } else if (0.5625f < scale && scale <= 0.60f) {
                scale = 0.60f;
            } else if (0.523560209424083769633507853403f < scale && scale <= 0.5625f) {
                scale = 0.5625f;
            } else if (scale <= 0.523560209424083769633507853403f) {
                scale = 0.523560209424083769633507853403f;
            } else {
                scale = 1.0f;
            }
        } else {
            scale = selectedItem.ratioWidth / selectedItem.ratioHeight;
        }

        // isFreeFull is true only for the snapped free option. The custom ratio is cleared on
        // every non-custom pick.
        ImageContainer.getInstance().setFreeFull(isFreeFull);
        ImageContainer.getInstance().setScale(scale);
        ImageContainer.getInstance().setProportion(proportion);
        ImageContainer.getInstance().setProportionMode(proportionMode);
        ImageContainer.getInstance().setCustomRatio(null);
        if (activityRef.get() != null) {
            activityRef.get().reloadGrid(false, false);
        }
    }

    /**
     * Supplies the ratio rows. setItems replaces items wholesale, and one shared click listener
     * reads the tapped id back from the row's tag.
     */
    class ProportionAdapter extends RecyclerView.Adapter {
        ArrayList<ProportionItem> items = new ArrayList<>();
        View.OnClickListener itemClickListener = this::onItemClick;

        /**
         * Ignores taps while the activity reports busy. It also ignores a repeat tap on the
         * selected id, except the custom id 20 outside video-grid, so the custom dialog can be
         * reopened. Every accepted tap marks the edit in three save reporters. Id 2 never reaches
         * selectProportion and only calls applyState when switch mode is 1. The highlight then
         * moves to the new id and the list is redrawn.
         */
        private void onItemClick(View v) {
            if (activityRef.get() != null && activityRef.get().isBusy()) return;

            int newProportion = (int) v.getTag();
            if (selectedProportion == newProportion) {
                if (newProportion != 20 || isVideoGridMode) return;
            }
            GridFinalSaveInfoc.markSavePending(AppState.mode);
            SaveReport.markEdited(AppState.mode);
            FinalSaveReport.markEdited(AppState.mode);
            if (newProportion == 2) {
                if (ImageContainer.getInstance().getSelectSwitchMode() == 1) {
                    if (activityRef.get() != null) {
                        activityRef.get().applyState(false, 0, false);
                    }
                }
            } else {
                selectProportion(newProportion);
            }
            selectedProportion = newProportion;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the adapter; bindRecyclerView sets the items before attaching it to the
         * RecyclerView.
         */
        public void setItems(List<ProportionItem> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public ProportionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ProportionViewHolder) holder, position);
        }

        public ProportionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.thumbnail_proportion_item, parent, false);
            return new ProportionViewHolder(view);
        }

        public void bindItemViewHolder(ProportionViewHolder holder, int position) {
            holder.bindItem(items.get(position), itemClickListener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the item id, so each ratio gets its own view type and rows are recycled only
         * among the same id; createItemViewHolder ignores the type.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).id;
        }
    }

    class ProportionViewHolder extends RecyclerView.ViewHolder {

        public ProportionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Stores the item id as the view's tag, which onItemClick and the selection check below
         * both read back. The indicator is shown only on the row whose id equals
         * selectedProportion.
         */
        public void bindItem(ProportionItem item, View.OnClickListener clickListener) {
            ((ImageView) itemView.findViewById(R.id.ratio_icon))
                    .setImageDrawable(getResources().getDrawable(item.iconRes));
            ((TextView) itemView.findViewById(R.id.bgthumb_text)).setText(item.titleRes);
            itemView.setTag(item.id);
            itemView.setOnClickListener(clickListener);
            View selectedIndicator = itemView.findViewById(R.id.gridselected);
            int itemTag = (int) itemView.getTag();
            if (itemTag == selectedProportion) {
                if (selectedIndicator != null) selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                if (selectedIndicator != null) selectedIndicator.setVisibility(View.GONE);
            }
        }
    }
}
