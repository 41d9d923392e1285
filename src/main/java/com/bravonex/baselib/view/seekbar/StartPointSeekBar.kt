/*
 * Seek bar that paints its own track first: an optional full-width background bar, then a range
 * bar from a start point to the current progress. The range bar extends right when progress is
 * above the start point and left when it is below. Colors, bar height and start point come from
 * the StartPointSeekBar styleable attributes. The one-argument constructor keeps the transparent
 * colors, so neither custom bar is drawn. Both bars are painted before super.onDraw, so the
 * standard seek bar drawing lies on top.
 */
package com.bravonex.baselib.view.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.R

class StartPointSeekBar : AppCompatSeekBar {

    private var bounds = Rect()
    private var paint = Paint()
    /**
     * The XML constructors overwrite this 1 dp value with the barHeight attribute, which defaults
     * to 0 there when the attribute is absent.
     */
    private var barHeight: Float = AsyncRunner.dpToPx(1).toFloat()
    private var backgroundColor: Int = resources.getColor(R.color.transparent)
    private var rangeColor: Int = resources.getColor(R.color.transparent)
    private var startPoint: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet)
            : super(context, attributeSet) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.StartPointSeekBar,
            0,
            0
        )
        startPoint = typedArray.getInt(R.styleable.StartPointSeekBar_startPoint, 0)
        backgroundColor = typedArray.getColor(
            R.styleable.StartPointSeekBar_backgroundColor,
            resources.getColor(R.color.pg_white_30pa)
        )
        rangeColor = typedArray.getColor(
            R.styleable.StartPointSeekBar_rangeColor,
            resources.getColor(R.color.pg_white)
        )
        barHeight = typedArray.getDimension(R.styleable.StartPointSeekBar_barHeight, 0F)
        typedArray.recycle()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.StartPointSeekBar,
            defStyleAttr,
            0
        )
        startPoint = typedArray.getInt(R.styleable.StartPointSeekBar_startPoint, 0)
        backgroundColor = typedArray.getColor(
            R.styleable.StartPointSeekBar_backgroundColor,
            resources.getColor(R.color.pg_white_30pa)
        )
        rangeColor = typedArray.getColor(R.styleable.StartPointSeekBar_rangeColor, resources.getColor(R.color.pg_white))
        barHeight = typedArray.getDimension(R.styleable.StartPointSeekBar_barHeight, 0F)
        typedArray.recycle()
    }

    /**
     * Runs under this view's monitor; bounds, paint and startPoint are fields reused and changed
     * across draws.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // The background spans thumbOffset to width minus thumbOffset, centered vertically; height
        // 40 and barHeight 4 give top 18 and bottom 22.
        if (backgroundColor != resources.getColor(R.color.transparent)) {
            bounds.set(
                thumbOffset,
                (height / 2 - barHeight / 2).toInt(),
                width - thumbOffset,
                (height / 2 + barHeight / 2).toInt()
            )
            paint.color = backgroundColor
            canvas.drawRect(bounds, paint)
        }

        if (rangeColor != resources.getColor(R.color.transparent)) {
            // Clamps the start point to max so the range cannot begin past the track's end; the
            // clamped value is kept for later draws.
            if (startPoint > max) {
                startPoint = max
            }
            if (progress >= startPoint) {
                // Positions use the full view width, not the thumb-offset span, multiplying before
                // dividing; width 200, max 100, start 50 and progress 80 give x 100 to 160.
                bounds.set(
                    width * startPoint / max,
                    (height / 2 - barHeight / 2).toInt(),
                    width * startPoint / max + width * (progress - startPoint) / max,
                    (height / 2 + barHeight / 2).toInt()
                )
                paint.color = rangeColor
                canvas.drawRect(bounds, paint)
            }

            if (progress < startPoint) {
                // Below the start point the bar grows left: with the same numbers and progress 20,
                // left is 100 - 200*30/100 = 40 and right is 100.
                bounds.set(
                    width * startPoint / max - width * (startPoint - progress) / max,
                    (height / 2 - barHeight / 2).toInt(),
                    width * startPoint / max,
                    (height / 2 + barHeight / 2).toInt()
                )
                paint.color = rangeColor
                canvas.drawRect(bounds, paint)
            }
        }
        super.onDraw(canvas)
    }
}
