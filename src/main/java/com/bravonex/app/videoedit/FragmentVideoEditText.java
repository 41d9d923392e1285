/*
 * Hosts one sub-panel at a time inside its container and marks the tab that opened it as selected.
 * Each tab click builds a fresh panel and replaces the current one, even for the tab already
 * shown; the colour panel opens first. The check button hands control back to the activity's back
 * handling.
 */
package com.bravonex.app.videoedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravonex.app.R;

/**
 * The editor's text panel: tabs that show the text panels (font, colour, background, alignment)
 * for the selected text item of the canvas over the video; the check button closes it.
 */
public class FragmentVideoEditText extends FragmentVideoEditBase implements View.OnClickListener {

    public static FragmentVideoEditText newInstance() {
        return new FragmentVideoEditText();
    }

    /**
     * The tab view marked selected; it is cleared before another is marked, so at most one is.
     */
    private View selectedTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_edit_text_panel, container, false);
        root.findViewById(R.id.text_tab_font).setOnClickListener(this);
        root.findViewById(R.id.text_tab_color).setOnClickListener(this);
        root.findViewById(R.id.text_tab_bg).setOnClickListener(this);
        root.findViewById(R.id.text_tab_align).setOnClickListener(this);
        root.findViewById(R.id.btn_check).setOnClickListener(this);
        // Only on a first creation: after recreation the child fragment manager brings back the
        // panel it held.
        if (savedInstanceState == null) {
            showTab(root.findViewById(R.id.text_tab_color), FragmentVideoEditTextColor.newInstance());
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_tab_font) {
            showTab(v, FragmentVideoEditTextFont.newInstance());
        } else if (id == R.id.text_tab_color) {
            showTab(v, FragmentVideoEditTextColor.newInstance());
        } else if (id == R.id.text_tab_bg) {
            showTab(v, FragmentVideoEditTextBg.reloadBackgroundList());
        } else if (id == R.id.text_tab_align) {
            showTab(v, FragmentVideoEditTextAlign.newInstance());
        } else if (id == R.id.btn_check && getActivity() != null) {
            // The editor's back closes the open panel and shows the tool bar again.
            getActivity().onBackPressed();
        }
    }

    /**
     * Moves the selected mark to the tab, then swaps the panel; commitNow puts it in place before
     * returning, and the state-loss variant does not throw after the state is saved.
     */
    private void showTab(View tab, Fragment panel) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tab;
        tab.setSelected(true);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.text_panel_container, panel)
                .commitNowAllowingStateLoss();
    }
}
