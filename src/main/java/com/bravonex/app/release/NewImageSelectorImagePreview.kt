/*
 * Shows a full-screen pager over a picker's media list, where the user can swipe through items,
 * play videos, and add or remove the shown item from the selection. The host activity is cast to
 * ImageSelectorBase on attach and owns the selection. The fragment calls addItem and removeByPath
 * on it, then reads back per-item counts to switch between the add view and the selected badge.
 * setImageList and setImage must be called before the view is created, because onViewCreated
 * builds the adapter from imageList and jumps to startPosition. At destroy it reports how much the
 * selected-item count changed while the preview was open.
 */
package com.bravonex.app.release

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.common.BugReporter
import com.bravonex.app.common.ErrorReporter
import com.bravonex.app.infoc.editor.VideoPickphotoReport
import com.bravonex.app.infoc.gridplus.GridPlusReport
import com.bravonex.app.infoc.report.PickPhotoReport
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.SimpleWebViewActivity
import com.bravonex.cloudlib.sns.videolist.widget.TextureVideoView
import java.io.File

class NewImageSelectorImagePreview : CommonBaseFragment(), View.OnClickListener, ImageSelectorWithLayout.SelectionListener {
    /**
     * Set in onAttach; a host activity that is not an ImageSelectorBase fails the cast there with
     * ClassCastException.
     */
    private var selector: ImageSelectorBase? = null
    /**
     * The item the add and remove buttons act on. It is rebuilt from imageList on each page change
     * and its path can be replaced by onImagePathChanged.
     */
    private var currentImage: ImageInfo? = null
    /**
     * Holds the first page to show when setImage is called, then is reused by onPageSelected to
     * hold the most recently selected page.
     */
    private var startPosition: Int = 0
    private var imageList: ArrayList<MediaItemViewHolder.MediaItemData>? = null
    private var tabType: String? = null
    private var previewLayout: View? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: PreviewPagerAdapter? = null
    private var defaultStatusView: LinearLayout? = null
    private var selectedStatusView: LinearLayout? = null
    private var countText: TextView? = null
    private var loadingView: View?  = null
    private var loadingProgress: ViewStub? = null

    /**
     * Keyed by pager position and filled only for video pages in bindPreview. Entries are removed
     * in destroyItem, so a position has entries only while its page is instantiated.
     */
    private val videoViews = HashMap<Int, TextureVideoView>()
    private val imageViews = HashMap<Int, ImageView>()

    /**
     * The previous page inside onPageSelected; -1 means there was no earlier page, so nothing is
     * stopped.
     */
    private var currentPosition = -1
    /**
     * One-shot flag: the first video page bound while it is true starts playing and clears it.
     */
    private var autoPlay = false
    /**
     * Selected-item count at attach time, compared with the count at onDestroy for reporting.
     */
    private var initialCount = 0

    override fun onAttach(activity: Activity) {
        selector = activity as ImageSelectorBase
        super.onAttach(activity)
        // Read only after selector is assigned, because getImageCount goes through selector;
        // without a selector it would be 0.
        initialCount = getImageCount()
    }

    fun setImageList(imageListMedia: ArrayList<MediaItemViewHolder.MediaItemData>, tabType: String) {
        imageList = imageListMedia
        this.tabType = tabType
    }

    fun setImage(url: String, startPosition: Int, autoPlay: Boolean) {
        // The path starts as the given url; onImagePathChanged may replace it later.
        this.currentImage = ImageInfo(url).also { it.path = url }
        this.startPosition = startPosition
        this.autoPlay = autoPlay
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflating the layout fails, two GC requests are made before a single retry. A second
        // failure shows an error and returns a blank TextView, which skips initViews and leaves
        // viewPager null.
        val view = try {
            inflater.inflate(R.layout.fragment_new_preview_layout, container, false)
        } catch (e: InflateException) {
            // Free memory and retry the inflation once
            System.gc()
            System.gc()

            try {
                inflater.inflate(R.layout.fragment_new_preview_layout, container, false)
            } catch (e1: InflateException) {
                e1.printStackTrace()
                ErrorReporter(selector).show()
                // Fall back to an empty view
                return TextView(selector).apply {
                    text = " "
                }
            }
        }
        view.setOnClickListener(this)
        initViews(view)

        // Caches the status-bar height app-wide once. The top of the visible window frame is taken
        // as that height only when it is positive, so a zero top leaves the value at 0 for a later
        // attempt.
        if (AppState.statusBarHeight == 0) {
            val frame = Rect()
            activity!!.window.decorView.getWindowVisibleDisplayFrame(frame)
            if (frame.top > 0) {
                AppState.statusBarHeight = frame.top
            }
        }

        // Runs on every view creation, but the hint is shown only once, as tracked in default
        // preferences.
        showNewbieDialog()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fallback view from onCreateView has no pager to set up.
        if (viewPager == null) { return }
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // startPosition doubles as the last selected page. Swiping from 2 to 3 sets
            // currentPosition to 2 and startPosition to 3, starts the video at 3 if that page is
            // bound, then restores the thumbnail at full alpha and stops the video at 2.
            override fun onPageSelected(position: Int) {
                currentPosition = startPosition
                startPosition = position
                // imageList is read without a null check; pages exist only when getCount is
                // positive, which needs a list.
                currentImage = ImageInfo(imageList!![position].path).also { it.path = imageList!![position].path }
                val videoView  = videoViews[position]
                val imageView = imageViews[position]
                if (videoView != null && imageView != null){
                    videoView.start()
                }
                if (currentPosition != -1) {
                    val currentVideoView = videoViews[currentPosition]
                    val currentImageView = imageViews[currentPosition]
                    if (currentVideoView != null && currentImageView != null){
                        currentImageView.apply {
                            visibility = View.VISIBLE
                            alpha = 1.0f
                        }
                        currentVideoView.stop()
                    }
                }
                // Refreshes the add/selected badge for the newly shown page.
                updateSelectionStatus(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // The adapter is attached after the listener is registered, and setCurrentItem without
        // smooth scrolling jumps straight to startPosition.
        pagerAdapter = PreviewPagerAdapter()
        viewPager!!.adapter = pagerAdapter
        viewPager!!.setCurrentItem(startPosition, false)
    }

    /**
     * Called by the selector with the resolved path. It refreshes the badge for the shown page,
     * stores the path for later adds and hides the loading overlay shown by onConfirmSelect.
     */
    override fun onImagePathChanged(path: String) {
        viewPager?.currentItem?.let { index -> updateSelectionStatus(index) }
        currentImage?.path = path
        loadingView?.visibility = View.GONE
    }

    override fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    private fun showNewbieDialog() {
        if (!isAdded) { return }
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The flag is written true before the dialog is built, so a failed inflation still
        // suppresses the hint next time.
        val hada = preferences.getBoolean("ImageSelectorFragmentImagePreview", false)
        if (hada) { return }
        preferences.edit().putBoolean("ImageSelectorFragmentImagePreview", true).apply()
        val dialog = Dialog(activity!!, R.style.Translucent_NoTitle)
        // Any inflation failure, including running out of memory, skips the dialog without showing
        // anything.
        try {
            dialog.setContentView(R.layout.newbie_image_selector_large_img_preview)
        } catch (e1: OutOfMemoryError) {
            e1.printStackTrace()
            return
        } catch (e2: Exception) {
            e2.printStackTrace()
            return
        }
        dialog.findViewById<View>(R.id.confirmBtn).setOnClickListener(NewbieDialogListener(dialog))
        dialog.show()
    }

    /**
     * Dismisses the hint dialog it was built with.
     */
    private class NewbieDialogListener(private val dialog: Dialog): View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private fun initViews(view: View) {
        previewLayout = view.findViewById(R.id.preview_layout)
        defaultStatusView = view.findViewById(R.id.default_status_view)
        // The status view, loading overlay, action icons and root all route clicks to onClick;
        // only some of their ids trigger an action there.
        defaultStatusView?.setOnClickListener(this)
        selectedStatusView = view.findViewById(R.id.selected_status_view)
        countText = view.findViewById(R.id.count_text)
        loadingView = view.findViewById(R.id.loading_view)
        loadingView?.setOnClickListener(this)
        loadingProgress = view.findViewById(R.id.loading_progress)
        view.findViewById<View>(R.id.add_icon_2).setOnClickListener(this)
        view.findViewById<View>(R.id.remove_icon_2).setOnClickListener(this)
        view.findViewById<View>(R.id.back_btn).setOnClickListener(this)

        // Without a selector the pager is never looked up and stays null, so onViewCreated sets
        // up no pager.
        if (selector == null) { return }
        viewPager = view.findViewById(R.id.preview_viewpager)
    }

    /**
     * Adds the current item to the selection. Only a layout selector in the tab_unsplash tab with
     * a URL path shows the loading overlay, which stays up until onImagePathChanged or hideLoading
     * hides it.
     */
    private fun onConfirmSelect() {
        selector?.let { s ->
            val position = viewPager!!.currentItem
            if (AppState.isSimpleSelectMode()) {
                s.addItem(currentImage, tabType)
            } else if (s is ImageSelectorWithLayout) {
                if (tabType == "tab_unsplash" && URLUtil.isValidUrl(currentImage?.path)) {
                    // A ViewStub has a parent only until it is inflated, so this inflates the
                    // progress at most once.
                    if (loadingProgress?.parent != null) {
                        loadingProgress?.inflate()
                    }
                    loadingView?.visibility = View.VISIBLE
                }
                s.addItem(currentImage, tabType)
            } else {
                s.addItem(currentImage, tabType)
            }
            updateSelectionStatus(position)
        }
    }

    /**
     * Only a layout selector supports removal by path; with any other selector, only the badge is
     * refreshed.
     */
    private fun onRemoveSelect() {
        if (currentImage == null) { return }
        val path = currentImage?.path ?: return
        if (selector is ImageSelectorWithLayout) {
            (selector as ImageSelectorWithLayout).removeByPath(path)
        }

        updateSelectionStatus(viewPager!!.currentItem)
    }

    /**
     * A count above zero shows the selected badge with that number; zero shows the default add
     * view.
     */
    private fun updateSelectionStatus(position: Int) {
        val imageCount = getSelectedCount(position)
        if (imageCount > 0) {
            defaultStatusView?.visibility = View.GONE
            selectedStatusView?.visibility = View.VISIBLE
            countText?.text = imageCount.toString()
        } else {
            defaultStatusView?.visibility = View.VISIBLE
            selectedStatusView?.visibility = View.GONE
        }
    }

    override fun onResume() {
        BugReporter.log("NewImageSelectorImagePreview/onResume")
        super.onResume()
    }

    override fun onDestroy() {
        BugReporter.log("NewImageSelectorImagePreview/onDestroy")
        // Example: 3 items at attach and 5 now give 2. Removals can make it negative, and
        // GridPlusReport receives it narrowed to a byte.
        val countDiff = getImageCount() - initialCount

        val selectedList = getSelectedImages()
        // All three close events carry the selected list's photo and video counts plus the count
        // change; the zero arguments are passed as they stand.
        GridPlusReport(39, selectedList, countDiff.toByte()).reportAsync()
        PickPhotoReport(PickPhotoReport.Act.CLOSE_BIG_IMAGE_PREVIEW,
                PickPhotoReport.countPhotos(selectedList),
                PickPhotoReport.countVideos(selectedList),
                0,
                0,
                0,
                0,
                0,
                countDiff).reportAsync()
        VideoPickphotoReport(VideoPickphotoReport.PickAct.CLOSE_BIG_IMAGE_PREVIEW,
                VideoPickphotoReport.countPhotos(selectedList),
                VideoPickphotoReport.countVideos(selectedList),
                0,
                0,
                0,
                0,
                0,
                countDiff).reportAsync()

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun resetAdapter() {
        BugReporter.log("NewImageSelectorImagePreview/onDestroyByUser")
        // Setting a null adapter makes the pager destroy its pages, which clears the view maps
        // through destroyItem.
        viewPager!!.adapter = null
        pagerAdapter = null
    }

    /**
     * Back detaches the adapter and asks the host to update its menu; the status view and add icon
     * add the item; the remove icon removes it. Clicks from the root, overlay, videos and images
     * match no id here and do nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.back_btn) {
            resetAdapter()
            closeSelector()
        } else if (v?.id == R.id.default_status_view || v?.id == R.id.add_icon_2) {
            onConfirmSelect()
        } else if (v?.id == R.id.remove_icon_2) {
            onRemoveSelect()
        }
    }

    /**
     * Builds one page per imageList entry; the fragment's view maps are filled and cleared as
     * pages are created and destroyed.
     */
    inner class PreviewPagerAdapter: PagerAdapter() {
        override fun getCount(): Int {
            return imageList?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(selector)
            // Each page inflates a fresh simple-preview layout and hides that layout's own back
            // button, since the fragment's back button is used instead.
            val view = inflater.inflate(R.layout.fragment_image_simple_preview, null)
            view.findViewById<View>(R.id.back_btn).visibility = View.GONE

            val itemData = getImageItem(position)
            bindPreview(view, itemData, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
            // Drops the position's video and thumbnail so later page changes no longer touch a
            // removed page.
            videoViews.remove(position)
            imageViews.remove(position)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        private fun bindPreview(view: View, item: MediaItemViewHolder.MediaItemData?, position: Int) {
            // A missing item or an empty preview path calls closeSelector and leaves the page
            // blank.
            if (item == null) { closeSelector(); return }

            // A non-empty title takes precedence over path as the media to show; dateText, key and
            // extra serve as the author name, link and id.
            val previewPath = if (item.title.isNullOrEmpty()) item.path else item.title
            val authorName = item.dateText
            val authorUrl = item.key
            val authorId = item.extra
            if (TextUtils.isEmpty(previewPath)) { closeSelector(); return }
            if (!TextUtils.isEmpty(authorName)) {
                val authorLink = view.findViewById<TextView>(R.id.unsplash_author_link)
                authorLink.text = authorName
                view.findViewById<View>(R.id.unsplash_author_link).visibility = View.VISIBLE
            }
            // The author container appears only when name, id and link are all present. With a
            // name alone, the name goes into the link view but the container stays hidden.
            if (!TextUtils.isEmpty(authorName) && !TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(authorUrl)) {
                view.findViewById<View>(R.id.unsplash_author_container).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.unsplash_author_name).text = authorName
                view.findViewById<TextView>(R.id.unsplash_author_link).text = "@$authorId"
                view.findViewById<View>(R.id.unsplash_author_link).setOnClickListener {
                    // Ignores taps that arrive after the fragment can no longer open an activity.
                    if (isFragmentUnusable()) return@setOnClickListener
                    SimpleWebViewActivity.openUrl(this@NewImageSelectorImagePreview.activity, authorUrl, authorUrl)
                }
            } else {
                view.findViewById<View>(R.id.unsplash_author_container).visibility = View.GONE
            }

            // Video pages stack a thumbnail over a TextureVideoView. The thumbnail loads from the
            // file and is hidden when the first video frame renders.
            if (ScreenUtils.isVideo(previewPath)) {
                val progressBar = view.findViewById<View>(R.id.preview_progress_bar)
                progressBar.visibility = View.VISIBLE
                val imageView = view.findViewById<ImageView>(R.id.preview_image)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageViews[position] = imageView

                val videoView: TextureVideoView = view.findViewById(R.id.preview_video)

                videoView.setScaleType(TextureVideoView.ScaleMode.FIT_CENTER)

                videoView.setVideoPath(previewPath)
                videoView.setOnClickListener(this@NewImageSelectorImagePreview)
                videoView.setMediaPlayerCallback(object : TextureVideoView.MediaPlayerCallback {
                    override fun onPrepared(mp: MediaPlayer) {
                    }

                    override fun onCompletion(mp: MediaPlayer) {
                    }

                    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
                    }

                    override fun onVideoSizeChanged(mp: MediaPlayer, what: Int, extra: Int) {
                    }

                    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                        when (what) {
                            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                // Fade out the thumbnail once the first video frame is rendered
                                ViewCompat.animate(imageView).cancel()
                                // A zero-length alpha animation is used so its listener hides the
                                // spinner at start and takes the thumbnail out of layout at the
                                // end.
                                ViewCompat.animate(imageView).setDuration(0L).setListener(object : ViewPropertyAnimatorListener {
                                    override fun onAnimationStart(animatedView: View) {
                                        progressBar?.visibility = View.GONE
                                    }

                                    override fun onAnimationEnd(animatedView: View) {
                                        animatedView.visibility = View.GONE
                                    }

                                    override fun onAnimationCancel(animatedView: View) {

                                    }
                                }).alpha(0.0f)
                            }
                        }

                        // Every info event returns false, including the render-start case.
                        return false

                    }

                    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                        return false

                    }
                })
                if (autoPlay) {
                    autoPlay = false
                    videoView.start()
                }
                videoViews[position] = videoView
                // Local files skip Glide's disk cache, and the placeholder colour shows until the
                // frame loads.
                Glide.with(this@NewImageSelectorImagePreview)
                        .load(File(previewPath))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(LocalFileImageLoadListener(imageView, position, progressBar))
                        .placeholder(R.color.pg_black)
                        .dontAnimate()
                        .into(imageView)
            } else {
                val imageView = view.findViewById<ImageView>(R.id.preview_image)
                val progressBar = view.findViewById<View>(R.id.preview_progress_bar)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.tag = previewPath
                imageView.setOnClickListener(this@NewImageSelectorImagePreview)
                progressBar.visibility = View.VISIBLE
                // Paths that are not valid URLs are loaded as local files; valid URLs are passed
                // to Glide as strings.
                if (!URLUtil.isValidUrl(previewPath)) {
                    Glide.with(this@NewImageSelectorImagePreview)
                            .load(File(previewPath))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(FileImageLoadListener(imageView, position, progressBar))
                            .placeholder(R.color.pg_black)
                            .dontAnimate()
                            .into(imageView)
                } else {
                    Glide.with(this@NewImageSelectorImagePreview)
                            .load(previewPath)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(UrlImageLoadListener(imageView, position, progressBar))
                            .placeholder(R.color.pg_black)
                            .dontAnimate()
                            .into(imageView)
                }
            }
        }
    }

    /**
     * On success, it tags the page root with its position and hides the spinner. Returning false
     * lets Glide set the drawable. On failure nothing is changed, so the spinner stays visible.
     */
    private class LocalFileImageLoadListener(private val imageView: ImageView, private val position: Int, private val progressBar: View) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            (imageView.parent as ViewGroup).tag = position
            progressBar.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * Same handling as the local-file listener, used for pages loaded from a URL.
     */
    private class UrlImageLoadListener(private val imageView: ImageView, private val position: Int, private val progressBar: View) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            (imageView.parent as ViewGroup).tag = position
            progressBar.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * Same handling again, used for non-video pages whose path is a local file.
     */
    private class FileImageLoadListener(private val imageView: ImageView, private val position: Int, private val progressBar: View) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            (imageView.parent as ViewGroup).tag = position
            progressBar.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * Returns null only when there is no list; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    private fun getImageItem(position: Int): MediaItemViewHolder.MediaItemData? = imageList?.get(position)

    /**
     * ImageSelector hosts answer from mediaItems by position; when that position is out of range,
     * the checks below run. Layout selectors use the unsplash items in that tab and local items
     * otherwise. Any out-of-range position or other selector type gives 0.
     */
    private fun getSelectedCount(position: Int): Int {
        val ss = selector
        if (ss is ImageSelector) {
            if (ss.mediaItems != null && position < ss.mediaItems!!.size) {
                return ss.mediaItems!![position].imageCount
            }
        }
        val s = selector
        return if (s is ImageSelectorWithLayout) {
            if (tabType == "tab_unsplash"
                    && s.getUnsplashItems() != null
                    && position < s.getUnsplashItems()!!.size) {
                s.getUnsplashItems()?.get(position)?.imageCount ?: 0
            } else if (s.getLocalItems() != null && position < s.getLocalItems()!!.size) {
                // In tab_video the position only gates the lookup. The count comes from the first
                // local item whose path equals currentImage's path, or 0 if none matches.
                if (tabType == "tab_video") {
                    s.getLocalItems()!!.forEach { item ->
                        if (item != null && item.path == currentImage?.path) {
                            // This return leaves getSelectedCount directly from inside the inline
                            // forEach.
                            return item.imageCount
                        }
                    }
                    0
                } else {
                    s.getLocalItems()?.get(position)?.imageCount ?: 0
                }
            } else {
                0
            }
        } else 0
    }

    /**
     * Closing is left to the host through updateMenu(false); a host that is not an
     * ImageSelectorBase gets no call.
     */
    private fun closeSelector() {
        val currentActivity = activity
        if (currentActivity is ImageSelectorBase) {
            currentActivity.updateMenu(false)
        }
    }

    private fun getImageCount(): Int {
        // Without a selector the count is 0 and getSelectedImages returns an empty list.
        return selector?.getItems()?.size ?: 0
    }

    private fun getSelectedImages(): List<ImageInfo> {
        return selector?.getItems() ?: ArrayList()
    }

    companion object {
        /** Tag (and back-stack name) of the preview over the picker. */
        const val TAG = "NewImageSelectorImagePreview"
    }
}
