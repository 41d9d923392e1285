/*
 * Sends each broadcast to a resource manager by its action: background insert and delete actions
 * go to the BgResourceManager singleton, filter insert and delete actions go to the
 * FilterResourceManager singleton, and any other action is ignored.
 */
package com.bravonex.app.videoedit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravonex.app.resources.bg.BgResourceManager;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

public class ResourceChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.gallevio.photogrid.resources.bg.insert".equals(action) || "com.gallevio.photogrid.resources.bg.delete".equals(action)) {
            // The whole intent is passed on, not just its action, so the manager gets everything
            // the broadcast carries.
            BgResourceManager.getInstance().onResourceChanged(intent);
        } else if ("com.gallevio.photogrid.resources.filter.insert".equals(action) || "com.gallevio.photogrid.resources.filter.delete".equals(action)) {
            FilterResourceManager.getInstance().onResourceChanged(intent);
        }
    }
}
