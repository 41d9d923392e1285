/*
 * Shows a full-screen result card that layers a photo over a remote border image, and lets the
 * user save it to the download folder or hand it to a share listener. onActivityCreated wires the
 * buttons, picks the message text and launches createPostCard on the main scope. createPostCard
 * runs drawBorder and drawPhoto on the IO dispatcher, paints the photo onto the border bitmap and
 * keeps the result in resultBitmap. The save and share handlers read resultBitmap, so they do
 * nothing until the card is built. onDestroyView cancels the scope so pending work stops with the
 * view.
 */
package com.bravonex.app.release

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bravonex.app.R
import com.bravonex.app.cloud.share.newshare.ShareInfo
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.newhome.ConfigType
import com.bravonex.app.newhome.model.Config
import com.bravonex.app.newhome.model.HomeModelHolder
import com.bravonex.baselib.FragmentStringArgDelegate
import com.bravonex.baselib.analytics.grid.GridPolaroid
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.dialogs.AbsFullScreenDialog
import com.bravonex.baselib.permission.PermissionChecker
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.imagelib.filter.BlurFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

/**
 * The coroutine scope is delegated to MainScope, so launch starts on the main thread and is
 * cancelled by cancel() in onDestroyView.
 */
class NewYearResultDialog : AbsFullScreenDialog(), CoroutineScope by MainScope() {

    /**
     * Stays null until createPostCard finishes; the button handlers skip their work while it is
     * null or recycled.
     */
    private var resultBitmap: Bitmap? = null
    /**
     * Path of the source photo, read from the fragment arguments through
     * FragmentStringArgDelegate; drawPhoto decodes it twice and Glide loads it again.
     */
    private var imagePath: String by FragmentStringArgDelegate()

    /**
     * Uses the first home-model entry whose type matches RESULT_PAGE, or an empty Config when none
     * does, so the URL fields may be empty but the config is never null.
     */
    private val config: Config by lazy {
        HomeModelHolder.getHomeModel().find {
            it.configType.toInt() == ConfigType.RESULT_PAGE.value
        } ?: Config()
    }

    /**
     * Scale factor for every pixel size in this dialog, fixed at first use. A heap limit of at
     * least 12000 * 4000 = 48,000,000 bytes gives 5, otherwise 2. With 2 the border is 640x800,
     * the photo 560x560 and the inset 40.
     */
    private val ratio: Int by lazy {
        if (Runtime.getRuntime().maxMemory() >= 12000 * 4000) {
            5
        } else {
            2
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_year_result_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<IconFontTextView>(R.id.close)?.setOnClickListener {
            dismissAllowingStateLoss()

            GridPolaroid(4).reportAsync()
        }

        view?.findViewById<IconFontTextView>(R.id.download_btn)?.setOnClickListener {
            // The millisecond timestamp gives each save its own file name.
            val dstPath = PathUtils.getDownloadDir(context) + "/Bizny_" + System.currentTimeMillis() + ".jpg"

            // Skips the save when the card is not built yet or its bitmap has been recycled.
            resultBitmap?.takeIf {
                !it.isRecycled
            }?.let {
                try {
                    FileOutputStream(File(dstPath)).use { out ->
                        it.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    }
                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    context?.sendBroadcast(Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(dstPath))))
                    ToastUtils.show(context, R.string.cloud_template_downloaded)

                    GridPolaroid(3).reportAsync()
                } catch (e: Exception) {
                    AppLogger.log("NewYearResultDialog, download_btn_click, " +
                            "hasStoragePermission = ${PermissionChecker.hasStoragePermission(activity)}")
                    AppLogger.log(e)
                } catch (e: Error) {
                    AppLogger.log("NewYearResultDialog, download_btn_click, " +
                            "hasStoragePermission = ${PermissionChecker.hasStoragePermission(activity)}")
                    AppLogger.log(e)
                }
            }
        }

        view?.findViewById<Button>(R.id.share_btn)?.setOnClickListener {
            resultBitmap?.takeIf {
                !it.isRecycled
            }?.let {
                try {
                    // Writes a JPEG the same way the download button does; the listener gets only
                    // the file path, not the bitmap.
                    val dstPath = PathUtils.getDownloadDir(context) + "/Bizny_" + System.currentTimeMillis() + ".jpg"
                    FileOutputStream(File(dstPath)).use { out ->
                        it.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    }
                    val shareInfo = ShareInfo(dstPath, 2)
                    // With no listener set, the file is still written but nothing is shared.
                    listener?.onShare(shareInfo)

                    GridPolaroid(2).reportAsync()
                } catch (e: Exception) {
                    AppLogger.log("NewYearResultDialog, share_btn_click, " +
                            "hasStoragePermission = ${PermissionChecker.hasStoragePermission(activity)}")
                    AppLogger.log(e)
                } catch (e: Error) {
                    AppLogger.log("NewYearResultDialog, share_btn_click, " +
                            "hasStoragePermission = ${PermissionChecker.hasStoragePermission(activity)}")
                    AppLogger.log(e)
                }
            }
        }

        view?.findViewById<LinearLayout>(R.id.dont_show_layout)?.setOnClickListener {
            val checkBox = view?.findViewById<IconFontTextView>(R.id.dont_show_check_box)
                    ?: return@setOnClickListener
            checkBox.isSelected = !checkBox.isSelected
            checkBox.setText(if (checkBox.isSelected)
                R.string.iconfont_checkbox_checked else R.string.iconfont_checkbox_unchecked)
            // The stored flag is the inverse of the checkbox state, so a checked box stores false.
            AppPreferences.getInstance().setV737NewYearResultPageDontShow(!checkBox.isSelected)
        }

        // Loading the images suspends on the IO dispatcher, so the rest of this method runs before
        // the card appears.
        launch(Dispatchers.Main) {
            createPostCard(imagePath)
        }

        GridPolaroid(1).reportAsync()

        // Chooses the message text. An empty non-premium upgrade URL or fewer than 2 earlier
        // showings give text 1; otherwise fewer than 3 recorded clicks give text 2, else text 3.
        // For example, a third showing (count 2) with 1 click shows text 2.
        val isUrlEmpty = TextUtils.isEmpty(config.nonPremiumUpgradeUrl)
        val clickCount = AppPreferences.getInstance().v742ResultPageSpecialDialogCount
        val privilegeClickCount = AppPreferences.getInstance().v742ResultPageSpecialDialogClickCount
        if (isUrlEmpty) {
            view?.findViewById<TextView>(R.id.content)?.setText(R.string.result_page_special_dialog_content_1)
        } else if (clickCount < 2) {
            view?.findViewById<TextView>(R.id.content)?.setText(R.string.result_page_special_dialog_content_1)
        } else if (privilegeClickCount < 3) {
            view?.findViewById<TextView>(R.id.content)?.setText(R.string.result_page_special_dialog_content_2)
        } else {
            view?.findViewById<TextView>(R.id.content)?.setText(R.string.result_page_special_dialog_content_3)
        }
        // The count goes up after the text is chosen, so the first two showings always see text 1.
        AppPreferences.getInstance().v742ResultPageSpecialDialogCount = clickCount + 1
    }

    private suspend fun createPostCard(path: String) {
        try {
            // The fragment can be detached while work is suspended, so isAdded is checked again
            // after each step that suspends.
            if (!isAdded) {
                return
            }

            // A null border means the activity was gone or the fragment was detached during the
            // load; the card is then not built.
            val destBitmap: Bitmap = drawBorder() ?: return

            if (!isAdded) {
                return
            }

            val srcBitmap: Bitmap = drawPhoto(path) ?: return

            var postCardBitmap: Bitmap? = null

            withContext(Dispatchers.IO) {
                val canvas = Canvas(destBitmap)

                // The photo is inset by 20 * ratio on the left and top, so with ratio 2 the
                // 560x560 photo sits at (40, 40) inside the 640x800 border.
                canvas.drawBitmap(srcBitmap, (20f * ratio).toFloat(), (20f * ratio).toFloat(), null)

                postCardBitmap = destBitmap
            }

            resultBitmap = postCardBitmap

            if (!isAdded) {
                return
            }

            view?.findViewById<ImageView>(R.id.imageView)?.setImageBitmap(resultBitmap)
        } catch (e: Exception) {
            AppLogger.log(e)

            if (isAdded) {
                dismissAllowingStateLoss()
            }
        } catch (e: Error) {
            AppLogger.log(e)

            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Downloads the border image at 320 * ratio by 400 * ratio, bypassing the memory cache, and
     * blocks the IO thread on get() until Glide returns it.
     */
    private suspend fun drawBorder(): Bitmap? {
        return withContext(Dispatchers.IO) {
            val borderSize = 320 * ratio
            val isPremiumUser = IabUtils.isPremiumUser()
            val clickCount = AppPreferences.getInstance().v742ResultPageSpecialDialogClickCount
            // Users with more than 2 recorded clicks get the upgrade URL for their tier and fall
            // back to the plain tier URL when that is empty; everyone else gets the plain URL for
            // their tier.
            val picUrl = if (isPremiumUser && clickCount > 2) {
                if (!TextUtils.isEmpty(config.premiumUpgradeUrl)) {
                    config.premiumUpgradeUrl
                } else {
                    config.premiumUrl
                }
            } else if (isPremiumUser && clickCount <= 2){
                config.premiumUrl
            } else if (!isPremiumUser && clickCount > 2) {
                if (!TextUtils.isEmpty(config.nonPremiumUpgradeUrl)) {
                    config.nonPremiumUpgradeUrl
                } else {
                    config.nonPremiumUrl
                }
            } else {
                config.nonPremiumUrl
            }
            // Returns null without loading when the activity is gone, and drops the loaded bitmap
            // if the fragment was detached during the load.
            activity?.let {
                val borderBitmap = Glide.with(this@NewYearResultDialog)
                    .asBitmap()
                    .load(picUrl)
                    .diskCacheStrategy(DiskCacheStrategy.b)
                    .skipMemoryCache(true)
                    .submit(borderSize, 400 * ratio)
                    .get()
                if (isAdded) {
                    borderBitmap
                } else {
                    null
                }
            }
        }
    }

    /**
     * Builds a square of 280 * ratio pixels: a blurred, center-cropped copy of the photo fills it,
     * then the whole photo, scaled to fit, is drawn centered on top.
     */
    private suspend fun drawPhoto(path: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val photoSize = 280 * ratio
            val options = BitmapFactory.Options()
            // The first decode reads only the original width and height, which later set the
            // aspect ratio of the foreground image.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val srcWidth = options.outWidth
            val srcHeight = options.outHeight

            options.inJustDecodeBounds = false
            // The background is decoded at a quarter of each side, since it is blurred anyway.
            options.inSampleSize = 4

            val bitmap = BitmapFactory.decodeFile(path, options)
            bitmap ?: return@withContext null

            var blurBitmap = applyBlur(bitmap)
            bitmap.recycle()

            val photoBitmap = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(photoBitmap)

            // resize
            if (min(blurBitmap.width, blurBitmap.height) < photoSize) {
                val scaleRatio = photoSize.toFloat() / min(blurBitmap.width, blurBitmap.height)
                val newBitmap = Bitmap.createScaledBitmap(
                        blurBitmap, (blurBitmap.width * scaleRatio).toInt(), (blurBitmap.height * scaleRatio).toInt(), false)
                blurBitmap.recycle()
                blurBitmap = newBitmap
            }

            // center crop of the blurred background
            val cropLeft = (blurBitmap.width - photoSize) / 2
            // Crop offsets that center the square; for 1866x1400 and a side of 1400 they are 233
            // and 0.
            val cropTop = (blurBitmap.height - photoSize) / 2
            canvas.drawBitmap(blurBitmap, Rect(
                    cropLeft,
                    cropTop,
                    cropLeft + photoSize - 1,
                    cropTop + photoSize - 1), Rect(0, 0, photoSize - 1, photoSize - 1), null)

            blurBitmap.recycle()

            // Landscape photos fit the full width and are centered vertically. For 4000x3000 with
            // a side of 560, the height is 3000 * 560 / 4000 = 420 and the top offset is (560 -
            // 420) / 2 = 70.
            if (srcWidth > srcHeight) {
                val destHeight = srcHeight * (photoSize.toFloat() / srcWidth)

                if (activity == null) {
                    return@withContext null
                }
                val b = Glide.with(this@NewYearResultDialog)
                        .asBitmap()
                        .load(path)
                        .apply(
                                RequestOptions()
                                        .override(photoSize, destHeight.toInt())
                                        .skipMemoryCache(true))
                        .submit()
                        .get()
                canvas.drawBitmap(b, 0f, (photoSize - destHeight) / 2f, null)
                b.recycle()
            } else {
                // Portrait and square photos fit the full height and are centered horizontally in
                // the same way.
                val destWidth = srcWidth * (photoSize.toFloat() / srcHeight)

                if (activity == null) {
                    return@withContext null
                }
                val b = Glide.with(this@NewYearResultDialog)
                        .asBitmap()
                        .load(path)
                        .apply(
                                RequestOptions()
                                        .override(destWidth.toInt(), photoSize)
                                        .skipMemoryCache(true))
                        .submit()
                        .get()

                canvas.drawBitmap(b, ((photoSize - destWidth) / 2f), 0f, null)
                b.recycle()
            }
            photoBitmap
        }
    }

    /**
     * Blurs with radius 20; the caller recycles the input afterwards, so it relies on process
     * returning a separate bitmap.
     */
    private fun applyBlur(image: Bitmap): Bitmap {
        val blurFilter = BlurFilter()
        blurFilter.setName(null)
        blurFilter.radius = 20
        return blurFilter.process(image)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the MainScope, which stops a createPostCard call that is still running.
        cancel()
    }

    companion object {
    }

    /**
     * Implemented by the host to receive the saved file when the share button is pressed.
     */
    interface ShareListener {
        fun onShare(shareInfo: ShareInfo)
    }

    var listener: ShareListener? = null
}
