package com.bravonex.app.videoedit.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service in the video editor's process. Binding it starts that process while the trim screen
 * is open, so the editor opens at once; the connection tells the trim screen when it is ready.
 */
public class VideoEditorStubService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static boolean bind(Context context, ServiceConnection connection) {
        return context.bindService(new Intent(context, VideoEditorStubService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // Not bound (bindService failed): nothing to release.
        }
    }
}
