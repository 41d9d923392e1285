package com.bravonex.app.newhome.model

import android.util.Log
import androidx.lifecycle.LiveData
import com.bravonex.baselib.sns.data.response.ResponseWithDataSource
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds the home page model for the whole process. HomePageRepository emits on its channel; a
 * main-thread reader hands every item to homeModel's observers in order. The first active observer
 * starts a fetch, and refresh() starts another one (after a purchase, for example).
 */
@OptIn(DelicateCoroutinesApi::class)
object HomeModelHolder {

    val homeModel = HomeModel()

    /**
     * The "config" entries of the latest home data, empty until some data has arrived.
     */
    @JvmName("getHomeConfigList")
    fun getHomeModel(): List<Config> = homeModel.value?.value?.data?.configList ?: emptyList()

    /**
     * The home page shows premium state, so it is fetched again after a purchase.
     */
    fun onPremiumPurchased() {
        homeModel.refresh()
    }

    class HomeModel : LiveData<ResponseWithDataSource<HomePageResponse>>() {
        private var requested = false
        private var reader: Job? = null
        private var fetch: Job? = null

        override fun onActive() {
            super.onActive()
            if (!requested) {
                refresh()
            }
        }

        /**
         * Call on the main thread. A fetch that is still running is not started twice.
         */
        fun refresh() {
            requested = true
            if (reader == null) {
                reader = GlobalScope.launch(Dispatchers.Main) {
                    try {
                        for (item in HomePageRepository.homeDataChannel) {
                            value = item
                        }
                    } catch (e: Throwable) {
                        // The repository could not be set up (no usable server address).
                        Log.w("HomeModelHolder", "home data unavailable", e)
                    }
                }
            }
            if (fetch?.isActive == true) {
                return
            }
            fetch = GlobalScope.launch(Dispatchers.IO) {
                try {
                    HomePageRepository.fetchHomeData()
                } catch (e: Throwable) {
                    Log.w("HomeModelHolder", "home data fetch failed", e)
                }
            }
        }
    }
}
