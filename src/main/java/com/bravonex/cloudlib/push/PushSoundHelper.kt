package com.bravonex.cloudlib.push

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/**
 * Finds the sound of push notifications: the app's own raw resource "push_sound" if it has one,
 * else none (the channel keeps the system default).
 */
object PushSoundHelper {
    @JvmStatic
    fun getNotificationSoundUri(context: Context): Uri? {
        val resId = context.resources.getIdentifier("push_sound", "raw", context.packageName)
        if (resId == 0) return null
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + resId)
    }
}
