package com.bravonex.app.release.gridtemplate.ui

import android.os.Bundle
import com.bravonex.app.R
import com.bravonex.app.release.ParentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class GridTemplateDownloadActivity : ParentActivity(), CoroutineScope {
    private val job = Job()
    /**
     * Coroutines in this scope start on the main thread and run straight away if already on it.
     * The job lets onDestroy cancel them all.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smart_tech_generation_layout)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutines launched in this scope so none outlive the activity.
        job.cancel()
    }
}
