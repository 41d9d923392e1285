package com.bravonex.baselib.unsplash.viewmodel

import androidx.lifecycle.ViewModel
import com.bravonex.app.result.Result
import com.bravonex.baselib.unsplash.apiservice.UnsplashRepository
import com.bravonex.baselib.unsplash.data.UnsplashPhoto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

internal class ViewModelUnsplash: ViewModel(), CoroutineScope by MainScope() {

    val viewData = UnsplashViewData()

    /**
     * A null or empty keyword lists the latest photos. A failed search still comes back as
     * Success, carrying the photos of the -1 response.
     */
    suspend fun loadMainPagePhotos( keyword: String?, page: Int): Result<List<UnsplashPhoto>> = when {
        keyword.isNullOrEmpty() -> UnsplashRepository.loadPhotos(page)
        else ->Result.Success(UnsplashRepository.searchPhotos(keyword, page).photos, page)
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
