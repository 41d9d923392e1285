/*
 * Supplies the ViewPager with one FilterPage per filter group, skipping store entries, and keeps
 * those pages in a list whose indices are the pager positions. setGroups rebuilds every page and
 * replacePage swaps a single one, and both then call notifyDataSetChanged. Because getItemPosition
 * always answers POSITION_NONE, the pager drops and re-adds all its pages after each such call.
 * Lookups and selection updates walk the page list and read each page's own group.
 */
package com.bravonex.app.videoedit.filter.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的PagerAdapter.
 */
public class FilterPageAdapter  extends PagerAdapter {
    private Context context;

    private List<FilterPage> pages;

    // 缓存的group信息
    private List<FilterGroupInfo> groupInfos;

    public FilterPageAdapter(Context context, List<FilterGroupInfo> inputGroups, FilterItemAdapter.FilterSelectionListener listener) {
        this.context = context;
        setGroups(inputGroups, listener);
    }

    @Override
    public int getCount() {
        if (pages == null) {
            return 0;
        }

        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so an identity comparison is enough here.
        return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed on each notifyDataSetChanged, which makes the pager rebuild
        // even the pages it already shows.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return (pages.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    /**
     * 替换一个特定的group信息.
     * 只会刷新一个group的信息，其他group的缓存信息不会刷新.
     */
    public void replacePage(FilterGroupInfo changedInfo, FilterItemAdapter.FilterSelectionListener listener) {
        // If the group is not found or the index lies outside the page list, nothing changes;
        // otherwise a new page with a fresh adapter takes the old page's position.
        int idx = indexOfGroup(changedInfo);
        if (idx == -1 || pages == null || idx >= pages.size()) {
            return;
        }

        pages.set(idx, new FilterPage(context, changedInfo, listener));
        notifyDataSetChanged();
    }

    /**
     * 设置所有的group信息.
     */
    public void setGroups(List<FilterGroupInfo> inputs, FilterItemAdapter.FilterSelectionListener listener) {
        // The same list object is reused and emptied; a null input leaves zero pages.
        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.clear();

        groupInfos = inputs;
        if (inputs != null) {
            for (FilterGroupInfo groupInfo : inputs) {
                // Store entries get no page, so a page index need not be an index into inputs.
                if (!groupInfo.isStoreEntry()) {
                    pages.add(new FilterPage(context, groupInfo, listener));
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages skip the store entries of groupInfos, so the title comes from the page's own group.
        if (pages != null && position < pages.size() && pages.get(position).getFilterGroupInfo() != null) {
            return pages.get(position).getFilterGroupInfo().getNameText(context);
        } else {
            return super.getPageTitle(position);
        }
    }

    public void updateFilterSelection(FilterGroupInfo groupInfo, IFilterInfo filterInfo) {
        if (pages == null) {
            return;
        }

        // find single selected page
        for (FilterPage page : pages) {
            FilterGroupInfo pageGroup = page.getFilterGroupInfo();
            // Pages or groups with a null id are skipped; only the first page whose id equals the
            // group's id is asked to select, which also scrolls it to the filter.
            if (pageGroup != null && pageGroup.id != null && groupInfo != null && groupInfo.id != null) {
                if (pageGroup.id.equals(groupInfo.id)) {
                    page.selectFilter(filterInfo);
                    break;
                }
            }
        }
    }

    /**
     * Clear all selected highlights.
     */
    public void resetSelections() {
        if (pages != null) {
            for (FilterPage page : pages) {
                // Clears the item flags on each page without any listener callbacks.
                page.clearSelection();
            }
        }
    }

    /**
     * Returns the pager position of the page whose group id matches, or -1 for a null group or
     * when nothing matches.
     */
    public int indexOfGroup(FilterGroupInfo findInfo) {
        if (findInfo == null) {
            return -1;
        }

        if (pages != null) {
            for (int i = 0; i < pages.size(); ++i) {
                FilterGroupInfo pageGroup = pages.get(i).getFilterGroupInfo();
                if (pageGroup.getId() == findInfo.getId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public FilterGroupInfo findGroupById(int findId) {
        // -1 is treated as no group and returns null without searching.
        if (findId == -1) {
            return null;
        }

        if (pages != null) {
            for (int i = 0; i < pages.size(); ++i) {
                FilterGroupInfo pageGroup = pages.get(i).getFilterGroupInfo();
                if (findId == pageGroup.getId()) {
                    return pageGroup;
                }
            }
        }

        return null;
    }

    public FilterGroupInfo findGroupByPkg(String findPkg) {
        // A null or empty package name finds nothing; otherwise the first page whose package name
        // equals it is returned.
        if (TextUtils.isEmpty(findPkg)) {
            return null;
        }

        if (pages != null) {
            for (int i = 0; i < pages.size(); ++i) {
                FilterGroupInfo pageGroup = pages.get(i).getFilterGroupInfo();
                if (findPkg.equals(pageGroup.getPkgName())) {
                    return pageGroup;
                }
            }
        }

        return null;
    }

    public FilterGroupInfo findLocalGroup() {
        if (pages != null) {
            for (int i = 0; i < pages.size(); ++i) {
                FilterGroupInfo pageGroup = pages.get(i).getFilterGroupInfo();
                // Returns the first page group that reports isLocal, or null if none does.
                if (pageGroup.isLocal()) {
                    return pageGroup;
                }
            }
        }

        return null;
    }
}
