/*
 * Hosts a slider that bends the selected TextItem's text along a curve, with values from -1000 to
 * 1000. Slider changes are pushed into a subject that is debounced by 100 ms and delivered on the
 * main thread, and only a value that differs from the last applied one reaches applyCurve.
 * onCreateView seeds the slider from the selected item, or from 400 when it has no usable curve,
 * and applies that value immediately. The subscription is created in onAttach and disposed in
 * onDestroy.
 */
package com.bravonex.app.release

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravonex.app.R
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.imagelib.filter.StartPointSeekBar
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class FragmentTextCurve : CommonBaseFragment() {
    private var photoGridActivity: PhotoGridActivity? = null
    private var preferences: SharedPreferences? = null
    private var disposable: Disposable? = null
    /**
     * The last curve value pushed to an item, which skips repeat work; it starts at 0, so an
     * initial value of 0 is never applied on open.
     */
    private var lastProgress = 0
    private val progressSubject: PublishSubject<Int> = PublishSubject.create()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PhotoGridActivity) {
            photoGridActivity = context
        }
        photoGridActivity?.let {
            preferences = it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE)
            // Debounce means applyCurve runs only after 100 ms without new slider progress, so a
            // fast drag redraws once when it settles.
            disposable = progressSubject
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ progress ->
                        if (lastProgress != progress) {
                            applyCurve(progress)
                            lastProgress = progress
                        }
                    }, { error -> error.printStackTrace() })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_text_curve, container, false)
        val seekBar = contentView.findViewById<StartPointSeekBar>(R.id.curve_seek_bar)
        // With the start point enabled, the bar draws from a start point instead of from its
        // minimum.
        seekBar.setRange(-1000, 1000)
        seekBar.setProgress(getCurveValue())
        // Opening the panel applies the current value at once (only to a TextItem that takes a curve).
        if(lastProgress != getCurveValue()) {
            // getCurveValue is called again here; with no curvable item the value is 400, which
            // applyCurve then ignores.
            applyCurve(getCurveValue())
            lastProgress = getCurveValue()
        }
        seekBar.setStartPointEnabled(true)
        seekBar.setOnSeekBarChangeListener(object : StartPointSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: StartPointSeekBar?, progress: Int, fromUser: Boolean) {
                // Only feeds the subject; the debounced subscription decides when the curve is
                // applied.
                progressSubject.onNext(progress)
            }

            override fun onStartTrackingTouch(seekBar: StartPointSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: StartPointSeekBar?) {}
        })
        return contentView
    }

    /**
     * Only a TextItem that supports a curve and is not curve-locked is changed; any other
     * selection is silently skipped.
     */
    private fun applyCurve(progress: Int) {
        (photoGridActivity?.getPhotoView()?.selectedItem as? TextItem)?.takeIf { it.supportsCurve() && !it.isCurveLocked() }?.let { item ->
            item.setCurve(progress, true)
            photoGridActivity?.getPhotoView()?.invalidate()
        }
    }

    // Falls back to 400 when no text item that accepts a curve is selected
    private fun getCurveValue(): Int {
        photoGridActivity?.let { grid ->
            (grid.getPhotoView()?.selectedItem as? TextItem)?.let { item ->
                if (item.supportsCurve() && !item.isCurveLocked()) {
                    // Returns the item's stored curve, so the slider opens at the value already on
                    // the text.
                    return item.curve
                }
            }
        }
        return 400
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends the debounced stream, so no pending value is applied after the
        // fragment is destroyed.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
