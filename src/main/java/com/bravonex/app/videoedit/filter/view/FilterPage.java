/*
 * A horizontal RecyclerView that shows one filter group through its own FilterItemAdapter, built
 * by the three-argument constructor. The page keeps its group so that FilterPageAdapter can find
 * pages by id, package name or local flag, and it forwards selection and clearing to its adapter.
 */
package com.bravonex.app.videoedit.filter.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.view.decoration.SpaceItemDecoration;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

/**
 * 表示ViewPager每一页内容的控件。
 */
public class FilterPage extends RecyclerView {
    private FilterGroupInfo groupInfo;
    private FilterItemAdapter adapter;

    public FilterPage(Context context, FilterGroupInfo groupInfo, FilterItemAdapter.FilterSelectionListener listener) {
        super(context);
        this.groupInfo = groupInfo;
        adapter = new FilterItemAdapter(context, groupInfo, listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // Spacing is converted from 16 dp and 8 dp to pixels with the application context before
        // it is added as an item decoration.
        SpaceItemDecoration spacing = new SpaceItemDecoration(
                DensityUtils.dpToPx(TheApplication.getAppContext(), 16.0F),
                DensityUtils.dpToPx(TheApplication.getAppContext(), 8.0F));
        addItemDecoration(spacing);
        setAdapter(adapter);
    }

    /**
     * The attribute constructors set neither group nor adapter, so selectFilter and clearSelection
     * do nothing on such a page.
     */
    public FilterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 选中指定的filter，并滚动到它所在的位置.
     */
    public void selectFilter(IFilterInfo filterInfo) {
        if (filterInfo != null && adapter != null) {
            int pos = adapter.selectFilterPosition(filterInfo);
            // A result of -1 means no local item matched; the list is then left unscrolled and
            // nothing is selected.
            if (pos != -1) {
                scrollToPosition(pos);
            }
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public FilterGroupInfo getFilterGroupInfo() {
        return groupInfo;
    }

    public long getGroupInfoId() {
        return groupInfo.getId();
    }

    public String getGroupInfoName() {
        return groupInfo.getPkgName();
    }
}
