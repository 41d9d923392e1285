package com.bravonex.app.release.gridtemplate.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.bravonex.app.R
import com.bravonex.app.apiservices.DownloadFileRepository
import com.bravonex.app.apiservices.DownloadResult
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo
import com.bravonex.app.release.gridtemplate.GridTemplateResult
import com.bravonex.app.release.gridtemplate.viewmodel.GridTemplateModel
import com.bravonex.baselib.analytics.grid.GridSocialTemplateEvent
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.storage.FileUtils
import com.bravonex.baselib.util.HashAlgorithm
import com.bravonex.baselib.util.Hasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File

class GridTemplateDownloadFragment: Fragment(), CoroutineScope {
    companion object {
        fun newInstance(gridTemplateLaunchInfo: GridTemplateLaunchInfo, session: String): GridTemplateDownloadFragment {
            val f = GridTemplateDownloadFragment()
            val args = Bundle()
            // Stored as JSON rather than parceled; onCreate parses it back with Gson.
            args.putString("DOWNLOAD_URI", Gson().toJson(gridTemplateLaunchInfo))
            args.putString("DOWNLOAD_SESSION", session)
            f.arguments = args
            return f
        }
    }

    /**
     * Carries download outcomes from startDownload or the repository to the loop in onCreate;
     * unlimited capacity means a send never suspends.
     */
    private lateinit var channel: Channel<DownloadResult>
    private lateinit var channelDecode: Channel<GridTemplateResult>

    private var viewModel: GridTemplateViewModel? = null

    private var loadingDialog: LoadingDialog? = null

    private var launchInfo: GridTemplateLaunchInfo? = null
    private lateinit var session: String
    private val job = Job()
    override val coroutineContext =  Dispatchers.Main.immediate + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channel = Channel(Channel.UNLIMITED)
        channelDecode = Channel(Channel.UNLIMITED)
        try {
            // A parse failure leaves launchInfo null, which the empty-URL branch below reports as
            // code 2.
            launchInfo = Gson().fromJson(arguments?.getString("DOWNLOAD_URI"), GridTemplateLaunchInfo::class.java)
        } catch (e: Exception) {
        }
        session = arguments?.getString("DOWNLOAD_SESSION") ?: ""
        val uri = launchInfo?.pkgUrl

        if (uri.isNullOrEmpty()) {
            // onAttach has already run by now, so viewModel is set when the host is a
            // FragmentActivity; otherwise the result is dropped.
            viewModel?.resultLiveData?.value = Triple(session, 2, null)
            releaseAndRemove()
        } else {
            launch {
                showLoading(false)
                // Local files are decoded directly, remote ones are downloaded first
                if(uri.startsWith("file://")) {
                    val realUri = uri.replace("file://", "/")
                    // Decoding holds this coroutine until releaseAndRemove cancels channelDecode
                    // along with channel, so for a local file the loop below receives nothing.
                    startDecodeTemplate(realUri, launchInfo?.appVersion)
                } else {
                    startDownload(uri, launchInfo?.fileName)
                }

                // Each download success starts decoding inside this same coroutine, and a failure
                // posts 101; the loop ends once releaseAndRemove cancels the channel.
                for (result in channel) {
                    Logger.e("download result $result")
                    if (result.success) {
                        startDecodeTemplate(result.filename, launchInfo?.appVersion)
                    } else {
                        viewModel?.resultLiveData?.value = Triple(session, 101, null)
                        releaseAndRemove()
                    }
                }
            }
        }
    }

    private fun showLoading(isDelete: Boolean) {
        // Keeps the second call from startDownload from stacking another dialog on the one
        // onCreate already showed.
        if (loadingDialog != null) {
            return
        }

        loadingDialog = LoadingDialog().also {
            it.clickListener = createCancelListener()
            it.deleting = isDelete
            FragmentUtils.showDialog(childFragmentManager, it, tag)
        }
    }

    /**
     * Cancel posts 135, which the activity treats as a user cancel and closes without an error
     * toast, then reports the event.
     */
    private fun createCancelListener() = DialogInterface.OnClickListener { _, _ ->
        viewModel?.resultLiveData?.value = Triple(session, 135, null)
        GridSocialTemplateEvent.report(2, launchInfo?.fileName, 4)
        releaseAndRemove()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            // The same activity-scoped instance the activity observes, so posted triples reach its
            // observer.
            viewModel = ViewModelProviders.of(context).get(GridTemplateViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.smart_tech_generation_layout, container, false)
    }

    override fun onDestroy() {
        Logger.e("onDestroy")
        super.onDestroy()
        // Cancelling the job stops the coroutine running the channel loops if the fragment goes
        // away before a result.
        job.cancel()
    }

    private suspend fun startDownload(uri: String, downloadName: String?) {
        Logger.e("startDownload from $uri")
        val downloadFileRepository = DownloadFileRepository()
        val downloadDir = FileUtils.downloadDir()

        // The given name is used only if it resolves strictly inside the download dir; otherwise,
        // e.g. for ../x.zip or an empty name, the file is named by the MD5 of the URI, so one URI
        // always maps to one file.
        val filename = if(downloadName.isNullOrEmpty() || !isInsideDir(downloadDir, downloadDir + downloadName)) {
            Hasher.digestText(uri, HashAlgorithm.Md5)
        } else { downloadName }

        val path = downloadDir + filename

        // A file already present counts as a finished download, so a package fetched before is
        // decoded without the network.
        val exist = File(path).exists()

        if(!exist){
            showLoading(false)
            downloadFileRepository.getFile(uri, path, channel)
        } else {
            // An existing file skips the network; the loop in onCreate decodes it.
            channel.send(DownloadResult(true, path))
        }
    }

    private fun isInsideDir(dir: String, path: String): Boolean {
        val base = File(dir).canonicalFile
        val target = File(path).canonicalFile
        // Compares canonical paths, so .. segments and symlinks are resolved first; the trailing
        // separator rejects the dir itself and siblings sharing its prefix, e.g. /dl2/a against
        // base /dl.
        return target.path.startsWith(base.path + File.separator)
    }

    private suspend fun startDecodeTemplate(filePath: String, version: String?) {
        Logger.e("startDownload")
        // The model pushes Idle, Loading, Success or Failure into channelDecode; this loop runs
        // until releaseAndRemove cancels the channel after the first Success or Failure.
        decoder.loadGridTemplate(this.context!!, filePath, channelDecode, version)

        for (result in channelDecode) {
            Logger.e("decodeTemplate result $result")
            when (result) {
                is GridTemplateResult.Idle, is GridTemplateResult.Loading -> {}
                is GridTemplateResult.Success -> {
                    // Code 0 with the decoded template is the only result the activity turns into
                    // the editor.
                    viewModel?.resultLiveData?.value = Triple(session, 0, result.gridTemplateDecoder)
                    releaseAndRemove()
                }
                is GridTemplateResult.Failure -> {
                    // The decoder's own error code is forwarded, and with no converter the
                    // activity shows the server-error toast for any code but 135.
                    viewModel?.resultLiveData?.value = Triple(session, result.errorCode, null)
                    releaseAndRemove()
                }
            }
        }
    }

    private fun releaseAndRemove() {
        // Cancelling both channels ends whichever receive loop is waiting; the removal is skipped
        // when the activity is already finishing, as it is once its observer has handled a result.
        channel.cancel()
        channelDecode.cancel()
        activity?.takeIf {
            !it.isFinishing
        }?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    /**
     * Declared after the methods but still initialised at construction, before onCreate can use
     * it.
     */
    private val decoder = GridTemplateModel()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
