/*
 * Runs a sticker search screen in which the text field drives one content fragment at a time,
 * picked by a small state machine of history, keyword suggestions, loading, results and messages.
 * Typing filters cached top labels and falls back to server autocomplete, and the done key hides
 * the keyboard and starts a search whose reply comes back through the SearchManager listener
 * callbacks. Every screen change goes through switchFragment, which records the fragment and state
 * that those callbacks check before acting on replies that arrive late. showStickerDetail opens a
 * detail dialog for a sticker from the observed list, and using that sticker returns a result to
 * the caller and closes the screen.
 */
package com.bravonex.app.store.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.resources.sticker.StickerCenter
import com.bravonex.app.resources.sticker.StickerDownloadManager
import com.bravonex.app.resources.sticker.StickerInfo
import com.bravonex.app.resources.sticker.StickerList
import com.bravonex.app.store.ui.adapter.StickerDetailAdapter
import com.bravonex.app.store.ui.search.SearchHistoryFragment
import com.bravonex.app.store.ui.search.SearchKeywordListFragment
import com.bravonex.app.store.ui.search.SearchMessageFragment
import com.bravonex.app.store.ui.search.SearchResultFragment
import com.bravonex.baselib.analytics.grid.GridLogger
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.search.AutocompleteResponse
import com.bravonex.baselib.search.KeywordsResponse
import com.bravonex.baselib.search.ResultResponse
import com.bravonex.baselib.search.SearchManager
import com.bravonex.baselib.search.SearchResponse
import com.bravonex.baselib.settings.AppPreferences

class SearchActivity : ParentActivity(), View.OnClickListener,
    SearchManager.SearchListener {
    /**
     * Read from the launch extra under sourceKey, 0 when absent, and passed on to the detail
     * dialog.
     */
    private var sourceType: Byte = 0
    private val TAG = "SearchActivity"
    private lateinit var editText: EditText
    private lateinit var cancelButton: TextView
    private lateinit var clearButton: TextView
    private lateinit var loadingLayout: RelativeLayout
    /**
     * Top labels from the keywords reply. While this is null, filterKeywords finds no local match
     * and performSearch sends plain searches.
     */
    private var suggestedKeywords: List<String>? = null
    /**
     * Starts from the list saved in preferences and is replaced by each keywords reply.
     */
    private var trendingList: ArrayList<String> = AppPreferences.getInstance().searchDefaultTrendingList
    private var stickers: StickerList? = null
    /**
     * Set by filterKeywords to the text it last filtered, so autocomplete replies for older text
     * can be recognised and dropped.
     */
    private var lastKeyword = ""
    private enum class SearchState {
        NON, HISTORY, AUTOCOMPLETE, RESULT, LOADING, NO_INTERNET, ERROR
    }

    /**
     * Changed only in switchFragment, together with currentFragment, so each state tells which
     * fragment type is showing. The callbacks depend on this when they cast currentFragment.
     */
    private var currentState = SearchState.NON
    private lateinit var currentFragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_layout)
        sourceType = intent.getByteExtra(sourceKey, 0)
        initViews()
        observeStickers()
        checkAdEligibility()
        // The listener is registered only after this first switch, so currentFragment is
        // initialised before any callback reads it.
        switchFragment(SearchHistoryFragment.newInstance(trendingList, true), SearchState.HISTORY)
        SearchManager.getInstance().registerListener(this)
    }

    override fun onResponse(searchResponse: SearchResponse, keyword: String) {
        when (searchResponse) {
            is KeywordsResponse -> {
                val data = searchResponse.data
                suggestedKeywords = data.topLabels
                // The in-memory list is replaced even by an empty reply. It is shown and saved to
                // preferences only when it is non-empty and the history screen is showing.
                trendingList = ArrayList(data.keywords)
                if (trendingList.isNotEmpty() && currentFragment is SearchHistoryFragment && !isFinishing) {
                    (currentFragment as SearchHistoryFragment).setHistory(trendingList)
                    AppPreferences.getInstance().searchDefaultTrendingList = trendingList
                }
            }
            is ResultResponse -> {
                // Replies that arrive after the user left the loading screen are dropped.
                if (currentState != SearchState.LOADING) {
                    return
                }
                val resultList = searchResponse.data
                // An empty result replaces the loading screen with the no-result message.
                if (resultList.isEmpty()) {
                    switchFragment(SearchMessageFragment.newInstance(resources.getString(R.string.search_material_noresult), keyword), SearchState.ERROR)
                    return
                }
                // The state is still LOADING here, so the text watcher returns without switching
                // to suggestions. Switching to RESULT before setText would let the watcher open
                // the keyword list instead.
                editText.setText(keyword)
                editText.setSelection(keyword.length)
                editText.clearFocus()
                switchFragment(SearchResultFragment.newInstance(resultList), SearchState.RESULT)
                // Only searches that return at least one item are saved to the recent list.
                saveRecentKeyword(keyword)
            }
            is AutocompleteResponse -> {
                val autocompleteKeywords = searchResponse.data.keywords
                    ?: return
                // A reply counts only if it matches the text last filtered and the suggestions
                // screen is still showing. For example, a reply for "ca" that arrives after the
                // user typed "cat" is ignored.
                if (lastKeyword != keyword || currentState != SearchState.AUTOCOMPLETE) {
                    return
                }
                // The AUTOCOMPLETE check above means this fragment is the keyword list.
                val currentAutocompleteFragment =
                    currentFragment as SearchKeywordListFragment
                currentAutocompleteFragment.setKeywords(ArrayList(autocompleteKeywords))
            }
        }
    }

    override fun onError(ex: Throwable, keyword: String, errorCode: Int) {
        // Errors with any other code are ignored, and the current screen, possibly the loading
        // one, stays as it is.
        if (errorCode != SearchManager.getErrorCode()) {
            return
        }
        val title = resources.getString(R.string.search_material_errortitle)
        val body = resources.getString(R.string.search_material_errorsub)
        // This is not gated on the current state, so the error message replaces whatever screen is
        // showing.
        switchFragment(SearchMessageFragment.newInstance(title, body), SearchState.ERROR)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_cancel_btn -> {
                finish()
                return
            }
            R.id.title_clear_keyword -> {
                editText.setText("")
                return
            }
        }
    }

    fun performSearch(keyword: String) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        if (!DialogUtils.isNetworkAvailable(this)) {
            val tips = resources.getString(R.string.intl_pg_error_no_internet)
            val tips2 = resources.getString(R.string.search_material_online)
            switchFragment(SearchMessageFragment.newInstance(tips, tips2), SearchState.NO_INTERNET)
            return
        }
        // If the loading screen is already showing, switchFragment skips it, but a new search
        // request is still sent.
        switchFragment(SearchMessageFragment.newInstance("", ""), SearchState.LOADING)
        // Known labels are searched as they are; other text is sent with the first trending entry
        // (if any) as its top label.
        // Before the labels arrive, text is searched as it is.
        val keywords = suggestedKeywords
        // If the labels are ["cat","dog"], typing "cat" sends a plain search, while "kitten" is
        // sent with trendingList's first entry, or null when that list is empty.
        if (keywords == null || keywords.contains(keyword)) {
            SearchManager.getInstance().search(keyword, this)
            return
        }
        SearchManager.getInstance()
            .searchWithTopLabel(keyword, this, trendingList.firstOrNull())
    }

    private fun observeStickers() {
        StickerCenter.getStickerLiveData()
            .observe(this, object : Observer<StickerList?> {
                override fun onChanged(value: StickerList?) {
                    stickers = value
                }
            })
    }

    private fun initViews() {
        editText = findViewById(R.id.edit_text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    // Empty text is checked before LOADING, so clearing the field during a search
                    // goes back to history and the later result reply is dropped.
                    s?.isEmpty() == true -> {
                        switchFragment(SearchHistoryFragment.newInstance(trendingList, false), SearchState.HISTORY)
                        clearButton.visibility = View.INVISIBLE
                    }
                    currentState == SearchState.LOADING -> return
                    currentState != SearchState.AUTOCOMPLETE -> {
                        // filterKeywords runs before the switch, so any autocomplete request it
                        // makes is sent while the previous state is still current.
                        switchFragment(
                            SearchKeywordListFragment.newInstance(filterKeywords(s.toString())),
                            SearchState.AUTOCOMPLETE
                        )
                        clearButton.visibility = View.VISIBLE
                    }
                    else -> {
                        // Already on the suggestions screen, so its list is updated in place
                        // instead of being replaced.
                        val fragment =
                            currentFragment as SearchKeywordListFragment
                        fragment.setKeywords(filterKeywords(s.toString()))
                        clearButton.visibility = View.VISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Only the done action starts a search. Other editor actions return false and are left to
        // the default handling.
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performSearch(editText.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
        cancelButton = findViewById(R.id.title_cancel_btn)
        cancelButton.setOnClickListener(this)
        clearButton = findViewById(R.id.title_clear_keyword)
        clearButton.setOnClickListener(this)
        loadingLayout = findViewById(R.id.loading_layout)
    }

    fun showStickerDetail(stickerId: Int) {
        val sticker = findStickerById(stickerId)
        // The network check comes before the missing-sticker check, so the network dialog appears
        // even when the id is not in the list.
        if (!DialogUtils.isNetworkAvailable(this)) {
            DialogUtils.showNetworkErrorDialog(this)
            return
        }
        if (sticker == null) {
            return
        }
        val adapter = StickerDetailAdapter(this)
        adapter.setItems(arrayOf(sticker))
        val dlgFragment = DetailPreviewDlgFragment.newInstance(
            sticker,
            sourceType,
            1,
            adapter,
            getAdView("ca-app-pub-0000000000000000/0000000000"),
            object :
                BaseDetailDialog.DownloadCallback<StickerInfo> {

                override fun onDownloadFinished(info: StickerInfo?, zipPath: String?) {
                    if (info != null && zipPath != null) {
                        // The sticker is recorded as downloaded, then its lockState is set to one
                        // of two values depending on whether it is free material.
                        StickerDownloadManager.markDownloaded(
                            info,
                            zipPath
                        )
                        if (BaseResourcesInfo.isFreeMaterial(info)) {
                            info.lockState = 4
                        } else {
                            info.lockState = 5
                        }
                    }
                }

                override fun onUseResource(info: StickerInfo?) {
                    if (info == null) {
                        return
                    }
                    // The package name is stored before onStickerSelected finishes the activity.
                    AppState.setPackageName(info.packageName)
                    onStickerSelected(info)
                }
            },
            "999",
            false
        )
        FragmentUtils.showDialog(
            supportFragmentManager,
            dlgFragment,
            DetailPreviewDlgFragment.TAG
        )
    }

    private fun switchFragment(targetFragment: Fragment, state: SearchState) {
        // Switching to the state already showing does nothing, so the same screen is not rebuilt.
        // For example, clearing an already empty history view keeps the existing fragment.
        if (isFinishing || state == currentState) {
            return
        }
        val transaction =
            supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, targetFragment)
        // The transaction is still applied after instance state is saved, but it is then not part
        // of the saved state. If commit throws, currentFragment and currentState keep their old values.
        try {
            transaction.commitAllowingStateLoss()
            currentFragment = targetFragment
            currentState = state
        } catch (e: IllegalStateException) {
        }
    }

    private fun findStickerById(id: Int): StickerInfo? {
        // This also returns null until the sticker LiveData has delivered a list.
        if (stickers == null || stickers!!.isEmpty()) {
            return null
        }
        for (sticker in stickers!!) {
            // Sticker ids are strings, so the numeric id is compared in its decimal text form.
            if (sticker.id == id.toString()) {
                return sticker
            }
        }
        return null
    }

    private fun filterKeywords(keyword: String): ArrayList<String> {
        val keywords = ArrayList<String>()
        // This is recorded before any request so that onResponse can match autocomplete replies to
        // it.
        lastKeyword = keyword
        if (suggestedKeywords != null) {
            for (key in suggestedKeywords!!) {
                // This is a case-sensitive substring test. Every kept label therefore contains the
                // keyword, so the comparator never sees an indexOf of -1.
                if (key.contains(keyword)) {
                    keywords.add(key)
                }
            }
        }
        // For example, if the labels are ["cat","black cat"] and the text is "dog", nothing
        // matches, so an empty list is shown and the server is asked for suggestions. For "cat",
        // both labels match and are sorted locally.
        if (keywords.isEmpty()) {
            SearchManager.getInstance().requestAutocomplete(keyword, this)
        } else {
            sortByRelevance(keywords, keyword)
        }
        return keywords
    }

    private fun sortByRelevance(keywords: ArrayList<String>, keyword: String): ArrayList<String> {
        return keywords.apply {
            if (!isEmpty()) {
                sortWith(KeywordRelevanceComparator (keyword))
            }
        }
    }

    // Earlier match position first, then shorter text first.
    private class KeywordRelevanceComparator constructor(keyword: String) :
        Comparator<String?> {
        private val mKeyword = keyword

        override fun compare(s1: String?, s2: String?): Int {
            return compareByRelevance(s1, s2)
        }

        /**
         * Null or empty strings compare as equal. Strings with the same match position and the
         * same length also return 0.
         */
        private fun compareByRelevance(s1: String?, s2: String?): Int {
            if (s1.isNullOrEmpty() || s2.isNullOrEmpty()) {
                return 0
            }
            var result = 0
            when {
                // With the keyword "cat", "cat" (index 0) sorts before "black cat" (index 6).
                // "cats" and "cat" both match at 0, so the shorter "cat" goes first.
                s1.indexOf(mKeyword) > s2.indexOf(mKeyword) -> result = 1
                s1.indexOf(mKeyword) < s2.indexOf(mKeyword) -> result = -1
                s1.indexOf(mKeyword) == s2.indexOf(mKeyword) -> {
                    when {
                        s1.length > s2.length -> result = 1
                        s1.length < s2.length -> result = -1
                    }
                }
            }
            return result
        }

    }

    fun onStickerSelected(info: StickerInfo) {
        GridLogger.logResourceSelected(info)
        // The result code comes from the companion object, and the Intent carries no data.
        setResult(resultCode, Intent())
        finish()
    }

    // Newest keyword first, at most 10 kept.
    private fun saveRecentKeyword(keyword: String) {
        val historyList =
            ArrayList(AppPreferences.getInstance().searchHistoryList)
        // Removing the keyword first moves a repeat to the front instead of storing it twice. For
        // example, searching "b" with [a,b,c] gives [b,a,c], and an eleventh distinct keyword
        // pushes the oldest entry out.
        historyList.remove(keyword)
        historyList.add(0, keyword)
        if (historyList.size > 10) {
            historyList.subList(10, historyList.size).clear()
        }
        AppPreferences.getInstance().searchHistoryList = historyList
    }

    override fun onDestroy() {
        SearchManager.getInstance().unregisterListener(this)
        super.onDestroy()
    }

    /**
     * From history or the initial state, back leaves the screen. From any other screen it clears
     * the text, and the text watcher then switches to history when the field had text.
     */
    override fun onBackPressed() {
        when (currentState) {
            SearchState.NON -> super.onBackPressed()
            SearchState.HISTORY -> super.onBackPressed()
            else -> editText.setText("")
        }
    }

    companion object {
        /**
         * This is the extra key that start writes and onCreate reads.
         */
        var sourceKey = "source"
        var resultCode = 101

        @JvmStatic
        fun start(activity: Activity, sourceType: Byte) {
            val launchIntent = Intent()
            launchIntent.setClass(activity, SearchActivity::class.java)
            launchIntent.putExtra(sourceKey, sourceType)
            // The source type goes into the extra read by onCreate. The caller receives resultCode
            // when a sticker is used.
            activity.startActivityForResult(launchIntent, 1235)
        }
    }
}
