package com.bravonex.app.release.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bravonex.app.common.GridInfoRegistry
import com.bravonex.app.grids.GridType
import com.bravonex.app.resources.layout.LayoutResourceManager
import com.bravonex.baselib.download.FileDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The layout lists of the layout panels and the downloads of custom layouts. The strip asks for
 * the downloaded layouts (requestLayouts) and follows downloads as DownloadState; the more-layouts
 * page asks for its two sections (loadLayout) and follows the same downloads as DownloadEvent.
 */
class LayoutViewModel : ViewModel() {

    sealed class LayoutsState {
        class LayoutsLoaded(val layouts: ArrayList<LayoutItem.ImageItem>?) : LayoutsState()
    }

    /** A download's state; key is the caller's key for the request. */
    sealed class DownloadState(val key: String) {
        class DownloadSuccess(key: String) : DownloadState(key)
        class DownloadFailed(key: String, val errorCode: Int, val message: String?) : DownloadState(key)
        class DownloadLoading(key: String) : DownloadState(key)
        class DownloadProgress(key: String, val progress: Int) : DownloadState(key)
    }

    /** The same states in the more-layouts page's form; id is the request's token. */
    sealed class DownloadEvent(val id: String) {
        class Success(id: String) : DownloadEvent(id)
        class Failure(id: String, val error: Int) : DownloadEvent(id)
        class Loading(id: String) : DownloadEvent(id)
        class Progress(id: String, val progress: Int) : DownloadEvent(id)
    }

    sealed class LoadResult {
        /** first: trending (downloaded custom layouts), second: classic (built-in grids). */
        class Success(val layouts: Pair<ArrayList<LayoutItem.ImageItem>?, ArrayList<LayoutItem.ImageItem>?>) : LoadResult()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val layoutsLiveData = MutableLiveData<LayoutsState>()
    private val downloadLiveData = MutableLiveData<DownloadState>()
    private val updateEvents = MutableLiveData<DownloadEvent>()

    fun getLayoutsLiveData(): LiveData<LayoutsState> = layoutsLiveData

    fun getDownloadLiveData(): LiveData<DownloadState> = downloadLiveData

    fun getUpdateEvents(): LiveData<DownloadEvent> = updateEvents

    /** Posts the custom layouts on the device (pkg filters by package name when not empty). */
    fun requestLayouts(pkg: String, count: Int) {
        scope.launch {
            val layouts = scope.async(Dispatchers.IO) { downloadedLayouts(pkg) }.await()
            layoutsLiveData.value = LayoutsState.LayoutsLoaded(layouts)
        }
    }

    /** The more-layouts page's two sections for this many photos. */
    fun loadLayout(count: Int, isSquare: Boolean = true): Deferred<LoadResult> = scope.async(Dispatchers.IO) {
        val classic = ArrayList<LayoutItem.ImageItem>()
        GridInfoRegistry.gridList(0, count)?.forEach {
            classic.add(LayoutItem.ImageItem(gridInfo = it, type = GridType.BASIC.value))
        }
        LoadResult.Success(Pair(downloadedLayouts(""), classic))
    }

    private fun downloadedLayouts(pkg: String): ArrayList<LayoutItem.ImageItem> {
        val result = ArrayList<LayoutItem.ImageItem>()
        val list = LayoutResourceManager.getOrCreateInstance().loadResourceList() ?: return result
        for (info in ArrayList(list)) {
            if (pkg.isEmpty() || pkg == info.packageName) {
                result.add(LayoutItem.ImageItem(materialInfo = info))
            }
        }
        return result
    }

    /**
     * Downloads the layout's archive and unpacks it into its folder; once there, the layout is
     * added to the downloaded ones. States go out under key, in both forms.
     */
    fun download(materialType: Int, plan: Any?, info: MaterialLayoutInfo, archivesUrl: String?, key: String) {
        post(key, DownloadState.DownloadLoading(key))
        val url = archivesUrl
        if (url.isNullOrEmpty()) {
            post(key, DownloadState.DownloadFailed(key, FileDownloader.ERROR_NETWORK, "no archive url"))
            return
        }
        val manager = LayoutResourceManager.getOrCreateInstance()
        val listener = object : FileDownloader.DownloadListener {
            override fun onSuccess(path: String) {
                manager.addResource(info)
                post(key, DownloadState.DownloadSuccess(key))
            }

            override fun onError(errorCode: Int, cause: Exception?) {
                post(key, DownloadState.DownloadFailed(key, errorCode, cause?.message))
            }

            override fun onProgress(progress: Int) {
                post(key, DownloadState.DownloadProgress(key, progress))
            }
        }
        scope.launch(Dispatchers.IO) {
            FileDownloader(url, manager.getLayoutFolder(info), info.getSavePath(), listener).run()
        }
    }

    /** The more-layouts page's name for download. */
    fun requestLayout(materialType: Int, purchase: Any?, info: MaterialLayoutInfo, archivesUrl: String?, token: String) =
        download(materialType, purchase, info, archivesUrl, token)

    private fun post(key: String, state: DownloadState) {
        scope.launch {
            downloadLiveData.value = state
            updateEvents.value =
                when (state) {
                    is DownloadState.DownloadSuccess -> DownloadEvent.Success(key)
                    is DownloadState.DownloadFailed -> DownloadEvent.Failure(key, state.errorCode)
                    is DownloadState.DownloadLoading -> DownloadEvent.Loading(key)
                    is DownloadState.DownloadProgress -> DownloadEvent.Progress(key, state.progress)
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
