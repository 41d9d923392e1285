package com.bravonex.app.videoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bravonex.app.R;
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity;
import com.bravonex.app.videoedit.filter.view.FilterItemAdapter;
import com.bravonex.app.videoedit.filter.view.FilterPageAdapter;
import com.bravonex.imagelib.filter.FilterGroupProvider;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.baselib.resources.ResourceCallback;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's filter panel: one page per filter group (FilterPageAdapter): the downloaded packs,
 * then the store's other packs, whose list is fetched when none is kept. A picked
 * filter goes to the host (FilterListener), which puts it into the edit settings; a pack that is
 * not downloaded yet is fetched through MainProcessDialogActivity and its page rebuilt.
 */
public class FragmentVideoEditFilter extends FragmentVideoEditBase implements FilterItemAdapter.FilterSelectionListener {

    /** What the panel asks of the editor. */
    public interface FilterListener {
        /** The filter in the edit settings now. */
        IFilterInfo getCurrentFilter();

        void onFilterChanged(IFilterInfo filterInfo);
    }

    private static final int REQUEST_DOWNLOAD = 1002;

    private FilterListener listener;
    private FilterPageAdapter pageAdapter;
    private List<FilterGroupInfo> groups;
    private FilterGroupInfo selectedGroup;

    public static FragmentVideoEditFilter newInstance() {
        return new FragmentVideoEditFilter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_filter_fragment, container, false);
        ViewGroup bar = view.findViewById(R.id.video_filter_list_bar);
        groups = new FilterGroupProvider().getFilterGroups();
        IFilterInfo current = listener != null ? listener.getCurrentFilter() : null;
        if (current != null) {
            // The group holding the current filter keeps its highlight when the pages are built.
            for (FilterGroupInfo group : groups) {
                List<IFilterInfo> filters = group.getFilterInfoList();
                if (filters != null) {
                    for (IFilterInfo filter : filters) {
                        if (filter.getFilterId() == current.getFilterId()) {
                            selectedGroup = group;
                            group.setSelFilterInfo(filter);
                        }
                    }
                }
            }
        }
        ViewPager pager = new ViewPager(inflater.getContext());
        pager.setId(R.id.video_filter_pager);
        pageAdapter = new FilterPageAdapter(inflater.getContext(), groups, this);
        pager.setAdapter(pageAdapter);
        bar.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.filter_thumb_size)
                        + getResources().getDimensionPixelSize(R.dimen.cloudlib_dp30)));
        if (selectedGroup != null) {
            pager.setCurrentItem(Math.max(0, pageAdapter.indexOfGroup(selectedGroup)));
        }
        if (FilterResourceManager.getInstance().getStoreList() == null) {
            // No store list kept yet: it is asked for off the main thread and the pages set when it arrives.
            new FilterGroupProvider().loadFilterGroups(new ResourceCallback<ArrayList<FilterGroupInfo>>() {
                @Override
                public void onSuccess(ArrayList<FilterGroupInfo> data) {
                    if (getView() != null) {
                        groups = data;
                        pageAdapter.setGroups(data, FragmentVideoEditFilter.this);
                    }
                }

                @Override
                public void onFailure(int code, Exception e) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
        return view;
    }

    // FilterItemAdapter.FilterSelectionListener

    @Override
    public void onGroupSelected(FilterGroupInfo groupInfo) {
        // Only preview items of a pack that is not downloaded report their group: fetch it.
        Activity activity = getActivity();
        if (activity != null && groupInfo != null) {
            // Started from the fragment (not MainProcessDialogActivity.start) so that the result comes back here.
            Intent intent = new Intent(activity, MainProcessDialogActivity.class);
            intent.putExtra("extra_resource_info", groupInfo);
            startActivityForResult(intent, REQUEST_DOWNLOAD);
        }
    }

    @Override
    public void onFilterSelected(FilterGroupInfo groupInfo, IFilterInfo filterInfo, boolean fromDefaultSelection) {
        selectedGroup = groupInfo;
        if (groupInfo != null) {
            groupInfo.setSelFilterInfo(filterInfo);
        }
        if (!fromDefaultSelection && listener != null) {
            listener.onFilterChanged(filterInfo);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (pageAdapter != null) {
            pageAdapter.resetSelections();
        }
        if (groups != null) {
            for (FilterGroupInfo group : groups) {
                group.setSelFilterInfo(null);
            }
        }
    }

    @Override
    public void loadThumb(ImageView target, IFilterInfo filterInfo) {
        // A filter has no picture of its own: its group's logo (a pack) or icon (built in) stands for it.
        if (groups == null || filterInfo == null) {
            return;
        }
        for (FilterGroupInfo group : groups) {
            List<IFilterInfo> filters = group.getFilterInfoList();
            if (filters != null && filters.contains(filterInfo)) {
                if (!TextUtils.isEmpty(group.logoUrl)) {
                    Glide.with(target.getContext()).load(group.logoUrl).into(target);
                } else if (group.iconRes != 0) {
                    target.setImageResource(group.iconRes);
                }
                return;
            }
        }
    }

    @Override
    public FilterGroupInfo getSelectedGroup() {
        return selectedGroup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWNLOAD && resultCode == Activity.RESULT_OK && data != null && pageAdapter != null) {
            FilterGroupInfo downloaded = data.getParcelableExtra("extra_resource_info");
            if (downloaded != null && pageAdapter.indexOfGroup(downloaded) == -1) {
                // A pack without a page gets one: the pages are the filter groups again.
                groups = new FilterGroupProvider().getFilterGroups();
                pageAdapter.setGroups(groups, this);
            } else if (downloaded != null) {
                // The downloaded pack's page is rebuilt with its filters instead of its previews.
                pageAdapter.replacePage(downloaded, this);
            }
        }
    }
}
