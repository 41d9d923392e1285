/*
 * Opens one private shared preferences file under a fixed name, the same file for every caller.
 */
package com.bravonex.xiaoyunkong

import android.content.Context
import android.content.SharedPreferences

object PreferenceHolder {
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("XIAO_YUN_KONG", Context.MODE_PRIVATE)
}
