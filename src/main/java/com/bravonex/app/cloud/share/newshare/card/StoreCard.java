/*
 * Shows a store entry card (view type 21) on the share page. Each bind reports event 64 and
 * attaches a click handler. The click reports 65, opens the store on tab 0 with entry type 12,
 * and, when the host is NewShareActivity, calls its selectItem with 34819.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.app.Activity;
import android.view.View;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.baselib.common.BaseViewHolder;

public class StoreCard implements Card {

    private Activity activity;
    private ShareInfo shareInfo;

    public StoreCard(Activity activity, ShareInfo shareInfo) {
        this.activity = activity;
        this.shareInfo = shareInfo;
    }

    @Override
    public int getViewType() {
        return 21;
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        View v = holder.getView(R.id.root);
        // Without a root view the card neither reports nor responds to clicks.
        if (v != null) {
            // Reported on every bind, so a rebound card reports again.
            InfocLogger.report((byte) 64, shareInfo);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfocLogger.report((byte) 65, shareInfo);
                    new StoreActivity.StoreIntentBuilder(activity)
                            .setTab(0)
                            .setEntryType(12)
                            .launch();
                    if (activity instanceof NewShareActivity) {
                        ((NewShareActivity) activity).selectItem(34819);
                    }
                }
            });
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

}
