package com.bravonex.app.release.gridtemplate.viewmodel

import android.content.Context
import com.bravonex.app.release.gridtemplate.GridTemplateResult
import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter
import com.bravonex.app.release.gridtemplate.repo.GridTemplateRepository
import kotlinx.coroutines.channels.SendChannel

/** Unpacks and decodes a downloaded template package for the download screen. */
class GridTemplateModel {
    private val repository = GridTemplateRepository()

    /**
     * Sends Loading, then Success with the decoder of the template at path, or Failure
     * (DECODE_FAILED) when the package holds no readable template. version is the app version the
     * template was made for ("" when unknown).
     */
    suspend fun loadGridTemplate(context: Context, path: String, channel: SendChannel<GridTemplateResult>, version: String?) {
        channel.send(GridTemplateResult.Loading)
        val template = repository.loadGridTemplateAsync(context, path).await()
        if (template == null || template === GridTemplateRepository.emptyTemplate) {
            channel.send(GridTemplateResult.Failure(DECODE_FAILED, null))
            return
        }
        template.version = version ?: ""
        channel.send(GridTemplateResult.Success(GridTemplateConverter().also { it.template = template }))
    }

    companion object {
        /** Result code of a package that could not be unpacked or read. */
        const val DECODE_FAILED = 102
    }
}
