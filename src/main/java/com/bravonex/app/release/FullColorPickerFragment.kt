/*
 * Builds three sliders for hue (0-360) and for saturation and brightness (0-100, scaled to 0-1),
 * and keeps their current values in one hsv array. Each user move updates its own entry and
 * converts the whole array with Color.HSVToColor, so the colour sent combines all three sliders.
 * The colour goes to a ColorPickerViewModel scoped to this fragment, whose conflated channel keeps
 * only the newest value for a slow reader. Subclasses can swap the root with setRootLayout and
 * call initColorPicker to place the sliders in their own layout.
 */
package com.bravonex.app.release

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.bravonex.app.R
import com.bravonex.baselib.common.CommonBaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.CoroutineContext

/**
 * Hue, saturation and brightness picker. Each change is sent as an ARGB colour on the view
 * model's colour channel.
 */
open class FullColorPickerFragment : CommonBaseFragment(), CoroutineScope {

    private val job = Job()
    /**
     * Main.immediate runs work started on the main thread at once. Because job is cancelled in
     * onDestroy, any coroutine launched in this scope ends with the fragment.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

    private var rootLayout: ViewGroup? = null
    private var viewModel: ColorPickerViewModel? = null
    /**
     * Starts at hue 0 with full saturation and brightness, matching the starting positions that
     * slider gives each bar.
     */
    private val hsv = floatArrayOf(0f, 1f, 1f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ColorPickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        setRootLayout(root)
        initColorPicker()
        return root
    }

    fun setRootLayout(root: ViewGroup?) {
        rootLayout = root
    }

    fun getRootLayout(): ViewGroup? = rootLayout

    fun getViewModel(): ColorPickerViewModel? = viewModel

    /** Adds the three sliders to the picker panel of the root layout, or to the root itself. */
    fun initColorPicker() {
        val root = rootLayout ?: return
        // When the root has no view with that id, the sliders go straight into the root.
        val panel = root.findViewById<ViewGroup>(R.id.color_picker_panel) ?: root
        val sliders = LinearLayout(root.context)
        sliders.orientation = LinearLayout.VERTICAL
        sliders.addView(slider(root, 360, 0))
        sliders.addView(slider(root, 100, 1))
        sliders.addView(slider(root, 100, 2))
        // Index 0 puts the sliders above anything already in the panel.
        panel.addView(sliders, 0)
    }

    private fun slider(root: ViewGroup, max: Int, channel: Int): SeekBar {
        val bar = SeekBar(root.context)
        bar.max = max
        bar.progress = if (channel == 0) 0 else max
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // For example, saturation at 40 is stored as 0.4, while hue 200 is stored as 200
                // degrees.
                hsv[channel] = if (channel == 0) progress.toFloat() else progress / 100f
                viewModel?.getColorChannel()?.trySend(Color.HSVToColor(hsv))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        return bar
    }

    /** Removes this picker from the fragment manager that holds it. */
    fun closePicker() {
        // Skips removal when the fragment is not added or its manager has already saved state, so
        // no transaction is started then.
        if (isAdded && !parentFragmentManager.isStateSaved) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /** Picker state changes, posted from any thread. */
    class StateEvents : MutableLiveData<Int>() {
        fun post(state: Int) = postValue(state)
    }

    class ColorPickerViewModel : ViewModel() {
        private val stateEvents = StateEvents()
        private val colorChannel = Channel<Int>(Channel.CONFLATED)

        /** 1 when the picker stops. */
        fun getStateEvents(): StateEvents = stateEvents

        fun getColorChannel(): Channel<Int> = colorChannel

        override fun onCleared() {
            // Closing the channel when the view model is cleared ends any reader's loop over it.
            colorChannel.close()
        }
    }
}
