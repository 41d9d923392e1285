package com.bravonex.app.fasttools;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the paths of the most recent pictures in the media store on its own thread and posts them
 * to the handler: what is 1, obj is a map holding the list under "pics", or null when there is no
 * picture (or the media store cannot be read).
 */
public class RecentPicsLoader extends Thread {
    private static final int MAX_PICS = 30;

    private final Handler handler;

    public RecentPicsLoader(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        List<String> pics = queryRecentPics(TheApplication.getAppContext());
        Message msg = Message.obtain(handler, 1);
        if (pics != null && !pics.isEmpty()) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("pics", pics);
            msg.obj = data;
        }
        handler.sendMessage(msg);
    }

    private static List<String> queryRecentPics(Context context) {
        if (context == null) {
            return null;
        }
        List<String> pics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext() && pics.size() < MAX_PICS) {
                String path = cursor.getString(0);
                // Entries whose file is gone are left out.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    pics.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No permission to read the media store, or no media provider.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pics;
    }
}
