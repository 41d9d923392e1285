/*
 * Shows the saved resolution and photo format as checked radio buttons, and writes each new choice
 * straight back to the shared preferences file. The current values are checked before the
 * listeners are attached, so those first check() calls store nothing.
 */
package com.bravonex.app.release

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.app.R

/**
 * The settings screen: the resolution and the format photos are saved in.
 */
class Preference : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        findViewById<View>(R.id.preference_back).setOnClickListener { finish() }
        val prefs = getSharedPreferences(DeviceUtils.PREFS, Context.MODE_PRIVATE)

        val resolution = findViewById<RadioGroup>(R.id.preference_resolution)
        // Any stored value other than high or max, including a missing key, shows as the normal
        // button.
        resolution.check(when (prefs.getInt(DeviceUtils.KEY_RESOLUTION, DeviceUtils.RESOLUTION_NORMAL)) {
            DeviceUtils.RESOLUTION_HIGH -> R.id.preference_resolution_high
            DeviceUtils.RESOLUTION_MAX -> R.id.preference_resolution_max
            else -> R.id.preference_resolution_normal
        })
        resolution.setOnCheckedChangeListener { _, checkedId ->
            val value = when (checkedId) {
                R.id.preference_resolution_high -> DeviceUtils.RESOLUTION_HIGH
                R.id.preference_resolution_max -> DeviceUtils.RESOLUTION_MAX
                else -> DeviceUtils.RESOLUTION_NORMAL
            }
            // apply() writes asynchronously, so the screen is never blocked by the save.
            prefs.edit().putInt(DeviceUtils.KEY_RESOLUTION, value).apply()
        }

        val format = findViewById<RadioGroup>(R.id.preference_format)
        // The jpg button is checked whenever DeviceUtils reports the default format; otherwise png
        // is.
        format.check(if (DeviceUtils.isDefaultPhotoFormat(this)) R.id.preference_format_jpg else R.id.preference_format_png)
        format.setOnCheckedChangeListener { _, checkedId ->
            val value = if (checkedId == R.id.preference_format_png) DeviceUtils.FORMAT_PNG else DeviceUtils.FORMAT_JPG
            prefs.edit().putString(DeviceUtils.KEY_FORMAT, value).apply()
        }
    }
}
