/*
 * Hosts the text-formatting panel that sets alignment, letter spacing and line spacing on the
 * TextItem currently selected in the PhotoGridActivity's photo view. onAttach stores the host
 * activity and a preferences file, onCreateView wires three alignment buttons and two seek bars
 * and presets them from the selected item, and one shared listener tells the seek bars apart by
 * their tags. Each change is applied to the item at once and the photo view is invalidated. The
 * final slider value is saved to preferences when a drag ends, and a one-time analytics event is
 * sent per slider.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.bravonex.app.R
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.analytics.grid.GridText
import com.bravonex.baselib.view.IconFontTextView

/**
 * Letter and line seek bars share one listener, so their tags "letter" and "line" are what routes
 * each callback.
 */
class FragmentTextAlign : CommonBaseFragment(), View.OnClickListener {
    private var letterSeekBar: SeekBar? = null
    private var lineSeekBar: SeekBar? = null
    private var leftAlignButton: IconFontTextView? = null
    private var centerAlignButton: IconFontTextView? = null
    private var rightAlignButton: IconFontTextView? = null
    private var photoGridActivity: PhotoGridActivity? = null
    private var preferences: SharedPreferences? = null
    /**
     * Flags that keep each slider's analytics event to one report for the life of this fragment
     * instance.
     */
    private var letterEventSent = false
    private var lineEventSent = false

    override fun onAttach(activity: Activity) {
        // The unchecked cast means attaching to any other activity type throws ClassCastException.
        photoGridActivity = activity as PhotoGridActivity
        // Preferences use a file named after the package, where the final spacing values are
        // stored.
        preferences = context?.getSharedPreferences(context?.packageName, Context.MODE_PRIVATE)
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout's root layout params are not applied from the
        // container.
        val contentView = inflater.inflate(R.layout.fragment_align_list, null)
        // The root view also routes to onClick, where its id matches no branch, so taps on the
        // panel background are consumed without effect.
        contentView.findViewById<View>(R.id.root_view)?.setOnClickListener(this)
        leftAlignButton = contentView.findViewById(R.id.btn_left_align)
        leftAlignButton?.setOnClickListener(this)
        centerAlignButton = contentView.findViewById(R.id.btn_center_align)
        centerAlignButton?.setOnClickListener(this)
        rightAlignButton = contentView.findViewById(R.id.btn_right_align)
        rightAlignButton?.setOnClickListener(this)
        this.letterSeekBar = contentView.findViewById<SeekBar>(R.id.letter_seek_bar)
        this.letterSeekBar?.tag = "letter"
        this.letterSeekBar?.setOnSeekBarChangeListener(seekBarListener)
        lineSeekBar = contentView.findViewById(R.id.line_seek_bar)
        lineSeekBar?.tag = "line"
        lineSeekBar?.setOnSeekBarChangeListener(seekBarListener)
        // Controls are preset only when the selection is a TextItem; with nothing or another item
        // type selected, the buttons and sliders keep their layout defaults.
        val textItem = photoGridActivity?.getPhotoView()?.selectedItem as? TextItem
        if (textItem != null) {
            when (textItem.getAlignment()) {
                Layout.Alignment.ALIGN_NORMAL -> leftAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                Layout.Alignment.ALIGN_CENTER -> centerAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                Layout.Alignment.ALIGN_OPPOSITE -> rightAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                else -> {
                }
            }
            // Progress 50 is neutral; the lower half maps down to -0.2, the upper half up to 1.0
            letterSeekBar?.progress = if (textItem.getLetterSpacing() < 0) 50 - ((textItem.getLetterSpacing() / -0.2f) * 50).toInt() else 50 + (textItem.getLetterSpacing() * 50).toInt()
            // Inverse of the line mapping in onProgressChanged: a line spacing of 1.0 gives (1.0 /
            // 2) * 100 = 50.
            lineSeekBar?.progress = ((textItem.getLineSpacing() / 2f) * 100).toInt()
        }
        // Below API 21 the letter-spacing icon and slider are hidden, leaving only line spacing
        // adjustable.
        if (Build.VERSION.SDK_INT < 21) {
            val letterSpaceIcon = contentView.findViewById<View?>(R.id.letter_space_icon)
            letterSpaceIcon?.visibility = View.GONE
            letterSeekBar?.visibility = View.GONE
        }
        return contentView
    }

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if ("letter" == seekBar.tag) {
                // Inverse of the preset mapping: progress 25 gives -0.2 * 25 / 50 = -0.1, and
                // progress 75 gives (25 / 50) * 1 = 0.5.
                val perSpace = if (progress < 50) -0.2f * (50 - progress) / 50 else ((progress - 50) / 50f) * (1f + 0.0f)
                val textItem = photoGridActivity?.getPhotoView()?.selectedItem as? TextItem
                if (textItem != null) {
                    // Only a selected TextItem is changed; the photo view is redrawn so the new
                    // spacing shows while dragging.
                    textItem.setLetterSpacing(perSpace, true)
                    photoGridActivity?.getPhotoView()?.invalidate()
                }
            } else if ("line" == seekBar.tag) {
                // Progress maps linearly to 0..2 times spacing: progress 50 gives 1.0, and
                // progress 0 gives 0, which the next check raises to 0.02.
                var perSpace = 0f + 2f * progress / 100f
                // Line spacing is never applied as zero while dragging
                if (perSpace == 0.0f)
                    perSpace = 0.02f
                val textItem = photoGridActivity?.getPhotoView()?.selectedItem as? TextItem
                if (textItem != null) {
                    textItem.setLineSpacing(perSpace, true)
                    photoGridActivity?.getPhotoView()?.invalidate()
                }
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if ("letter" == seekBar.tag) {
                // Recomputes the same letter mapping from the slider's final position so the
                // stored value matches what was last applied.
                val perSpace = if (seekBar.progress < 50) -0.2f * (50 - seekBar.progress) / 50 else ((seekBar.progress - 50) / 50f) * (1f + 0.0f)
                preferences?.edit()?.let {
                    it.putFloat("REE_TEXT_LETTER_SPACE", perSpace)
                    it.apply()
                }
                if (!letterEventSent) {
                    GridText(5, 20).reportAsync()
                    letterEventSent = true
                }
            } else if ("line" == seekBar.tag) {
                // Same line mapping as during dragging, but without the 0.02 floor, so a final
                // progress of 0 stores 0.
                val perSpace = 0f + 2f * seekBar.progress / 100f
                preferences?.edit()?.let {
                    it.putFloat("REE_TEXT_LINE_SPACE", perSpace)
                    it.apply()
                }
                if (!lineEventSent) {
                    GridText(5, 21).reportAsync()
                    lineEventSent = true
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks are ignored once the host is gone or finishing, so no item is touched during
        // teardown.
        photoGridActivity.let {
            if (it != null && !it.isFinishing) {
                when (v?.id) {
                    R.id.btn_left_align -> {
                        // Highlights the chosen button and resets the other two to white, so
                        // exactly one alignment button appears selected.
                        leftAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                        centerAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        rightAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        val textItem = it.getPhotoView()?.selectedItem as? TextItem
                        // The item is only changed, and the view only redrawn, when its alignment
                        // actually differs from the chosen one.
                        if (textItem != null && textItem.getAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                            textItem.setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            it.getPhotoView()?.invalidate()
                        }
                    }
                    R.id.btn_center_align -> {
                        leftAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        centerAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                        rightAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        val textItem = it.getPhotoView()?.selectedItem as? TextItem
                        if (textItem != null && textItem.getAlignment() != Layout.Alignment.ALIGN_CENTER) {
                            textItem.setAlignment(Layout.Alignment.ALIGN_CENTER)
                            it.getPhotoView()?.invalidate()
                        }
                    }
                    R.id.btn_right_align -> {
                        leftAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        centerAlignButton?.setTextColor(resources.getColor(R.color.pg_white))
                        rightAlignButton?.setTextColor(Color.parseColor("#00dcec"))
                        val textItem = it.getPhotoView()?.selectedItem as? TextItem
                        if (textItem != null && textItem.getAlignment() != Layout.Alignment.ALIGN_OPPOSITE) {
                            textItem.setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
                            it.getPhotoView()?.invalidate()
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing beyond the superclass; the view fields stay set after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
