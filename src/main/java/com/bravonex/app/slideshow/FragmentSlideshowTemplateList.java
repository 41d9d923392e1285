/*
 * Shows the slideshow templates in a horizontal list and applies the one the user taps.
 * onCreateView loads the templates and binds them through TemplateAdapter. A tap passes the item
 * to applyTemplate, which checks isReady and stores the template id in SlideshowSettings. It then
 * sends the template's transition to the host's VideoEditController, or to ImageContainer when
 * there is none. All rows are redrawn after each apply, so their selected and dimmed looks follow
 * the settings.
 */
package com.bravonex.app.slideshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoEditController;
import com.bravonex.app.slideshow.model.TemplateItem;
import com.bravonex.app.slideshow.settings.SlideshowSettings;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.videolib.core.TransitionUtils;
import com.bravonex.videolib.transition.TransitionType;

import java.util.ArrayList;

/**
 * The slideshow's theme (MV template) strip in PhotoGridActivity: the templates that
 * SlideshowTemplateManager reads from the app's assets. Tapping one makes it the slideshow's
 * template (SlideshowSettings' MV id) and its transition the slideshow's transition.
 */
public class FragmentSlideshowTemplateList extends CommonBaseFragment {

    public static final String TAG = "FragmentSlideshowTemplateList";

    /**
     * Starts empty so that getTemplates and getItemCount work before onCreateView runs.
     */
    private ArrayList<TemplateItem> templates = new ArrayList<>();

    private RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is reloaded each time the view is created, and getTemplates returns this same
        // list.
        templates = SlideshowTemplateManager.getTemplates(requireContext());
        listView = (RecyclerView) inflater.inflate(R.layout.fragment_slideshow_template_list, container, false);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(new TemplateAdapter());
        return listView;
    }

    public ArrayList<TemplateItem> getTemplates() {
        return templates;
    }

    /**
     * Makes the template the slideshow's: its id is the MV id, its transition plays between the
     * slides (through the activity's slideshow editor when there is one). A template whose music
     * or transition pack is not on the device yet is not applied.
     */
    public void applyTemplate(TemplateItem item) {
        if (!isReady(item)) {
            Toast.makeText(getContext(), R.string.slideshow_template_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }
        // The id is stored before the transition changes, so onTransitionChanged and the rebind
        // below already see the new selection.
        SlideshowSettings.getInstance().setMvId(item.getId());
        Activity host = getActivity();
        if (host instanceof PhotoGridActivity && ((PhotoGridActivity) host).currentEditor instanceof VideoEditController) {
            ((VideoEditController) ((PhotoGridActivity) host).currentEditor).setTransitionType(item.getTransitionType(), true);
        } else {
            ImageContainer.getInstance().setCurrentPhotoMVType(item.getTransitionType());
        }
        // Runs after whichever branch set the transition, as long as the host is a
        // PhotoGridActivity.
        if (host instanceof PhotoGridActivity) {
            ((PhotoGridActivity) host).onTransitionChanged();
        }
        // A full refresh is needed because both the old row and the new row change their selected
        // look.
        if (listView != null && listView.getAdapter() != null) {
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Only a template's music and a themed transition's pack are downloaded; the plain transitions
     * (and "none") need nothing.
     */
    private static boolean isReady(TemplateItem item) {
        if (item.getDownloadState() == TemplateItem.DownloadState.COMPLETED) {
            return true;
        }
        // A TEMPLATE transition is ready only once the download state is COMPLETED. For example, a
        // NOT_DOWNLOADED item with TransitionType.OFF is ready only if TransitionUtils reports OFF
        // as available.
        return item.getTransitionType() != TransitionType.TEMPLATE && TransitionUtils.isAvailable(item.getTransitionType());
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.slideshow_template_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            TemplateItem item = templates.get(position);
            holder.thumb.setImageResource(item.getThumbnailResId());
            holder.name.setText(item.getNameResId());
            // Selection is read from SlideshowSettings at bind time, so a rebind shows the current
            // MV id.
            holder.itemView.setSelected(item.getId() == SlideshowSettings.getInstance().getMvId());
            // Rows that are not ready are dimmed but stay clickable, and tapping one shows the
            // not-ready toast from applyTemplate.
            holder.itemView.setAlpha(isReady(item) ? 1f : 0.5f);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time because the position from binding may be
                // stale after the list changes. NO_POSITION means the holder currently has no
                // adapter position.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < templates.size()) {
                    applyTemplate(templates.get(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }
    }

    /**
     * Holds the row's thumbnail and name views, looked up once per inflated row.
     */
    private static class TemplateHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        TemplateHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.slideshow_template_thumb);
            name = itemView.findViewById(R.id.slideshow_template_name);
        }
    }
}
