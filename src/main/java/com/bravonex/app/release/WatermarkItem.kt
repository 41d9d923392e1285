/*
 * Places a watermark image on an editing canvas and keeps its position, scale, rotation and
 * mirroring in step with an ItemAttrib. applyWatermarkWithListener builds the displayed bitmap
 * from the WatermarkInfo: ids 4000–5999 get it from createWatermarkBitmap, and all other ids load
 * it from BitmapPool by image id. It then sizes the item, rebuilds nine reference points and
 * restores or randomizes the placement. drawWatermark and onChanged turn scale, mirror sign,
 * rotation, center and offset into a matrix and map the reference points into mappedPoints, which
 * handleScale, hasNaNOutside and the corner offset overrides read. Moves, scales and rotations are
 * reported to the listener attrib, and cloneItem copies the whole state into a new item.
 */
package com.bravonex.app.release

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import com.google.gson.Gson
import com.bravonex.app.common.AppState
import com.bravonex.app.common.ThemeHelper
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.watermark.WatermarkBitmap
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.watermark.WatermarkInfo
import com.bravonex.baselib.watermark.WatermarkUtils

open class WatermarkItem(context: Context) : BaseItem(context), BaseItem.Callback, VisibilityListener {
    /**
     * The scaled bitmap that is drawn. refresh recycles and clears it, so it is null or recycled
     * until applyWatermarkWithListener succeeds.
     */
    var renderedBitmap: Bitmap? = null
        private set
    /**
     * The unscaled bitmap the displayed one was made from. recycleSourceBitmap recycles it when
     * scaling fails, and refresh leaves it untouched.
     */
    var sourceBitmap: Bitmap? = null
        private set
    /**
     * Supplies the id, image id and scale used to build the bitmap. It is set through setInfo and
     * must be non-null before any apply call, because those calls dereference it with !!.
     */
    protected var watermarkInfo: WatermarkInfo? = null
        private set
    /**
     * Set on every successful apply from the edit mode and the info id, and copied by copyTo.
     */
    private var borderWidth: Float = 0f
    /**
     * When true, onHide swaps backupBitmap in as the displayed bitmap.
     */
    private var useBackupBitmap: Boolean = false
    private var backupBitmap: Bitmap? = null

    open var textItem: TextItem? = null
    /**
     * translate, handleScale, the rotation setter and the layout methods write the item's
     * position, scale and rotation into this attrib and then call notifyChanged.
     */
    var listener: ItemAttrib? = null
    /** Height of the edit panel laid over the bottom of the canvas while the watermark is placed. */
    private var panelHeight: Int = 0

    fun setPanelHeight(height: Int) {
        panelHeight = height
    }

    /** The stored attrib of the item (the same one as listener). */
    var itemAttrib: ItemAttrib?
        get() = listener
        set(value) {
            listener = value
        }
    /**
     * Cached result of ThemeHelper.canDrawLines. It stays null until the first outline is drawn,
     * is then fixed for this item and is copied to clones, so later canvases reuse the first
     * answer.
     */
    private var outlineRectMode: Boolean? = null
    /**
     * Fractions of the canvas width and height where randomizePosition puts the center before its
     * random horizontal shift.
     */
    private var centerXRatio: Float = 0.5f
    private var centerYRatio: Float = 0.3f
    private var bitmapPaint = Paint()
    override var alpha: Int = 255
    // Horizontal scale factor; -1 when the item is mirrored
    var flipSign: Int = 1
        private set
    private var outlineWidth: Float = 2.0f
    private var itemState: Int = 0
    /**
     * Center recorded by syncPosition and restored by release, truncated to whole pixels.
     */
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var outlinePaint = Paint()

    init {
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = outlineWidth
        outlinePaint.isAntiAlias = true
        outlinePaint.color = -12819243
        isEditing = false
    }

    /**
     * Delegates to cloneItem, so a subclass that overrides cloneItem also controls duplicate.
     */
    override fun duplicate(context: Context): BaseItem {
        val clone = cloneItem(context)
        return clone
    }

    /**
     * Returns 0 when no info is set.
     */
    open fun getInfoType(): Int {
        val info = watermarkInfo
        return info?.id ?: 0
    }

    open fun getInfo(): WatermarkInfo? {
        return watermarkInfo
    }

    /**
     * Calls refresh first, so any displayed bitmap is recycled before a new one is made; flag is
     * not read. It passes the shorter canvas side, that side times the info scale, and the longer
     * side times the scale. Example: a 1080x1920 canvas with scale 0.25 passes 1080, 270 and 480.
     */
    private fun createBitmapForInfo(flag: Boolean): WatermarkBitmap? {
        refresh()

        val viewMin = (if (getCanvasWidth() > getCanvasHeight()) getCanvasHeight() else getCanvasWidth()).toFloat()
        val scale = watermarkInfo!!.scale
        val targetSize = viewMin * scale

        val viewMax = (if (getCanvasWidth() < getCanvasHeight()) getCanvasHeight() else getCanvasWidth()).toFloat()
        val maxSize = viewMax * watermarkInfo!!.scale

        return createWatermarkBitmap(viewMin, targetSize, maxSize)
    }

    open fun applyWatermark(flag: Boolean, wmId: Int): Boolean {
        return applyWatermarkWithListener(flag, wmId, null)
    }

    /**
     * Falls back to id 999 when no info is set, which selects the BitmapPool branch; placement is
     * always requested.
     */
    open fun applyDefaultWatermark(): Boolean {
        val wmId = watermarkInfo?.id ?: 999
        return applyWatermarkWithListener(true, wmId, null)
    }

    /**
     * Same as applyDefaultWatermark, but the caller's flag decides whether placement runs.
     */
    override fun applyVisibility(flag: Boolean): Boolean {
        val wmId = watermarkInfo?.id ?: 999
        return applyWatermarkWithListener(flag, wmId, null)
    }

    /**
     * Returns false when no bitmap could be produced or scaled. The listener parameter shadows the
     * field and is only passed on to animateToListener; the three callers above all pass null.
     */
    open fun applyWatermarkWithListener(flag: Boolean, wmId: Int, listener: ItemAttrib?): Boolean {
        refresh()

        val viewMin = (if (getCanvasWidth() > getCanvasHeight()) getCanvasHeight() else getCanvasWidth()).toFloat()
        val targetSize = viewMin * watermarkInfo!!.scale

        val bitmap: Bitmap?
        val targetSizeFinal: Float

        // Ids 4000–4999 fit the generated bitmap's height to targetSize. A bitmap 540 pixels high
        // with a targetSize of 270 gives a factor of 0.5.
        if (wmId in 4000..4999) {
            val wmBitmap = createBitmapForInfo(flag)
            bitmap = wmBitmap!!.bitmap
            // A scale of exactly 1.0 is replaced by 0.2 in this id range only; any other earlier
            // value is kept.
            if (getScale() == 1.0f) {
                setScale(0.2f)
            }
            if (bitmap == null) return false
            val w = bitmap.height
            targetSizeFinal = targetSize / w
        } else if (wmId in 5000..5999) {
            val wmBitmap = createBitmapForInfo(flag)
            bitmap = wmBitmap!!.bitmap
            if (bitmap == null) return false
            // Ids 5000–5999 take the factor straight from the WatermarkBitmap instead of from
            // targetSize.
            targetSizeFinal = wmBitmap.ratio
        } else {
            val res = BitmapPool.getInstance().loadBitmap(context, watermarkInfo!!.imgId, targetSize)
            bitmap = res
            if (bitmap == null) return false
            // Other ids fit the longer side to targetSize. A 540x300 bitmap with a targetSize of
            // 270 gives a factor of 270/540 = 0.5.
            val maxDim = if (bitmap.width > bitmap.height) bitmap.width.toFloat() else bitmap.height.toFloat()
            targetSizeFinal = targetSize / maxDim
        }

        renderedBitmap = BitmapPool.getInstance().scaleBitmap(bitmap, targetSizeFinal, false)
        sourceBitmap = bitmap

        // renderedBitmap stays null here, so every draw method returns early.
        if (renderedBitmap == null) {
            recycleSourceBitmap()
            return false
        }

        // Edit mode 15 uses a fixed 2 dp and info id 2000 uses 8 dp. All other cases scale with
        // the shorter canvas side by WatermarkUtils.BORDER_RATIO.
        borderWidth = if (AppState.editMode == 15) {
            DensityUtils.dp(TheApplication.getAppContext(), 2.0f)
        } else {
            if (watermarkInfo!!.id == 2000) {
                DensityUtils.dp(TheApplication.getAppContext(), 8.0f)
            } else {
                viewMin * WatermarkUtils.BORDER_RATIO
            }
        }

        setSize(renderedBitmap!!.width, renderedBitmap!!.height)
        renderOutlinedBitmap()

        // Placement runs only after the size and reference points exist, because animateToListener
        // and randomizePosition read renderedBitmap.
        if (flag) {
            animateToListener(listener)
        }

        if (flag) {
            isDrawable()
        }
        return true
    }

    private fun recycleSourceBitmap() {
        val bitmap = sourceBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Places the center so that the scaled width's right edge meets the canvas's right edge, and
     * clears the offsets so the drawn position equals the center. Example: a canvas 1080 wide, w
     * 270 and scale 0.5 give centerX 1080 − 67.5 = 1012.5.
     */
    fun layoutBottomCenter() {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        val w = bitmap.width
        val h = bitmap.height
        // In drawWatermark's matrix, centerY marks the top of the unscaled bitmap. Subtracting h
        // therefore puts the bottom edge a margin above the canvas bottom.
        val badgeY = getCanvasHeight().toFloat() - h - AsyncRunner.dpToPx(10)
        val x = getCanvasWidth() - (w * getScale()) / 2f
        val relativeCenter = getCanvasWidth() - w / 2f

        offset[0] = 0f
        offset[1] = 0f

        setCenterX(x)
        setCenterY(badgeY)

        listener?.setX(getCenterX())
        listener?.setY(getCenterY())
        listener?.notifyChanged()
    }

    /**
     * Example with a 1000x2000 canvas and a bitmap 300 high: the center starts at (500, 600 − 150
     * = 450). diffRange is 400 and the shift is truncated toward zero, so centerX ends between 101
     * and 899.
     */
    private fun randomizePosition() {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        val w = bitmap.width
        val h = bitmap.height
        val baseCenterX = getCanvasWidth() * centerXRatio
        val baseCenterY = getCanvasHeight() * centerYRatio

        setCenterX(baseCenterX)
        // Subtracting half the height puts the bitmap's middle, not its top, at centerYRatio,
        // because the matrix places the top at centerY.
        setCenterY(baseCenterY - h / 2f)

        val diffRange = (getCanvasWidth() * 0.4).toInt()
        // A coin flip picks the direction, and Math.random then picks the size of the shift within
        // diffRange.
        val randomRange = if (Math.random() > 0.5) diffRange else -diffRange
        val diffX = (Math.random() * randomRange).toInt()

        setCenterX(getCenterX() + diffX)

        listener?.setX(getCenterX())
        listener?.setY(getCenterY())
        listener?.notifyChanged()
    }

    // Restores the attributes stored in the given listener, or places the item randomly when there are none
    private fun animateToListener(listener: ItemAttrib?) {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        AsyncRunner.ifNull(AsyncRunner.ifNotNull(listener) {
            if (listener!!.isInitialized()) {
                // Both attribs are bracketed with beginUpdate/endUpdate while the setters run,
                // because the rotation setter and translate also write into this.listener and call
                // notifyChanged.
                listener.beginUpdate()
                this.listener?.beginUpdate()
                this.setScale(listener.getScale())
                // Offsets are cleared first, so the center alone decides the drawn position that
                // the attrib stored.
                this.offset[0] = 0f
                this.offset[1] = 0f
                this.rotation = listener.getRotation()
                // translate adds to the current X and Y, so the difference to the stored values
                // is passed to move the item to the stored position.
                this.translate(listener.getX() - this.getCenterX(), listener.getY() - this.getCenterY())
                listener.endUpdate()
                this.listener?.endUpdate()

                // The state is copied only here, after endUpdate; the steps above do not touch it.
                this.listener?.setX(listener.getX())
                this.listener?.setY(listener.getY())
                this.listener?.setScale(listener.getScale())
                this.listener?.setRotation(listener.getRotation())
                this.listener?.setState(listener.getState())
            } else {
                randomizePosition()
            }
        }) {
            randomizePosition()
        }
    }

    /**
     * Copies the displayed bitmap into a fresh ARGB_8888 bitmap, recycles the old one and rebuilds
     * the reference points. The points run clockwise from the top-left, corners and edge midpoints
     * in turn, with the center last at indices 16 and 17. handleScale, hasNaNOutside and the
     * offset overrides depend on that order.
     */
    private fun renderOutlinedBitmap() {
        val bitmap = renderedBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            // Create copy
            val pool = BitmapPool.getInstance()
            // If no copy can be made, the method returns before boundsVertices are rebuilt, so they
            // keep their old values.
            val copy = pool.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888) ?: return
            val canvas = Canvas(copy)
            canvas.drawFilter = PaintFlagsDrawFilter(0, 3)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.TRANSPARENT
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            // The old bitmap is recycled, so when onHide swaps in backupBitmap, the backup is
            // recycled here after one use.
            bitmap.recycle()
            renderedBitmap = copy
        }

        val bmp = renderedBitmap
        if (bmp != null) {
            val w = bmp.width
            val h = bmp.height
            boundsVertices = floatArrayOf(
                0f, 0f,
                w.toFloat() / 2, 0f,
                w.toFloat(), 0f,
                w.toFloat(), h.toFloat() / 2,
                w.toFloat(), h.toFloat(),
                w.toFloat() / 2, h.toFloat(),
                0f, h.toFloat(),
                0f, h.toFloat() / 2,
                w.toFloat() / 2, h.toFloat() / 2
            )
            // A separate array, because mapPoints writes the transformed points into mappedPoints and
            // must leave boundsVertices untouched.
            mappedPoints = boundsVertices.clone()
        }
    }

    private fun setSize(width: Int, height: Int) {
        setWidth(width.toFloat())
        setHeight(height.toFloat())
    }

    /**
     * Acts only when useBackupBitmap is set and the backup is not recycled.
     */
    override fun onHide() {
        if (useBackupBitmap) {
            backupBitmap?.let {
                if (!it.isRecycled) {
                    renderedBitmap = backupBitmap
                    setSize(renderedBitmap!!.width, renderedBitmap!!.height)
                    renderOutlinedBitmap()
                }
            }
        }
    }

    /**
     * Scale, mirror and rotation all pivot on the bitmap center. The translation then puts the
     * bitmap's horizontal middle at centerX and its top at centerY, plus the offset. Example: a
     * 200x100 bitmap with center (500, 300) and no offset is translated by (400, 300).
     */
    open fun drawWatermark(canvas: Canvas) {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        matrix.reset()
        matrix.postScale(getScale(), getScale(), renderedBitmap!!.width / 2f, renderedBitmap!!.height / 2f)
        matrix.postScale(flipSign.toFloat(), 1f, renderedBitmap!!.width / 2f, renderedBitmap!!.height / 2f)
        matrix.postRotate(rotation, renderedBitmap!!.width / 2f, renderedBitmap!!.height / 2f)

        val dx = getCenterX() - renderedBitmap!!.width / 2f
        matrix.postTranslate(dx + offset[0], getCenterY() + offset[1])
        matrix.mapPoints(mappedPoints, boundsVertices)

        // On the first frame with every reference point off the canvas, the item is flagged for
        // release, its center is recorded and isVisible is set. Any frame with a point back inside
        // clears both flags.
        if (hasNaNOutside(mappedPoints)) {
            if (!needsRelease()) {
                setNeedsRelease(true)
                syncPosition()
                isVisible = true
            }
        } else {
            isVisible = false
            setNeedsRelease(false)
        }

        // Alpha is applied at draw time through the paint, so the bitmap pixels stay unchanged.
        bitmapPaint.alpha = alpha
        bitmapPaint.isAntiAlias = true
        canvas.drawBitmap(renderedBitmap!!, matrix, bitmapPaint)

        // The outline is drawn in the item's local coordinates through the same matrix, so it
        // scales, mirrors and rotates with the bitmap.
        if (isRectOutline() && isOutlineEnabled()) {
            canvas.save()
            canvas.concat(matrix)
            if (outlineRectMode == null) {
                outlineRectMode = ThemeHelper.getInstance().canDrawLines(canvas)
            }

            if (outlineRectMode!!) {
                canvas.drawLine(0f, 0f, baseWidth, 0f, outlinePaint)
                // The vertical lines sit half a stroke inside the left and right edges, so the
                // whole stroke stays within the width.
                canvas.drawLine(baseWidth - outlineWidth / 2f, 0f, baseWidth - outlineWidth / 2f, baseHeight, outlinePaint)
                canvas.drawLine(baseWidth, baseHeight, 0f, baseHeight, outlinePaint)
                canvas.drawLine(outlineWidth / 2f, baseHeight, outlineWidth / 2f, 0f, outlinePaint)
            } else {
                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(baseWidth, 0f)
                path.lineTo(baseWidth, baseHeight)
                path.lineTo(0f, baseHeight)
                path.close()
                canvas.drawPath(path, outlinePaint)
            }
            canvas.restore()
        }
    }

    /**
     * Runs the same visibility check as drawWatermark but draws only the outline, not the bitmap.
     */
    open fun drawFrame(canvas: Canvas) {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        // Uses mappedPoints and the matrix as last built by drawWatermark or onChanged, without
        // rebuilding them.
        if (hasNaNOutside(mappedPoints)) {
            if (!needsRelease()) {
                setNeedsRelease(true)
                syncPosition()
                isVisible = true
            }
        } else {
            isVisible = false
            setNeedsRelease(false)
        }

        if (isRectOutline() && isOutlineEnabled()) {
            canvas.save()
            canvas.concat(matrix)
            if (outlineRectMode == null) {
                outlineRectMode = ThemeHelper.getInstance().canDrawLines(canvas)
            }

            if (outlineRectMode!!) {
                canvas.drawLine(0f, 0f, baseWidth, 0f, outlinePaint)
                canvas.drawLine(baseWidth - outlineWidth / 2f, 0f, baseWidth - outlineWidth / 2f, baseHeight, outlinePaint)
                canvas.drawLine(baseWidth, baseHeight, 0f, baseHeight, outlinePaint)
                canvas.drawLine(outlineWidth / 2f, baseHeight, outlineWidth / 2f, 0f, outlinePaint)
            } else {
                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(baseWidth, 0f)
                path.lineTo(baseWidth, baseHeight)
                path.lineTo(0f, baseHeight)
                path.close()
                canvas.drawPath(path, outlinePaint)
            }
            canvas.restore()
        }
    }

    /**
     * Each non-recycled bitmap is drawn into a new bitmap of the same size, so recycling one
     * item's bitmaps leaves the clone's bitmaps intact.
     */
    private fun copyBitmaps(context: Context, target: WatermarkItem) {
        val bitmap = renderedBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            target.renderedBitmap = BitmapPool.getInstance().createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(target.renderedBitmap!!)
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        }

        val source = sourceBitmap
        if (source != null && !source.isRecycled) {
            target.sourceBitmap = BitmapPool.getInstance().createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(target.sourceBitmap!!)
            canvas.drawBitmap(source, 0f, 0f, bitmapPaint)
        }
    }

    /**
     * The offset, the point arrays, the matrix and the paints become new objects, while textItem
     * is shared by reference. The bitmaps are copied last.
     */
    protected fun copyTo(context: Context, target: WatermarkItem) {
        target.matrix = Matrix(matrix)
        matrix.let { target.matrix = Matrix(it) }
        target.flipSign = flipSign
        target.itemState = itemState
        target.setCenterX(getCenterX())
        target.setCenterY(getCenterY())
        target.rotation = rotation
        target.locked = locked
        target.setSelected(isSelected())
        target.setScale(getScale())
        target.offset = offset.clone()
        target.setWidth(getWidth())
        target.setHeight(getHeight())
        target.setCanvasWidth(getCanvasWidth())
        target.setCanvasHeight(getCanvasHeight())
        target.outlineWidth = outlineWidth
        // The Paint copy below replaces outlinePaint, so the final stroke width is the one this
        // item's paint has.
        target.updateScale(getScale())
        target.mappedPoints = mappedPoints.clone()
        target.boundsVertices = boundsVertices.clone()
        target.borderWidth = borderWidth
        target.bitmapPaint = Paint(bitmapPaint)
        target.outlinePaint = Paint(outlinePaint)

        val info = watermarkInfo
        if (info != null) {
            target.watermarkInfo = ParcelCopier.copy(info) as WatermarkInfo
        }

        target.textItem = textItem
        target.alpha = alpha

        // Deep copy of the stored attributes through a JSON round trip
        val currentListener = listener
        target.listener = if (currentListener != null) {
            val gson = Gson()
            val json = gson.toJson(currentListener)
            gson.fromJson(json, ItemAttrib::class.java)
        } else {
            null
        }

        target.outlineRectMode = outlineRectMode
        copyBitmaps(context, target)
    }

    /**
     * Subclasses override this to create their own type and then call the protected copyTo.
     */
    open fun cloneItem(context: Context): WatermarkItem {
        val item = WatermarkItem(context)
        copyTo(context, item)
        return item
    }

    /**
     * Only the center and the attrib change; the matrix is rebuilt by the next onChanged or
     * drawWatermark.
     */
    override fun translate(dx: Float, dy: Float) {
        setCenterY(getCenterY() + dy)
        setCenterX(getCenterX() + dx)
        listener?.setX(getCenterX())
        listener?.setY(getCenterY())
        listener?.notifyChanged()
    }

    /**
     * Tries the new scale on a copy of the matrix, pivoting on the mapped center, and measures the
     * width from point 0 to point 2 and the height from point 0 to point 6. Growth is refused when
     * the longer side would exceed the longer canvas side, and shrinking is always accepted.
     * Example: on a 1080x1920 canvas an item 1800 tall at scale 1.1 becomes 1980 > 1920, so the
     * call returns false and re-sends the old scale.
     */
    override fun handleScale(scale: Float): Boolean {
        val tempMatrix = Matrix(matrix)
        tempMatrix.postScale(scale, scale, mappedPoints[16], mappedPoints[17])
        val tempPoints = boundsVertices.clone()
        tempMatrix.mapPoints(tempPoints, boundsVertices)

        val h = distance(tempPoints[0], tempPoints[1], tempPoints[12], tempPoints[13])
        val w = distance(tempPoints[0], tempPoints[1], tempPoints[4], tempPoints[5])
        val maxDim = if (h >= w) h else w
        val maxViewDim = if (getCanvasHeight() >= getCanvasWidth()) getCanvasHeight() else getCanvasWidth()

        if (maxDim <= maxViewDim || scale < 1.0f) {
            setScale(getScale() * scale)
            updateScale(getScale())
            listener?.setScale(getScale())
            listener?.notifyChanged()
            return true
        } else {
            listener?.setScale(getScale())
            listener?.notifyChanged()
            return false
        }
    }

    /**
     * Only the displayed bitmap is recycled and cleared; sourceBitmap keeps its value.
     */
    override fun refresh() {
        val bitmap = renderedBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            renderedBitmap = null
        }
    }

    // True when neither the center nor any shrunken outline point lies inside the view
    open fun hasNaNOutside(originalPoints: FloatArray): Boolean {
        // A center strictly inside the canvas counts as visible; a point exactly on an edge counts
        // as outside.
        if (originalPoints[16] > 0 && originalPoints[16] < getCanvasWidth() && originalPoints[17] > 0 && originalPoints[17] < getCanvasHeight()) return false

        // The outline points are pulled toward the center by a factor of 0.3, or 0.3 times the
        // scale above scale 1, capped at 0.7. Scale 2 gives 0.6 and scale 3 gives 0.7. The method
        // returns false as soon as any one of these eight inner points is inside the canvas.
        val s2 = if (getScale() > 1.0f) 0.3f * getScale() else 0.3f
        val finalS2 = if (s2 > 0.7f) 0.7f else s2

        val tempPoints = FloatArray(18)
        val tempMatrix = Matrix()
        tempMatrix.postScale(finalS2, finalS2, originalPoints[16], originalPoints[17])
        tempMatrix.mapPoints(tempPoints, originalPoints)

        if (tempPoints[0] > 0 && tempPoints[0] < getCanvasWidth() && tempPoints[1] > 0 && tempPoints[1] < getCanvasHeight()) return false
        if (tempPoints[2] > 0 && tempPoints[2] < getCanvasWidth() && tempPoints[3] > 0 && tempPoints[3] < getCanvasHeight()) return false
        if (tempPoints[4] > 0 && tempPoints[4] < getCanvasWidth() && tempPoints[5] > 0 && tempPoints[5] < getCanvasHeight()) return false
        if (tempPoints[6] > 0 && tempPoints[6] < getCanvasWidth() && tempPoints[7] > 0 && tempPoints[7] < getCanvasHeight()) return false
        if (tempPoints[8] > 0 && tempPoints[8] < getCanvasWidth() && tempPoints[9] > 0 && tempPoints[9] < getCanvasHeight()) return false
        if (tempPoints[10] > 0 && tempPoints[10] < getCanvasWidth() && tempPoints[11] > 0 && tempPoints[11] < getCanvasHeight()) return false
        if (tempPoints[12] > 0 && tempPoints[12] < getCanvasWidth() && tempPoints[13] > 0 && tempPoints[13] < getCanvasHeight()) return false
        if (tempPoints[14] > 0 && tempPoints[14] < getCanvasWidth() && tempPoints[15] > 0 && tempPoints[15] < getCanvasHeight()) return false
        return true
    }

    open fun syncPosition() {
        initialX = getCenterX().toInt()
        initialY = getCenterY().toInt()
    }

    /**
     * Clears the release flag and isVisible, then moves the center back to the point recorded by
     * syncPosition.
     */
    override fun release() {
        setNeedsRelease(false)
        isVisible = false
        setCenterX(initialX.toFloat())
        setCenterY(initialY.toFloat())
    }

    open fun setInfo(info: WatermarkInfo) {
        watermarkInfo = info
    }

    /**
     * Compares image ids only, and returns false if either item has no info.
     */
    open fun isSameInfo(other: WatermarkItem?): Boolean {
        if (other == null) return false
        if (watermarkInfo == null || other.watermarkInfo == null) return false
        return watermarkInfo!!.imgId == other.watermarkInfo!!.imgId
    }

    override fun onChanged() {
        val bitmap = renderedBitmap ?: return
        if (bitmap.isRecycled) return

        // Must build the matrix the same way as drawWatermark so mappedPoints matches what is drawn. No
        // drawing happens here.
        matrix.reset()
        matrix.postScale(getScale(), getScale(), bitmap.width / 2f, bitmap.height / 2f)
        matrix.postScale(flipSign.toFloat(), 1f, bitmap.width / 2f, bitmap.height / 2f)
        matrix.postRotate(rotation, bitmap.width / 2f, bitmap.height / 2f)

        val dx = getCenterX() - renderedBitmap!!.width / 2f
        matrix.postTranslate(dx + offset[0], getCenterY() + offset[1])
        matrix.mapPoints(mappedPoints, boundsVertices)
    }

    /**
     * Mirroring swaps left and right, so the mapped top-right point at indices 4 and 5 is used
     * here.
     */
    override fun getTopLeftOffset(width: Int, height: Int): FloatArray {
        // Mirrored items use the opposite corner
        if (flipSign == -1) {
            val h = offsetByHalf(mappedPoints[4], mappedPoints[5], width, height)
            return h
        }
        return super.getTopLeftOffset(width, height)
    }

    override fun getTopRightOffset(width: Int, height: Int): FloatArray {
        if (flipSign == -1) {
            // Uses the mapped top-left point at indices 0 and 1.
            val h = offsetByHalf(mappedPoints[0], mappedPoints[1], width, height)
            return h
        }
        return super.getTopRightOffset(width, height)
    }

    override fun getBottomRightOffset(width: Int, height: Int): FloatArray {
        if (flipSign == -1) {
            // Uses the mapped bottom-left point at indices 12 and 13.
            val h = offsetByHalf(mappedPoints[12], mappedPoints[13], width, height)
            return h
        }
        return super.getBottomRightOffset(width, height)
    }

    override fun isFlippable(): Boolean {
        return true
    }

    override fun isDeletable(): Boolean {
        return false
    }

    private fun isDrawable(): Boolean = true

    private fun isOutlineEnabled(): Boolean = true

    /** The outline is drawn through the scaled matrix: its stroke is divided by the scale so it looks the same at any size. */
    private fun updateScale(scale: Float) {
        // Example: an outlineWidth of 2 at scale 0.5 gives a stroke of 4, which the matrix halves
        // back to 2 on screen. A scale of 0 or below keeps the stroke at 2.
        outlinePaint.strokeWidth = if (scale > 0f) outlineWidth / scale else outlineWidth
    }

    override fun setSelected(flag: Boolean) {
        textItem?.setSelected(flag)
        super.setSelected(flag)
    }

    /**
     * When a text item is present, it decides whether the outline is drawn.
     */
    override fun isRectOutline(): Boolean {
        return textItem?.isRectOutline() ?: super.isRectOutline()
    }

    override var rotation: Float
        get() = super.rotation
        set(degrees) {
            // Every rotation change, including the ones made in animateToListener, is reported to
            // the attrib.
            super.rotation = degrees
            listener?.setRotation(super.rotation)
            listener?.notifyChanged()
        }

    override fun isLockable(): Boolean = false

    /**
     * Returns null here, so the 4000 and 5000 id ranges need a subclass that returns a
     * WatermarkBitmap.
     */
    open fun createWatermarkBitmap(targetWidth: Float, targetHeight: Float, maxDimension: Float): WatermarkBitmap? {
        return null
    }

    /**
     * drawWatermark also rebuilds the matrix and the mapped points on every draw.
     */
    override fun draw(canvas: Canvas) {
        drawWatermark(canvas)
    }
}
