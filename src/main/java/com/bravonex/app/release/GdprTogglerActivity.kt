/*
 * Settings screen with one switch for GDPR consent. The switch starts from the toggler state saved
 * in AppPreferences and falls back to GdprCheckUtils.isConsentGiven when no explicit on/off state
 * is stored. Each flip marks the consent as changed from settings and saves a new toggler state.
 * It also sends an event carrying the stored random id and value 5 (on) or 4 (off) through three
 * analytics event classes.
 */
package com.bravonex.app.release

import android.os.Bundle
import android.view.MenuItem
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.app.R
import com.bravonex.baselib.analytics.event.GdprEvent
import com.bravonex.baselib.analytics.grid.GridGdprEvent
import com.bravonex.baselib.analytics.vido.VidoGdprEvent
import com.bravonex.baselib.release.GdprCheckUtils
import com.bravonex.baselib.settings.AppPreferences

class GdprTogglerActivity : AppCompatActivity() {
    /**
     * Evaluated once, when the activity object is created. It decides which toggler state each
     * switch direction saves.
     */
    private val gdprEnabled = GdprCheckUtils.isGdprRegion()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr_toggler)

        setSupportActionBar(findViewById(R.id.toolbar))

        //set up the title
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.settings_gdpr_title)
        }
        // toggler state: 1 = off, 2 = on, otherwise the default consent
        findViewById<Switch>(R.id.gdprTogglerSwitch).isChecked = when (AppPreferences.getInstance().getGdprSettingsTogglerState()) {
            1 -> false
            2 -> true
            else -> GdprCheckUtils.isConsentGiven()
        }
        findViewById<Switch>(R.id.gdprTogglerSwitch).setOnCheckedChangeListener { compoundButton, checked ->
            if (checked) acceptGdpr()//value 5
            else declineGdpr()//value 4

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow, enabled in onCreate, closes the screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inside a GDPR region, switching on saves 0, so the next opening of this screen shows
     * isConsentGiven. Elsewhere it saves 2, which the switch reads as on.
     */
    private fun acceptGdpr() = with(AppPreferences.getInstance()) {
       setGdprToggledFromSettings(true)

        if (gdprEnabled) setGdprSettingsTogglerState(0)
        else setGdprSettingsTogglerState(2)

        val uuid = AppPreferences.getInstance().getGdprRandomUuid()
        GridGdprEvent(uuid, 5.toByte()).send()
        GdprEvent(uuid, 5.toByte()).send()
        VidoGdprEvent(uuid, 5.toByte()).send()
    }

    /**
     * Inside a GDPR region, switching off saves 1, which is read back as off. Elsewhere it saves
     * 0, so the switch then follows isConsentGiven.
     */
    private fun declineGdpr() = with(AppPreferences.getInstance()) {
        setGdprToggledFromSettings(true)

        if (gdprEnabled) setGdprSettingsTogglerState(1)
        else setGdprSettingsTogglerState(0)

        val uuid = AppPreferences.getInstance().getGdprRandomUuid()
        GridGdprEvent(uuid, 4.toByte()).send()
        GdprEvent(uuid, 4.toByte()).send()
        VidoGdprEvent(uuid, 4.toByte()).send()
    }
}
