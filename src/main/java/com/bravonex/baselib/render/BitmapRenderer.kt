/*
 * Renders caller drawing into a new bitmap at a chosen size. The callback draws onto a width by
 * height scratch canvas already transformed by the matrix. The top-left srcWidth by srcHeight
 * region of that scratch is then scaled into a fresh dstWidth by dstHeight bitmap, which the
 * caller owns.
 */
package com.bravonex.baselib.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect

class BitmapRenderer {

	interface DrawCallback {
		fun draw(canvas: Canvas)
	}

	companion object {
		fun renderBitmap(
			width: Int, height: Int,
			srcWidth: Int, srcHeight: Int,
			dstWidth: Int, dstHeight: Int,
			matrix: Matrix,
			callback: DrawCallback,
			config: Bitmap.Config,
		): Bitmap {

			val bmp = Bitmap.createBitmap(width, height, config)
			val canvas = Canvas(bmp)
			canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

			val dst = Bitmap.createBitmap(dstWidth, dstHeight, config)
			val canvas2 = Canvas(dst)
			canvas2.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
			val paint = Paint()
			paint.isAntiAlias = true
			// Applied before the callback so every draw it makes goes through the matrix.
			canvas.concat(matrix)

			callback.draw(canvas)

			// Scale the drawn source area into the destination bitmap
			canvas2.drawBitmap(bmp, Rect(0, 0, srcWidth, srcHeight), Rect(0, 0, dstWidth, dstHeight), paint)
			// Freed only after drawBitmap has drawn its pixels into dst.
			bmp.recycle()
			return dst
		}
	}


}
