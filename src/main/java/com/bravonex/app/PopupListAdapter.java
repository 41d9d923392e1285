/*
 * Turns a list of SettingsPopupMenu.PopupItem entries into popup rows, using one of two row
 * layouts chosen once by the homeSettingStyle flag. getView reuses a row when one is passed in and
 * caches its child views in a ViewHolder stored as the row's tag. It then fills in the title, the
 * new-mark visibility and, in the home-setting style, the icon text and divider visibility from
 * the item. getItemId reports each item's own id instead of its position.
 */
package com.bravonex.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.view.IconFontTextView;

import java.util.List;

public class PopupListAdapter extends ArrayAdapter<SettingsPopupMenu.PopupItem> {
    /**
     * Set once in the constructor to 60% of the screen width, truncated by the int cast. For
     * example, a 1080-pixel-wide screen gives 648. It caps the title width.
     */
    private int maxItemWidth = 0;
    private ViewHolder holder;
    /**
     * Fixed at construction. Recycled rows keep the layout they were first inflated with, so the
     * style must not change for a live adapter.
     */
    private boolean homeSettingStyle = false;
    private LayoutInflater inflater;
    private static class ViewHolder {
        public TextView titleView;
        public ImageView newMarkView;
        public IconFontTextView iconFontView;
        public View dividerView;
    }

    public PopupListAdapter(Context context, List<SettingsPopupMenu.PopupItem> items, boolean homeSettingStyle) {
        super(context, R.layout.popup_listview_item, items);
        inflater = LayoutInflater.from(context);
        this.homeSettingStyle = homeSettingStyle;
        maxItemWidth = (int)(DensityUtils.getScreenWidth(context) * 0.6f);
    }

    @Override
    public long getItemId(int position) {
        SettingsPopupMenu.PopupItem item = getItem(position);
        if (item != null) {
            return item.getItemId();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no row is passed in for reuse, and which layout is used
        // depends on the style flag.
        if (convertView == null) {
            if(homeSettingStyle) {
                convertView = inflater.inflate(R.layout.popup_item_home_setting, null);
            } else {
                convertView = inflater.inflate(R.layout.popup_listview_item, null);
            }
        }
        // Only this method sets a row's tag, so a non-null tag means the holder was already built
        // for this row and its views need not be found again.
        if (convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        }else {
            holder = new ViewHolder();

            holder.titleView = (TextView)convertView.findViewById(R.id.popupmenu_content);
            // The width cap is applied only when the holder is first built; reused rows keep it.
            holder.titleView.setMaxWidth(maxItemWidth);

            holder.newMarkView = (ImageView)convertView.findViewById(R.id.popupmenu_newmark);

            // The icon and divider views are looked up only in the home-setting style. Otherwise
            // they stay null, and the null checks below skip them.
            if(homeSettingStyle) {
                holder.iconFontView = (IconFontTextView) convertView.findViewById(R.id.popupmenu_iconfont);
                holder.dividerView = convertView.findViewById(R.id.item_div);
            }
            convertView.setTag(holder);
        }

        SettingsPopupMenu.PopupItem item = getItem(position);
        // A null item leaves a reused row showing whatever the previous item set on it.
        if (item != null) {
            if (holder.titleView != null) {
                holder.titleView.setText(item.getTitleRes());
            }
            if (holder.newMarkView != null) {
                // The new-mark image follows item.isEnabled(). GONE rather than INVISIBLE keeps a
                // hidden mark from taking up row space.
                holder.newMarkView.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
            }

            if (holder.iconFontView != null) {
                holder.iconFontView.setText(item.getIconRes());
            }

            if (holder.dividerView != null) {
                // The divider follows item.isVisible(), using the same GONE rule as the new mark.
                holder.dividerView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }
}
