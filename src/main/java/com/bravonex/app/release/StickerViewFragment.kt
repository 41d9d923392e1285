package com.bravonex.app.release

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bravonex.app.R
import com.bravonex.app.release.sticker.StickerPreViewDialogFragment
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.app.resources.sticker.StickerDownloadManager
import com.bravonex.app.resources.sticker.StickerInfo
import com.bravonex.app.resources.sticker.StickerUtils
import com.bravonex.app.store.ui.BaseDetailDialog
import com.bravonex.app.store.ui.StoreActivity
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.resources.ResourcePurchaseUtils
import java.io.File

/**
 * The sticker panel of the editor, added under the tag [TAG]: the stickers of the chosen pack over
 * a row of the packs on the device (StickerUtils.getStickerList: downloaded packs and the built-in
 * ones). A pick puts the sticker on the canvas; a sticker of a pack the user has not unlocked (paid or limited)
 * opens the pack's detail dialog (download, unlock) as the store does. ParentActivity forwards the
 * purchase result (request code 10001) to it through Fragment.onActivityResult, and it hands the
 * result on to that dialog.
 */
open class StickerViewFragment : Fragment() {
    private var packs: List<StickerInfo> = emptyList()
    private var current: StickerInfo? = null
    private var packRow: LinearLayout? = null
    private var grid: GridView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sticker_view, container, false)
        // consume clicks on the panel itself
        view.setOnClickListener { }
        packRow = view.findViewById(R.id.sticker_packs)
        grid = view.findViewById(R.id.sticker_grid)
        grid!!.setOnItemClickListener { _, _, position, _ -> current?.let { onStickerPicked(it, position) } }
        return view
    }

    /** The list is read again each time: a pack downloaded in the store meanwhile shows. */
    override fun onResume() {
        super.onResume()
        loadPacks()
    }

    /** The packs that have stickers to list (the free-crop entry has none). */
    private fun loadPacks() {
        val row = packRow ?: return
        packs = StickerUtils.getStickerList().filter { stickerCount(it) > 0 }
        row.removeAllViews()
        val size = (48 * resources.displayMetrics.density).toInt()
        for (pack in packs) {
            val tab = ImageView(row.context)
            tab.scaleType = ImageView.ScaleType.FIT_CENTER
            tab.contentDescription = pack.getDisplayName()
            if (pack.icons != null) {
                tab.setImageResource(pack.iconRes)
            } else {
                Glide.with(this).load(File(stickerFiles(pack)[0])).into(tab)
            }
            tab.setOnClickListener { showPack(pack) }
            row.addView(tab, LinearLayout.LayoutParams(size, size))
        }
        showPack(current?.takeIf { packs.contains(it) } ?: packs.firstOrNull())
    }

    private fun showPack(pack: StickerInfo?) {
        current = pack
        packRow?.let { row ->
            for (i in 0 until row.childCount) {
                row.getChildAt(i).isSelected = packs[i] == pack
            }
        }
        grid?.adapter = if (pack == null) null else StickerAdapter(pack)
    }

    private fun stickerCount(pack: StickerInfo): Int = pack.icons?.size ?: stickerFiles(pack).size

    /** A downloaded pack's sticker files, where the pack was unpacked. */
    private fun stickerFiles(pack: StickerInfo): List<String> {
        val dir = ResourcePathHelper.getResourceDirectory(pack)
        return pack.archivesContent.filterNot { it.isNullOrEmpty() }.map { dir + it }
    }

    /** Puts the sticker on the canvas, centred, a third of its width wide, selected and on top. */
    private fun onStickerPicked(pack: StickerInfo, index: Int) {
        val host = activity as? PhotoGridActivity ?: return
        if (ResourcePurchaseUtils.isLocked(pack)) {
            openDetail(pack)
            return
        }
        val canvas = host.photoView ?: return
        if (canvas.getItemsCount(ItemType.Sticker) >= ItemDialogHelper.getMax()) {
            Toast.makeText(host, R.string.canvas_item_max_limit, Toast.LENGTH_SHORT).show()
            return
        }
        val sticker = StickerItem(host)
        sticker.stickerId = pack.id
        sticker.resourceInfo = pack
        val icons = pack.icons
        val bitmap = if (icons != null) {
            drawableBitmap(icons[index])
        } else {
            sticker.url = stickerFiles(pack)[index]
            StickerRepository.getInstance().loadBitmap(sticker.url)
        } ?: return
        sticker.setBitmap(bitmap)
        val view = canvas.photoView
        val width = if (view.width > 0) view.width else view.layoutParams.width
        val height = if (view.height > 0) view.height else view.layoutParams.height
        sticker.canvasWidth = width
        sticker.canvasHeight = height
        sticker.centerX = width / 2f
        sticker.centerY = height / 2f
        sticker.setScale(width / 3f / bitmap.width)
        sticker.updateMatrix()
        canvas.addItem(sticker)
        canvas.bringItemToFront(sticker)
        canvas.invalidate()
        host.notifyGridChanged()
    }

    /** A built-in sticker is a drawable: drawn into a bitmap of its own size. */
    private fun drawableBitmap(res: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(requireContext(), res) ?: return null
        val bitmap = Bitmap.createBitmap(Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight),
            Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /** The pack's detail dialog, as the store opens it: its download or unlock (paywall). */
    private fun openDetail(pack: StickerInfo) {
        val dialog = StickerPreViewDialogFragment.newInstance(pack, 0,
            (activity as? ParentActivity)?.getAdView("ca-app-pub-0000000000000000/0000000000"),
            object : BaseDetailDialog.DownloadCallback<StickerInfo> {
                override fun onDownloadFinished(info: StickerInfo, archivePath: String?) {
                    StickerDownloadManager.markDownloaded(info, archivePath)
                    if (isAdded) loadPacks()
                }

                override fun onUseResource(info: StickerInfo?) {
                    (childFragmentManager.findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG) as? StickerPreViewDialogFragment)
                        ?.dismissAllowingStateLoss()
                    if (info != null && isAdded) showPack(packs.firstOrNull { it == info })
                }
            }, null, false)
        FragmentUtils.showDialog(childFragmentManager, dialog, StoreActivity.STICKER_DETAIL_TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001) {
            childFragmentManager.findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private inner class StickerAdapter(private val pack: StickerInfo) : BaseAdapter() {
        private val files = if (pack.icons == null) stickerFiles(pack) else emptyList()

        override fun getCount(): Int = stickerCount(pack)

        override fun getItem(position: Int): Any = pack.icons?.get(position) ?: files[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView as? ImageView ?: ImageView(parent.context).apply {
                val size = (48 * resources.displayMetrics.density).toInt()
                layoutParams = AbsListView.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            val icons = pack.icons
            if (icons != null) {
                view.setImageResource(icons[position])
            } else {
                Glide.with(view).load(File(files[position])).into(view)
            }
            return view
        }
    }

    companion object {
        const val TAG = "StickerView"
    }
}
