/*
 * Gives the Unsplash screen a ViewModel that is also a main-thread coroutine scope and holds its
 * UnsplashViewData. Callers use loadMainPagePhotos to get one page either of the latest photos or
 * of search results, in both cases as a Result.
 */
package com.bravonex.baselib.unsplash.viewmodel

import androidx.lifecycle.ViewModel
import com.bravonex.app.result.Result
import com.bravonex.baselib.unsplash.apiservice.UnsplashRepository
import com.bravonex.baselib.unsplash.data.UnsplashPhoto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.io.IOException

internal class ViewModelUnsplash: ViewModel(), CoroutineScope by MainScope() {

    val viewData = UnsplashViewData()

    /**
     * A null or empty keyword lists the latest photos. A failed search (the -1 response) comes
     * back as Failure.
     */
    suspend fun loadMainPagePhotos( keyword: String?, page: Int): Result<List<UnsplashPhoto>> = when {
        keyword.isNullOrEmpty() -> UnsplashRepository.loadPhotos(page)
        else -> UnsplashRepository.searchPhotos(keyword, page).let {
            // For example, a search for "cat" on page 2 that succeeds gives Success(photos, 2), so
            // the caller knows which page arrived.
            if (it.errorCode == -1) Result.Failure(IOException("Unsplash search failed")) else Result.Success(it.photos, page)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine launched in this MainScope, so none of them outlive the
        // ViewModel.
        cancel()
    }
}
