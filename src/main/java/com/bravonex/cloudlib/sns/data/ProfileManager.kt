/*
 * Keeps one process-wide profile in memory and mirrors it as Gson JSON in private preferences. The
 * instance reads the stored JSON when getInstance first creates it. setProfile and clearProfile
 * both go through saveProfile, which sets the field first and then writes or removes the key.
 */
package com.bravonex.cloudlib.sns.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.bravonex.baselib.sns.data.ProfileInfo

/**
 * Holds the signed-in user's profile and keeps it in the preferences, so the login survives a
 * restart. A null profile means no one is logged in.
 */
class ProfileManager private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var mProfile: ProfileInfo? = load()
        private set

    val profileInfo: ProfileInfo?
        get() = mProfile

    fun getProfile(): ProfileInfo? = mProfile

    fun setProfile(profile: ProfileInfo?) {
        saveProfile(profile)
    }

    /**
     * apply() writes the preferences in the background, so readers see the new profile at once,
     * before the write has finished.
     */
    @Synchronized
    fun saveProfile(profile: ProfileInfo?) {
        mProfile = profile
        if (profile == null) {
            prefs.edit().remove(KEY_PROFILE).apply()
        } else {
            prefs.edit().putString(KEY_PROFILE, Gson().toJson(profile)).apply()
        }
    }

    fun clearProfile() {
        saveProfile(null)
    }

    private fun load(): ProfileInfo? {
        val json = prefs.getString(KEY_PROFILE, null) ?: return null
        return try {
            // If the stored JSON fails to parse, the user is treated as logged out instead of
            // construction failing.
            Gson().fromJson(json, ProfileInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val PREFS_NAME = "sns_profile"
        private const val KEY_PROFILE = "profile"

        @Volatile
        private var instance: ProfileManager? = null

        @JvmStatic
        fun getInstance(context: Context): ProfileManager {
            // Double-checked locking on the volatile field: a caller that loses the race gets the
            // instance the first caller built.
            return instance ?: synchronized(this) {
                instance ?: ProfileManager(context).also { instance = it }
            }
        }
    }
}
