package com.bravonex.baselib.homekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the system's ACTION_CLOSE_SYSTEM_DIALOGS broadcast and passes its "reason" extra
 * ("homekey", "recentapps", ...) to the registered listeners. The receiver is registered while
 * at least one listener is.
 */
public class HomeKeyWatcher {
    public interface HomeKeyListener {
        void onHomeKey(String reason);
    }

    private static volatile HomeKeyWatcher instance;

    private final Context context;
    private final CopyOnWriteArrayList<HomeKeyListener> listeners = new CopyOnWriteArrayList<>();
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                for (HomeKeyListener listener : listeners) {
                    listener.onHomeKey(reason);
                }
            }
        }
    };

    private HomeKeyWatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HomeKeyWatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeKeyWatcher.class) {
                if (instance == null) {
                    instance = new HomeKeyWatcher(context);
                }
            }
        }
        return instance;
    }

    public synchronized void register(HomeKeyListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }
    }

    public synchronized void unregister(HomeKeyListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiverRegistered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
            receiverRegistered = false;
        }
    }
}
