/*
 * Lists downloaded backgrounds, followed by downloaded stickers, in a plain ListView and lets a
 * long press delete one after confirming. items is the list the rows are built from, so a
 * long-press position indexes straight into it. refresh rebuilds both items and the adapter after
 * each delete.
 */
package com.bravonex.app.store.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.R
import com.bravonex.app.resources.bg.BeijingResourceManager
import com.bravonex.app.resources.sticker.StickerDownloadManager
import com.bravonex.baselib.resources.BaseResourcesInfo

/**
 * The user's downloaded materials; a long press offers to delete one.
 */
class StoreManagerActivity : FragmentActivity() {

    private lateinit var listView: ListView
    private var items: List<BaseResourcesInfo> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        // Returning true consumes the long press, so no normal click follows it.
        listView.setOnItemLongClickListener { _, _, position, _ ->
            confirmDelete(items[position])
            true
        }
        refresh()
    }

    private fun refresh() {
        // A null list from either manager counts as empty; for example, two backgrounds and one
        // sticker give three rows, with the backgrounds first.
        items = (BeijingResourceManager.getInstance().getDownloadedList() ?: emptyList<BaseResourcesInfo>()) +
            (StickerDownloadManager.getInstance().loadDownloadedList() ?: emptyList<BaseResourcesInfo>())
        // Each row shows the display name, or the id when the name is null.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { it.getResourceDisplayName() ?: it.id })
    }

    private fun confirmDelete(info: BaseResourcesInfo) {
        AlertDialog.Builder(this)
            .setMessage(R.string.store_delete_material)
            .setPositiveButton(R.string.sns_ok) { _, _ ->
                info.deleteResourceInfo()
                // Rebuilding reads both managers again, so the list reflects whatever
                // deleteResourceInfo removed.
                refresh()
            }
            .setNegativeButton(R.string.cloud_cancel, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, StoreManagerActivity::class.java))
        }
    }
}
