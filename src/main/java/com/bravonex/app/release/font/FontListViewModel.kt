/*
 * Loads the cloud font list and exposes it to the UI as `FontResourceInfo` lists. The view model
 * is its own `LifecycleOwner`, so it can observe the repository's result `LiveData` without a
 * fragment. `startSession` starts a repository query and stores its job by session id. When a
 * result arrives, the observer drops that job, then maps the result and posts it as a
 * `FontListResult`. The suspend `queryFontListCo` maps the result the same way and also fills the
 * name lookup used by `findFontResource`. `onCleared` cancels stored jobs and moves the lifecycle
 * to DESTROYED.
 */
package com.bravonex.app.release.font

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.bravonex.app.cloud.fontlist.FontListRepository
import com.bravonex.app.cloud.fontlist.FontListResult
import com.bravonex.app.cloud.fontlist.FontPackResult
import com.bravonex.app.resources.font.FontResourceInfo
import com.bravonex.baselib.config.Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.plus
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class FontListViewModel : ViewModel(), LifecycleOwner {
    /**
     * Driven only by this class: forced to RESUMED in init and to DESTROYED in onCleared, always
     * on the main thread.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val fontRepository: FontListRepository = FontListRepository()
    /**
     * Maps a session id to the job returned by queryFontList; an entry is removed when that
     * session's SUCCESS or ERROR arrives, or on clear.
     */
    private val sessionJobs = ConcurrentHashMap<String, Job>()
    /**
     * Filled only by queryFontListCo and read by findFontResource, so fonts delivered through the
     * LiveData path are never looked up here.
     */
    private var fontResourceMap = HashMap<String, FontResourceInfo>()
    private val exceptionHandler: CoroutineExceptionHandler = FontListExceptionHandler()
    /**
     * GlobalScope has no dispatcher, so launches here run on Dispatchers.Default, and uncaught
     * failures go to the logging handler instead of crashing.
     */
    private val coroutineScope: CoroutineScope = GlobalScope + exceptionHandler
    private var job: Job? = null

    init {
        // 观察生命周期
        GlobalScope.launch(Dispatchers.Main) {
            // LiveData observe must run on the main thread and delivers only to STARTED or later
            // owners, so the states are stepped up before observing.
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED

            //通知流程结果。
            fontRepository.resultLiveData.observe(this@FontListViewModel,
                    Observer<FontPackResult?> { result ->
                        if (result is FontPackResult.SUCCESS) {
                            removeSessionJob(result.sessionId)
                            // Mapping happens in a background coroutine, so the SUCCESS value is
                            // posted later than the ERROR one below.
                            prepareFontListModelToView(result)
                        } else if (result is FontPackResult.ERROR) {
                            removeSessionJob(result.sessionId)
                            fontListLiveData.postValue(
                                    FontListResult.ERROR(result.errorCode, result.errorException, result.sessionId))
                        }
                    })

        }

    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry


    //删除sessionJobs 需要在发射前。
    private val fontListLiveData = MutableLiveData<FontListResult>()

    //开始会话
    fun startSession(context: Context, sessionId: String) {
        val job = fontRepository.queryFontList(
            context, sessionId
        )
        // A repeated session id overwrites the previously stored job for that id.
        sessionJobs[sessionId] = job
    }

    //移除该会话的任务记录。
    private fun removeSessionJob(sessionId: String?) {
        if (sessionId != null) {
            if (sessionJobs.containsKey(sessionId)) {
                sessionJobs.remove(sessionId)
            }
        }
    }

    fun findFontResource(fontName: String): FontResourceInfo? {
        // Returns null for an empty name or one not yet added by queryFontListCo.
        return if (fontName.isNotEmpty() && fontResourceMap.containsKey(fontName)) {
            fontResourceMap[fontName]
        } else null
    }


    suspend fun queryFontListCo(context: Context?, sessionId: String?): List<FontResourceInfo> {
        // Both arguments are required; a null one throws NullPointerException through the `!!`
        // operator.
        val fontPackResult: FontPackResult? = fontRepository.queryFontListCo(context!!, sessionId!!)
        if (fontPackResult is FontPackResult.SUCCESS) {
            val cloudFontResources = fontPackResult.result
            val archiveUrlPrefix = fontPackResult.archiveUrlPrefix
            val fontResourceList = cloudFontResources.map { cloudFontResource ->
                FontResourceInfo().apply {
                    cloudFontResource.fileName?.let {
                        // The title is the file name up to its first dot, for example
                        // "Roboto.Bold.ttf" becomes "Roboto"; a name with no dot is kept whole.
                        title = it.substringBefore(".")
                    }

                    fileName = cloudFontResource.fileName
                    category = cloudFontResource.category
                    logoUrl = cloudFontResource.logoUrl
                    archivesUrl = archiveUrlPrefix + cloudFontResource.fileName
                    // Missing size and sort order default to 0, and a missing type defaults to 1.
                    archivesSize = cloudFontResource.archivesSize ?: 0
                    designer = cloudFontResource.designer
                    sortOrder = cloudFontResource.sortOrder ?: 0
                    type = cloudFontResource.type ?: 1
                    tags = cloudFontResource.tags
                }
            }.toMutableList()
            fontResourceList.forEach { fontResourceInfo ->
                fontResourceInfo.title?.let {
                    if (it.isNotEmpty()) {
                        // Title and category share one map, so a category key points at the last
                        // font seen in that category, and a title equal to a category name can be
                        // overwritten by a later entry.
                        fontResourceMap[it] = fontResourceInfo
                    }
                }
                fontResourceInfo.category?.let {
                    if (it.isNotEmpty()) {
                        fontResourceMap[it] = fontResourceInfo
                    }
                }
            }
            return fontResourceList
        }
        // A null or ERROR result gives an empty list and leaves the lookup map unchanged.
        return ArrayList()
    }

    private fun prepareFontListModelToView(fontPackResult: FontPackResult.SUCCESS) {
        coroutineScope.launch {
            val cloudFontResources = fontPackResult.result
            val archiveUrlPrefix = fontPackResult.archiveUrlPrefix
            val fontResourceList = cloudFontResources.map { cloudFontResource ->
                FontResourceInfo().apply {
                    cloudFontResource.fileName?.let {
                        title = it.substringBefore(".")
                    }

                    fileName = cloudFontResource.fileName
                    category = cloudFontResource.category
                    logoUrl = cloudFontResource.logoUrl
                    archivesUrl = archiveUrlPrefix + cloudFontResource.fileName
                    archivesSize = cloudFontResource.archivesSize ?: 0
                    designer = cloudFontResource.designer
                    sortOrder = cloudFontResource.sortOrder ?: 0
                    type = cloudFontResource.type ?: 1
                    tags = cloudFontResource.tags
                }
            }.toMutableList()
            // `postValue` is used because this runs off the main thread; only the last of several
            // quick posts may reach observers.
            fontListLiveData.postValue(
                FontListResult.SUCCESS(
                    fontResourceList, fontPackResult.sessionId
                )
            )
        }
    }

    /**
     * Returns the mutable instance, so callers can also post values into it.
     */
    fun getFontListLiveData(): MutableLiveData<FontListResult> {
        return fontListLiveData
    }

    private fun cancelJob(job: Job?) {
        job?.let {
            Logger.log("FontListViewModel cancel job isCancelled " + it.isCancelled + ", isCompleted " + it.isCompleted)
            // Already cancelled or completed jobs are only logged, not cancelled again.
            if (!it.isCancelled && !it.isCompleted) {
                it.cancel()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        fontResourceMap.clear()
        job?.cancel()
        for (job in sessionJobs.values) {
            cancelJob(job)
        }
        sessionJobs.clear()
        // Moving to DESTROYED on the main thread makes LiveData remove the observer added in init.
        GlobalScope.launch(Dispatchers.Main) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
    }

    /**
     * Installed in coroutineScope; it only logs the exception, so a failed mapping coroutine posts
     * nothing.
     */
    class FontListExceptionHandler : AbstractCoroutineContextElement(
        CoroutineExceptionHandler.Key
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("NewsFeedViewModel coroutine got ex $exception")
        }
    }
}
