package com.bravonex.app.release

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.app.release.model.ItemAttrib
import com.bravonex.app.release.gridtemplate.repo.TemplateInfo2
import com.bravonex.app.release.gridtemplate.repo.TemplateItem
import com.bravonex.app.release.gridtemplate.repo.TextFontData
import com.bravonex.app.resources.font.FontResourceInfo
import com.bravonex.baselib.analytics.grid.GridText
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.storage.StoragePaths
import java.io.File
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.a.h
import kotlinx.coroutines.launch

class FragmentTextTemplate
{
    class FirstTabClickListener(
        private val rootView: View,
        private val template: FragmentTextTemplate,
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            selectTab(template, template.templateTabId)

            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.apply {
                // The layout manager is rebuilt with two columns on every tab switch, the same as
                // the other tab uses.
                layoutManager = GridLayoutManager(template.activity, 2)
            }
            getAdapter(template)?.setItems(getPrimaryTemplates(template))
            getAdapter(template)?.notifyDataSetChanged()
            // The list contents were just replaced, so an offset carried over from the previous
            // tab would not match the new items.
            companion.scrollOffset = 0
            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.b(0)

            // The second byte tells the tabs apart: 11 here, 12 in SecondTabClickListener.
            GridText.Companion.addEvent(3.toByte(), 11.toByte())
        }
    }

    class SecondTabClickListener(
        private val rootView: View,
        private val template: FragmentTextTemplate,
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            selectTab(template, template.stampTabId)

            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.apply {
                layoutManager = GridLayoutManager(template.activity, 2)
            }
            getAdapter(template)?.setItems(getSecondaryTemplates(template))
            getAdapter(template)?.notifyDataSetChanged()
            companion.scrollOffset = 0
            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.b(0)

            GridText.Companion.addEvent(3.toByte(), 12.toByte())
        }
    }

    class ScrollOffsetListener() : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The offset is the running sum of vertical deltas. For example, scrolls of 120 and
            // then -40 leave 80. Both tab listeners reset it to 0 when they swap the list.
            companion.scrollOffset += dy
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    class TemplateItemClickListener(
        private val channel: h<TemplateInfo2>,
        private val template: Ref.ObjectRef<TemplateInfo2>,
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            // The template is read from the Ref when the click happens, not when the listener is
            // built, so later reassignments of the Ref are seen.
            channel.c(template.element)
        }
    }

    // Resumes with 0 on success, 1 on a timeout and 2 on any other error.
    class FontDownloader(private val fontInfo: FontResourceInfo) : (CoroutineContext, Continuation<Int>) -> Unit {
        override fun invoke(context: CoroutineContext, cont: Continuation<Int>) {
            // archivesUrl is force-unwrapped, so a missing URL throws before any request is made.
            com.b.a.a.a.v.a_2.a_3.a(
                com.b.a.a.a_2.a,
                fontInfo.archivesUrl!!,
                null,
                null,
                6,
                null
            ).c { response, url ->
                File(StoragePaths.getBaseDir() + "/.Fonts/" + fontInfo.fileName)
            }.a { req, res, result ->
                val (bytes, error) = result
                if (error != null) {
                    Logger.d("error: " + error)
                    cont.resume(
                        if (error.b() is SocketTimeoutException) 1 else 2
                    )
                } else if (result is com.b.a.b.a_2.c_2) {
                    result.c()
                    cont.resume(0)
                } else if (result is com.b.a.b.a_2.b_2) {
                    cont.resume(
                        if ((result.c() as com.b.a.a.a.l).b() is SocketTimeoutException) 1 else 2
                    )
                } else {
                    // Only the two result variants handled above are expected. Any other result
                    // throws.
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    class FontDownloadCallback(
        private val holder: TemplateItemViewHolder,
        private val fontData: TextFontData,
        private val template: TemplateItem,
    ) : (com.b.a.a.a.s, com.b.a.a.a.w, com.b.a.b.a_2<ByteArray, com.b.a.a.a.l>) -> Unit {

        override fun invoke(
            req: com.b.a.a.a.s,
            res: com.b.a.a.a.w,
            result: com.b.a.b.a_2<ByteArray, com.b.a.a.a.l>,
        ) {
            val (bytes, error) = result
            if (error != null) {
                Logger.d("error: " + error)
                // Every branch updates the view and the shared counters inside a main-dispatcher
                // launch, so all of this class's changes to loadingFonts and downloadCount run on
                // one thread.
                GlobalScope.launch(Dispatchers.Main) {
                    holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                    // Each outcome removes the font name and decrements the count exactly once, so
                    // every started download is accounted for whether it succeeds or fails.
                    TemplateItemViewHolder.companion.loadingFonts?.remove(fontData.fontName)
                    TemplateItemViewHolder.companion.downloadCount -= 1
                    if (error.b() is SocketTimeoutException) {
                        ToastUtils.show(
                            holder.itemView.context,
                            holder.itemView.context.getString(R.string.unsplash_timeout)
                        )
                    } else {
                        ToastUtils.show(
                            holder.itemView.context,
                            holder.itemView.context.getString(R.string.newchallenge_support_toast_error)
                        )
                    }
                }
            } else {
                if (result is com.b.a.b.a_2.c_2) {
                    result.c()
                    GlobalScope.launch(Dispatchers.Main) {
                        TemplateItemViewHolder.companion.loadingFonts?.remove(fontData.fontName)
                        TemplateItemViewHolder.companion.downloadCount -= 1
                        // The template is applied only when this success drops the shared count to
                        // zero. The error branches decrement too but never apply, so a batch whose
                        // last finished download fails leaves the template unapplied.
                        if (TemplateItemViewHolder.companion.downloadCount == 0) {
                            TemplateItemViewHolder.companion.setAvailableFonts(
                                FontManager.getInstance(holder.itemView.context).getFontList()
                            )
                            // On success the progress bar stays visible until the whole batch is
                            // done. The error branches hide it at once.
                            holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                            holder.applyTemplate(holder.itemView.context, template)
                        }
                    }
                }
                else if (result is com.b.a.b.a_2.b_2) {
                    val downloadError = result.c() as com.b.a.a.a.l
                    GlobalScope.launch(Dispatchers.Main) {
                        TemplateItemViewHolder.companion.loadingFonts?.remove(fontData.fontName)
                        TemplateItemViewHolder.companion.downloadCount -= 1
                        holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                        if (downloadError.b() is SocketTimeoutException) {
                            ToastUtils.show(
                                holder.itemView.context,
                                holder.itemView.context.getString(R.string.unsplash_timeout)
                            )
                        } else {
                            ToastUtils.show(
                                holder.itemView.context,
                                holder.itemView.context.getString(R.string.newchallenge_support_toast_error)
                            )
                        }
                    }
                }
                else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    class FontFileResolver(private val fontData: TextFontData) : (com.b.a.a.a.w, URL) -> File {

        override fun invoke(response: com.b.a.a.a.w, url: URL): File {
            // This writes to the same ".Fonts" folder as FontDownloader, but appends ".ttf" to
            // fontName. For example, "Serif" becomes "<base>/.Fonts/Serif.ttf". FontDownloader
            // uses fileName unchanged.
            return File(StoragePaths.getBaseDir() + "/.Fonts/" + fontData.fontName + ".ttf")
        }
    }

    object IgnoreResultLambda : (ItemAttrib) -> Unit {

        override fun invoke(it: ItemAttrib) {
            // Ignore item attrib
        }
    }
}
