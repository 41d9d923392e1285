/*
 * Adapts callback-based callers to ShapeGridLoader's deferred loads. Each load function rejects a
 * null item at once through onError, otherwise launches a coroutine in GlobalScope on the main
 * dispatcher, awaits the loader and reports onLoaded with the result or onError for null. Because
 * GlobalScope is not tied to any lifecycle, the coroutine keeps running after the caller is gone.
 * getShapeGridTemplate instead asks the loader directly and returns on the caller's thread.
 */
package com.bravonex.app.release

import android.content.Context
import com.bravonex.app.common.ShapeGridLoader
import com.bravonex.app.grids.GridItemInfo
import com.bravonex.baselib.config.Logger
import com.bravonex.cloudlib.template.TemplateResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Load grid
 */
fun loadShapeGridPackage(
    context: Context,
    item: GridItemInfo?,
    materialInfo: GridItemInfo?,
    gridLoadedCallback: GridLoadCallback?
) {
    if (item == null) {
        gridLoadedCallback?.onError()
        return;
    }
    // The main dispatcher makes onLoaded and onError run on the UI thread.
    GlobalScope.launch(Dispatchers.Main) {

        Logger.e("loadShapeGridPackage start kt-co")
        ShapeGridLoader().loadAsync(context, item, materialInfo).await().let {
            Logger.e("loadShapeGridPackage end kt-co")
            if (it != null) {
                gridLoadedCallback?.onLoaded(it)
            } else {
                gridLoadedCallback?.onError()
            }
            Logger.e("loadShapeGridPackage kt-co done $it")
        }
    }.invokeOnCompletion {
        Logger.e("loadShapeGridPackage kt-co invokeOnCompletion ")
    }
}

fun loadPackShapeGridPackage(
    context: Context,
    item: GridItemInfo?,
    materialInfo: GridItemInfo?,
    gridLoadedCallback: GridLoadCallback?,
    imageLoadedSet: HashSet<String>?
) {
    if (item == null) {
        gridLoadedCallback?.onError()
        return;
    }
    GlobalScope.launch(Dispatchers.Main) {

        Logger.e("loadPackShapeGridPackage start kt-co")
        // Same flow as loadShapeGridPackage, but through the loader's pack variant.
        ShapeGridLoader().loadPackAsync(context, item, materialInfo).await().let {
            Logger.e("loadPackShapeGridPackage end kt-co")
            if (it != null) {
                gridLoadedCallback?.onLoaded(it)
            } else {
                gridLoadedCallback?.onError()
            }
            Logger.e("loadPackShapeGridPackage kt-co done $it")

        }
    }.invokeOnCompletion {
        Logger.e("loadPackShapeGridPackage kt-co invokeOnCompletion ")
    }
}

fun getShapeGridTemplate(
    context: Context,
    item: GridItemInfo,
    materialInfo: GridItemInfo?
) : TemplateResource? {
    // Synchronous; a null template from the loader is passed straight back.
    return ShapeGridLoader().getShapeGrid(context, item, materialInfo)
}
