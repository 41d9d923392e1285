package com.bravonex.app;

import android.os.Message;

/**
 *   message callback for WeakHandler
 *
 */

public interface MessageCallback {
    /**
     * Receives only the messages WeakHandler forwards.
     */
    public void onMessage(Message msg);
    /**
     * Return true once the target should stop receiving messages.
     */
    public boolean isInvalid();
}
