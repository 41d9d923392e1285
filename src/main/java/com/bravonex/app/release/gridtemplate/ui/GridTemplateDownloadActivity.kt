/*
 * Hosts a download step for a grid template and turns its outcome into editor state. On a fresh
 * start it hands the launch info and a session id to GridTemplateDownloadFragment. It then waits
 * on the activity-scoped GridTemplateViewModel for a (session, code, converter) triple. Code 0
 * with a converter copies the template's ratio and background into ImageContainer and starts
 * PhotoGridActivity, 135 closes quietly, and any other code shows a server-error toast. Each
 * result it accepts finishes the screen, and so does a launch without template info.
 */
package com.bravonex.app.release.gridtemplate.ui

import android.content.Intent
import android.os.Bundle
import com.bravonex.app.R
import com.bravonex.app.release.ImageContainer
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PhotoGridActivity
import com.bravonex.app.release.ProportionRegistry
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo
import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter
import com.bravonex.baselib.grid.LocalBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class GridTemplateDownloadActivity : ParentActivity(), CoroutineScope {
    private val job = Job()
    /**
     * Main.immediate runs launched work at once when already on the main thread; the job is
     * cancelled in onDestroy so nothing started here outlives the screen.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

    /** Matches the download's result to this screen's request. */
    private var session: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smart_tech_generation_layout)
        // Restored from saved state so a recreated screen still matches results the fragment tags
        // with the id it was given; only a fresh start makes a new UUID.
        session = savedInstanceState?.getString(KEY_SESSION) ?: java.util.UUID.randomUUID().toString()
        // ViewModelProvider(this) is activity-scoped, the same instance the fragment fetches in
        // onAttach, so its posts land here; LiveData replays its latest value to a new observer,
        // and values carrying another session id are dropped.
        androidx.lifecycle.ViewModelProvider(this).get(GridTemplateViewModel::class.java).resultLiveData
            .observe(this, androidx.lifecycle.Observer { result ->
                if (result == null || result.first != session) return@Observer
                val converter = result.third
                // Code 0 means success; 135 is what the fragment posts when the user cancels the
                // loading dialog, so that case finishes without an error toast.
                if (result.second == 0 && converter != null) {
                    applyTemplate(converter)
                    openEditor()
                } else if (result.second != 135) {
                    android.widget.Toast.makeText(this, R.string.resultpage_server_error, android.widget.Toast.LENGTH_SHORT).show()
                }
                finish()
            })
        val info = intent.getParcelableExtra<GridTemplateLaunchInfo>(EXTRA_TEMPLATE)
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would start a second download.
        if (savedInstanceState == null && info != null) {
            supportFragmentManager.beginTransaction()
                .add(GridTemplateDownloadFragment.newInstance(info, session), "GridTemplateDownload")
                .commitAllowingStateLoss()
        } else if (info == null) {
            finish()
        }
    }

    /**
     * The template's frame goes into the edit state the editor lays the canvas out from: its
     * aspect ratio and its background; the converter goes with it for the editor.
     */
    private fun applyTemplate(converter: GridTemplateConverter) {
        val container = ImageContainer.getInstance()
        val ratioCode = converter.getAspectRatioType()
        val ratio = ProportionRegistry.RatioRegistry.getRatio(ratioCode)
        container.setProportion(ratioCode)
        // Scale is width over height, e.g. a 4 by 3 ratio gives about 1.33; a ratio with a
        // non-positive side yields 0 instead of dividing by it.
        container.setScale(if (ratio.ratioWidth > 0f && ratio.ratioHeight > 0f) ratio.ratioWidth / ratio.ratioHeight else 0f)
        // Each background kind clears the fields that would otherwise override it; a custom image
        // sets only its path and the no-background flag, and a null material leaves the
        // container's background as it was.
        when (val background = converter.getMaterial()) {
            is LocalBackground.LOCALBG_COLOR -> {
                container.setBackgroundId(3)
                container.setBgColor(background.color)
                container.setBgPath(null)
                container.setNoBg(false)
            }
            is LocalBackground.LOCALBG_CUSTOM_IMAGE -> {
                container.setBgPath(background.path)
                container.setNoBg(false)
            }
            is LocalBackground.LOCALBG_WALLPAPER -> {
                container.setPattenIndex(background.index)
                container.setBgPatternItemIndex(background.childIndex)
                container.setBgPath(null)
                container.setNoBg(false)
            }
            is LocalBackground.LOCALBG_DOT -> {
                container.setPattenIndex(background.index)
                container.setBgPatternItemIndex(background.childIndex)
                container.setBgPath(null)
                container.setNoBg(false)
            }
            null -> {}
        }
        // the editor applies the rest (photo layers, filters, texts, stickers) when it opens
        val name = intent.getParcelableExtra<GridTemplateLaunchInfo>(EXTRA_TEMPLATE)?.fileName ?: ""
        // The file name is read again from the launch extra, falling back to an empty name when
        // the extra is missing.
        container.setTemplateContainer(com.bravonex.app.release.TemplateContainer(name, false).also { it.converter = converter })
    }

    /** The editor opens on the template; it asks for the photos first. */
    private fun openEditor() {
        startActivity(Intent(this, PhotoGridActivity::class.java).putExtra(PhotoGridActivity.EXTRA_FEATURE, "template"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SESSION, session)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutine launched on this scope.
        job.cancel()
    }

    companion object {
        /** The launch info extra (MainPage.EXTRA_TEMPLATE). */
        const val EXTRA_TEMPLATE = "main_template"
        private const val KEY_SESSION = "grid_template_session"
    }
}
