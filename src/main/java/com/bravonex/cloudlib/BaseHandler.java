package com.bravonex.cloudlib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Handler on the main thread that hands every message to processMessage.
 */
public abstract class BaseHandler extends Handler {
    protected final Context context;

    public BaseHandler(Context context) {
        super(context.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        processMessage(msg);
    }

    public abstract void processMessage(Message msg);
}
