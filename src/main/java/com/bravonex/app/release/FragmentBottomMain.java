package com.bravonex.app.release;

import android.app.Activity;

import com.bravonex.baselib.common.CommonBaseFragment;

/**
 * The editor's main bottom menu in fragment_bottom: the place of a cell's menu (the video-grid
 * menu) once it closes. The main tools themselves are the editor's tool strip, which this menu
 * shows again (PhotoGridActivity.updateBottomMenu) while it holds fragment_bottom.
 */
public class FragmentBottomMain extends CommonBaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        Activity host = getActivity();
        if (host instanceof PhotoGridActivity) {
            ((PhotoGridActivity) host).updateBottomMenu(PhotoGridActivity.BOTTOM_MENU_MAIN, 0);
        }
    }
}
