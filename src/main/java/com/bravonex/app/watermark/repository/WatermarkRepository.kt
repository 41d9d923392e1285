/*
 * Keeps the watermark catalogue and the user's watermark settings, and saves them as Gson JSON
 * strings. The built-in tables (original image marks, social marks, free social ids) are fixed
 * lists built on first use. Editable logo, name and social item lists are read from and written to
 * strings held through PrefDelegate, and reset to defaults when those strings can't be parsed.
 * Per-item attributes live in four in-memory maps that are loaded by loadRepositories when the
 * object starts. Each save writes the whole map back to its stored string. resetWatermarks ties
 * these together: it trims the saved selections, clears the user content and then reloads the
 * maps.
 */
package com.bravonex.app.watermark.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravonex.app.R
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.prefs.PrefDelegate
import com.bravonex.app.release.attrib.AlphaItemAttrib
import com.bravonex.app.release.attrib.TextItemAttrib
import com.bravonex.app.watermark.item.WaterMarkConstants
import com.bravonex.app.watermark.item.WaterMarkImageItem
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.app.watermark.item.WaterMarkMixedItem
import com.bravonex.app.watermark.item.WaterMarkNamedItem
import com.bravonex.app.watermark.item.WaterMarkResItem
import com.bravonex.app.watermark.model.WatermarkSaveItem
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.watermark.WatermarkInfo

object WatermarkRepository {
    /** Callers reach the repository as WatermarkRepository.instance. */
    val instance: WatermarkRepository get() = this

    /**
     * Built on first access, and only one branch is ever used. Because isBiznyFlavor returns true,
     * that is the three-entry list with scale 0.13. Every branch puts id 999 at index 0, so index
     * 1 is the first real mark, which createWatermarkInfo depends on. In the last branch the ids
     * are not in order, so index 1 there is id 3.
     */
    private val originalItems: ArrayList<WaterMarkResItem> by lazy {
        if(isBiznyFlavor()){
            arrayListOf(
                WaterMarkResItem(999, R.drawable.img_pg_watermark_none, R.drawable.img_pg_watermark_none, 0.13f),
                WaterMarkResItem(1, R.drawable.img_bizny_watermark_1, R.drawable.img_bizny_watermark_1, 0.13f),
                WaterMarkResItem(2, R.drawable.img_bizny_watermark_2, R.drawable.img_bizny_watermark_2, 0.13f)

            )

        }else if (isVidoFlavor()){
            arrayListOf(
                WaterMarkResItem(999, R.drawable.img_pg_watermark_none, R.drawable.img_pg_watermark_none, 0.21f),
                WaterMarkResItem(1, R.drawable.img_vido_watermark_1, R.drawable.img_vido_watermark_1, 0.21f),
                WaterMarkResItem(2, R.drawable.img_vido_watermark_2, R.drawable.img_vido_watermark_2, 0.21f),
                WaterMarkResItem(3, R.drawable.img_vido_watermark_3, R.drawable.img_vido_watermark_3, 0.21f),
                WaterMarkResItem(4, R.drawable.img_vido_watermark_4, R.drawable.img_vido_watermark_4, 0.21f),
                WaterMarkResItem(5, R.drawable.img_vido_watermark_5, R.drawable.img_vido_watermark_5, 0.21f),
                WaterMarkResItem(6, R.drawable.img_vido_watermark_6, R.drawable.img_vido_watermark_6, 0.21f)
            )

        }else{
            arrayListOf(
                WaterMarkResItem(999, R.drawable.img_pg_watermark_none, R.drawable.img_pg_watermark_none, 0.26f),
                WaterMarkResItem(3, R.drawable.img_pg_watermark_3, R.drawable.img_pg_watermark_3, 0.26f),
                WaterMarkResItem(6, R.drawable.img_pg_watermark_6, R.drawable.img_pg_watermark_6, 0.26f),
                WaterMarkResItem(1, R.drawable.img_pg_watermark_1, R.drawable.img_pg_watermark_1, 0.26f),
                WaterMarkResItem(2, R.drawable.img_pg_watermark_2, R.drawable.img_pg_watermark_2, 0.26f),
                WaterMarkResItem(4, R.drawable.img_pg_watermark_4, R.drawable.img_pg_watermark_4, 0.26f),
                WaterMarkResItem(5, R.drawable.img_pg_watermark_5, R.drawable.img_pg_watermark_5, 0.26f),
                WaterMarkResItem(7, R.drawable.img_pg_watermark_7, R.drawable.img_pg_watermark_7, 0.26f)

            )
            
        }

    }

    /**
     * Social ids that a non-premium user keeps in resetWatermarks, checked through isSocialFree.
     * 4004 is listed twice, which makes no difference to contains.
     */
    private val socialFreeItemList: ArrayList<Int> by lazy {
        arrayListOf(
            4002, //ig
            4009, //tiktok
            4004, //phone
            4006, //youtube
            4012, //igtv
            4010, //line
            4011, //wechat
            4004,  //phone
            4008 //mail
        )
    }

    /**
     * The fixed social table with ids 4000 to 4013 and scale 0.3. copySocialItems shares these
     * same objects, and loadSocialItems takes the current drawable id from here.
     */
    private val socialItems: ArrayList<WaterMarkMixedItem> by lazy {
        arrayListOf(
            WaterMarkMixedItem(4002, "", R.drawable.wm_instagram_03, "", 0.3f),
            WaterMarkMixedItem(4009, "", R.drawable.wm_tiktok, "", 0.3f),
            WaterMarkMixedItem(4001, "", R.drawable.wm_instagram_02, "", 0.3f),
            WaterMarkMixedItem(4000, "", R.drawable.wm_instagram_01, "", 0.3f),
            WaterMarkMixedItem(4006, "", R.drawable.wm_youtube, "", 0.3f),
            WaterMarkMixedItem(4005, "", R.drawable.wm_facebook, "", 0.3f),
            WaterMarkMixedItem(4012, "", R.drawable.wm_igtv, "", 0.3f),
            WaterMarkMixedItem(4007, "", R.drawable.wm_twitter, "", 0.3f),
            WaterMarkMixedItem(4010, "", R.drawable.wm_line, "", 0.3f),
            WaterMarkMixedItem(4011, "", R.drawable.wm_wechat, "", 0.3f),
            WaterMarkMixedItem(4003, "", R.drawable.wm_whatsapp, "", 0.3f),
            WaterMarkMixedItem(4013, "", R.drawable.wm_linkedin, "", 0.3f),
            WaterMarkMixedItem(4004, "", R.drawable.wm_phone, "", 0.3f),
            WaterMarkMixedItem(4008, "", R.drawable.wm_mail, "", 0.3f)
        )
    }

    /**
     * The three item-list strings start as "" until something is saved. An empty string makes the
     * load methods fall into their catch branch, which writes the defaults.
     */
    private var logoJsonString: String by PrefDelegate(WatermarkRepository::class.java, String::class.java, "")
    private var nameJsonString: String by PrefDelegate(WatermarkRepository::class.java, String::class.java, "")
    private var socialNameJsonString: String by PrefDelegate(WatermarkRepository::class.java, String::class.java, "")


    /**
     * After loadRepositories these maps are never null, and every accessor below dereferences them
     * with !!. Any code that sets them to null must call loadRepositories again before the next
     * access, as resetWatermarks does.
     */
    private var originalAttribRepo: LayoutMapResponse? = null
    private var logoAttribRepo: ShapeMapResponse? = null
    private var nameAttribRepo: ThemeMapResponse? = null
    private var socialAttribRepo: ColorMapResponse? = null

    /**
     * Runs when the object is first touched, so the attribute maps are filled before any accessor
     * can be called.
     */
    init {
        loadRepositories()
    }

    private var unregisteredValue: Float = -100f

    /**
     * Handles the four maps the same way. A stored string that is empty makes Gson return null,
     * and text that can't be parsed throws. In both cases the map becomes an empty one rather than
     * staying null, so one bad string doesn't stop the others from loading.
     */
    private fun loadRepositories() {
        val logoTypeToken = object : TypeToken<ShapeMapResponse>(){}.type
        try {

            logoAttribRepo = Gson().fromJson(logoWaterMarkAttribString2, logoTypeToken)
        } catch (ignore: Exception) {

        }
        if (AsyncRunner.isNull(logoAttribRepo)) {

            logoAttribRepo = ShapeMapResponse(HashMap())
        }

        val nameTypeToken = object : TypeToken<ThemeMapResponse>(){}.type
        try {

            nameAttribRepo = Gson().fromJson(nameWaterMarkAttribString2, nameTypeToken)
        } catch (ignore: Exception) {

        }
        if (AsyncRunner.isNull(nameAttribRepo)) {

            nameAttribRepo = ThemeMapResponse(HashMap())
        }

        val socialTypeToken = object : TypeToken<ColorMapResponse>(){}.type
        try {

            socialAttribRepo = Gson().fromJson(socialWaterMarkAttribString2, socialTypeToken)
        } catch (ignore: Exception) {

        }
        if (AsyncRunner.isNull(socialAttribRepo)) {

            socialAttribRepo = ColorMapResponse(HashMap())
        }

        val originalTypeToken = object : TypeToken<LayoutMapResponse>(){}.type
        try {

            originalAttribRepo = Gson().fromJson(originalWaterMarkAttribString2, originalTypeToken)
        } catch (ignore: Exception) {

        }
        if (AsyncRunner.isNull(originalAttribRepo)) {

            originalAttribRepo = LayoutMapResponse(HashMap())
        }
    }

    /**
     * Builds the starting watermark from originalItems[1], skipping the id-999 entry at index 0.
     * With the current flavor this gives id 1, the bizny mark 1 drawable for both thumb and image,
     * and scale 0.13.
     */
    fun createWatermarkInfo(): WatermarkInfo {
        return WatermarkInfo(
            originalItems[1].id,
            originalItems[1].thumbResId,
            originalItems[1].redId,
            originalItems[1].scale
        )
    }

    /**
     * Runs in three stages, and the order matters. First it filters the saved selections, then it
     * clears the logo and name content and resets their attributes, and last it reloads the maps.
     * That reload re-reads the logo and name strings just written, while the social map comes back
     * empty.
     */
    fun resetWatermarks() {


        val savedItems = WatermarkRepository.loadSavedItems()
        val isPremiumUser = IabUtils.isPremiumUser()
        val resetItems = arrayListOf<WatermarkSaveItem>()
        if (savedItems != null) {
            for (watermarkSaveItem in savedItems) {
                // Premium users keep every saved item. Because && binds tighter than ||, an item
                // is dropped in three cases: a Left item whose id isn't social-free, a Center item
                // that is neither currentId nor altId, or a Top item unless the flavor is bizny
                // and the id is 5000. For example, Left 4009 is kept, Left 4005 is dropped, Top
                // 5000 is kept and Top 5001 is dropped.
                if (!isPremiumUser) {
                    if ((watermarkSaveItem.type == WaterMarkKind.Left && !WatermarkRepository.isSocialFree(
                            watermarkSaveItem.watermarkId
                        )) ||
                        (watermarkSaveItem.type == WaterMarkKind.Center) &&
                        (watermarkSaveItem.watermarkId != WaterMarkConstants.currentId && watermarkSaveItem.watermarkId != WaterMarkConstants.altId) ||
                        (watermarkSaveItem.type == WaterMarkKind.Top) &&
                        (!isBiznyFlavor() || watermarkSaveItem.watermarkId != 5000)
                    ) {
                        continue
                    }
                }
                resetItems.add(watermarkSaveItem)
            }
        }
        WatermarkRepository.saveSavedItems(resetItems)



        // Passing false with an empty index list loads every stored logo slot unchanged, so each
        // one can be cleared.
        val logoWatermarks = loadLogoItems(false, arrayListOf())
        if (logoWatermarks != null) {
            for (waterMarkImageItem in logoWatermarks) {
                // Under the bizny flavor the first logo slot, id 5000, keeps its image and
                // attributes. This matches the Top 5000 item kept above.
                if (isBiznyFlavor() && waterMarkImageItem.id == 5000) {
                    continue
                }
                waterMarkImageItem.imagePath = ""
                waterMarkImageItem.thumbImagePath = ""
                saveLogoAttrib(waterMarkImageItem.id, AlphaItemAttrib())
            }
        }
        WatermarkRepository.saveLogoItems(logoWatermarks)


        val socialWatermarks = loadNameItems()
        if (socialWatermarks != null) {
            for (waterMarkNamedItem in socialWatermarks) {
                // The currentId and altId name slots keep their name and attributes. Every other
                // slot is blanked.
                if (!waterMarkNamedItem.isCurrent() && !waterMarkNamedItem.isAlt()) {
                    waterMarkNamedItem.name = ""
                    waterMarkNamedItem.thumbImagePath = ""
                    saveNameAttrib(waterMarkNamedItem.id, TextItemAttrib())
                }
            }
        }
        WatermarkRepository.saveNameItems(socialWatermarks)


        // Clears the stored social attributes and the social item list. The next loadSocialItems
        // therefore writes the built-in table again, and loadRepositories rebuilds an empty social
        // map.
        socialWaterMarkAttribString2 = ""
        socialNameJsonString = ""
        logoAttribRepo = null
        nameAttribRepo = null
        socialAttribRepo = null
        // Only three maps are set to null, but loadRepositories reloads all four. The original map
        // is parsed again from its unchanged string.
        loadRepositories()

    }

    /**
     * Writes a fresh default into the map and then saves the whole map through saveNameAttrib. The
     * two reset methods below work the same way for logo and social attributes.
     */
    fun resetNameAttrib(id: Int) {
        nameAttribRepo!!.data[id] = TextItemAttrib()
        saveNameAttrib(id, nameAttribRepo!!.data[id]!! as TextItemAttrib)

    }

    fun resetLogoAttrib(id: Int) {
        logoAttribRepo!!.data[id] = AlphaItemAttrib()
        saveLogoAttrib(id, logoAttribRepo!!.data[id]!! as AlphaItemAttrib)


    }
    fun resetSocialAttrib(id: Int) {
        socialAttribRepo!!.data[id] = TextItemAttrib()
        saveSocialAttrib(id, socialAttribRepo!!.data[id]!! as TextItemAttrib)

    }

    /**
     * The map is updated before serializing. If toJson throws, the change stays in memory but
     * isn't saved. The other save*Attrib methods behave the same way.
     */
    fun saveSocialAttrib(id: Int, item: TextItemAttrib) {
        socialAttribRepo!!.data[id] = item
        try {
            val data = Gson().toJson(socialAttribRepo!!)
            socialWaterMarkAttribString2 = data
        } catch (ignore: Exception) {
        }
    }

    /**
     * Returns null when the id has no entry or the entry is another type. Otherwise it returns a
     * copy made by a JSON round trip, so a caller can edit the result without changing the cached
     * map until it calls the save method.
     */
    fun getSocialAttrib(itemId: Int): TextItemAttrib? {
        if (socialAttribRepo!!.data[itemId] is TextItemAttrib) {
            val item = socialAttribRepo!!.data[itemId] as TextItemAttrib
            val gson = Gson()

            return gson.fromJson(gson.toJson(item), TextItemAttrib::class.java) as TextItemAttrib
        }

        return null

    }



    fun saveNameAttrib(id: Int, item: TextItemAttrib) {
        nameAttribRepo!!.data[id] = item
        try {
            val data = Gson().toJson(nameAttribRepo!!)
            nameWaterMarkAttribString2 = data
        } catch (ignore: Exception) {
        }
    }

    /**
     * Works like getSocialAttrib, but reads the name map.
     */
    fun getNameAttrib(itemId: Int): TextItemAttrib? {
        if (nameAttribRepo!!.data[itemId] is TextItemAttrib) {
            val item = nameAttribRepo!!.data[itemId] as TextItemAttrib
            val gson = Gson()

            return gson.fromJson(gson.toJson(item), TextItemAttrib::class.java) as TextItemAttrib
        }

        return null

    }

    fun saveLogoAttrib(id: Int, item: AlphaItemAttrib) {
        logoAttribRepo!!.data[id] = item
        try {
            val data = Gson().toJson(logoAttribRepo!!)
            logoWaterMarkAttribString2 = data
        } catch (ignore: Exception) {
        }
    }

    /**
     * Returns a JSON round-trip copy of the logo entry, or null if the id has no entry or the
     * entry isn't an AlphaItemAttrib.
     */
    fun getLogoAttrib(itemId: Int): AlphaItemAttrib? {
        if (logoAttribRepo!!.data[itemId] is AlphaItemAttrib) {
            val item = logoAttribRepo!!.data[itemId] as AlphaItemAttrib
            val gson = Gson()

            return gson.fromJson(gson.toJson(item), AlphaItemAttrib::class.java) as AlphaItemAttrib
        }

        return null

    }

     /**
      * Nothing in this object resets this map. Only this method writes it, and loadRepositories
      * reloads it.
      */
     fun saveOriginalAttrib(id: Int, item: AlphaItemAttrib) {
        originalAttribRepo!!.data[id] = item
        try {
            val data = Gson().toJson(originalAttribRepo!!)
            originalWaterMarkAttribString2 = data
        } catch (ignore: Exception) {
        }
    }

    /**
     * Returns a copy of the attributes for an original mark, such as id 999 or 1 to 7, or null if
     * none is stored.
     */
    fun getOriginalAttrib(itemId: Int): AlphaItemAttrib? {
        if (originalAttribRepo!!.data[itemId] is AlphaItemAttrib) {
            val item = originalAttribRepo!!.data[itemId] as AlphaItemAttrib
            val gson = Gson()

            return gson.fromJson(gson.toJson(item), AlphaItemAttrib::class.java) as AlphaItemAttrib
        }

        return null

    }

    /**
     * Ten empty logo slots with ids 5000 to 5009. loadLogoItems gives out the same ids by
     * position.
     */
    private fun createDefaultLogoItems(): ArrayList<WaterMarkImageItem> {
        val items = arrayListOf<WaterMarkImageItem>()
        for (nIndex in 0..9) {
            items.add(WaterMarkImageItem(nIndex + 5000))
        }
        return items
    }

    /**
     * Ten name slots, all with scale 0.03889. Index 0 is given currentId and index 1 altId, and
     * indexes 2 to 9 are given defaultId plus the index. For example, index 4 gets defaultId + 4.
     * The id passed to the constructor is always overwritten.
     */
    private fun createDefaultNameItems(): ArrayList<WaterMarkNamedItem> {
        val items = arrayListOf<WaterMarkNamedItem>()
        for (nIndex in 0..9) {
            val item = WaterMarkNamedItem(nIndex)
            if (nIndex == 0) {
                item.id = WaterMarkConstants.currentId
                item.scale = 0.03889f

            } else if (nIndex == 1) {
                item.id = WaterMarkConstants.altId
                item.scale = 0.03889f
            } else {
                item.id = WaterMarkConstants.defaultId + nIndex
                item.scale = 0.03889f
            }
            items.add(item)
        }
        return items
    }



    /**
     * Gives a new list holding the same item objects as the table. Adding to or removing from the
     * list doesn't touch the table, but editing an item does.
     */
    fun copySocialItems(): ArrayList<WaterMarkMixedItem> {
        val items = arrayListOf<WaterMarkMixedItem>()
        for (item in socialItems) {
            items.add(item)
        }
        return items
    }

    fun getSocialItemById(itemId: Int): WaterMarkMixedItem? {
        // The table is not in id order, so the item is looked up by its id; an unknown id gives null.
        return socialItems.firstOrNull { it.id == itemId }
    }

    /**
     * A new list holding the same WaterMarkResItem objects, so editing an item changes the table
     * shared by all callers.
     */
    fun copyOriginalItems(): ArrayList<WaterMarkResItem> {
        val items = arrayListOf<WaterMarkResItem>()
        for (item in originalItems) {
            items.add(item)
        }
        return items
    }

    /**
     * When isOnlyBackgroundApplyWatermark is true, only the slot positions listed in
     * notEmptyListIndex keep their stored content. An empty index list skips parsing and returns
     * blank defaults.
     */
    fun loadLogoItems(
        isOnlyBackgroundApplyWatermark: Boolean,
        notEmptyListIndex: ArrayList<Int>
    ): ArrayList<WaterMarkImageItem> {
        if (isOnlyBackgroundApplyWatermark && notEmptyListIndex.size == 0) {
            return createDefaultLogoItems()
        }
        val listType = object : TypeToken<ArrayList<WaterMarkImageItem>>(){}.type
        try {
            val loadItems = Gson().fromJson<ArrayList<WaterMarkImageItem>>(logoJsonString, listType)
            val items = arrayListOf<WaterMarkImageItem>()
            for ((nIndex, item) in loadItems.withIndex()) {
                // Ids are reassigned from each slot's position, so whatever id was stored is
                // ignored. For example, the third stored slot always gets id 5002.
                val id = 5000 + nIndex
                item.id = id
                // For example, with notEmptyListIndex [0, 2] only slots 0 and 2 keep their
                // content, and slots 1, 3 and onward become blank items with their position ids.
                if (isOnlyBackgroundApplyWatermark && !notEmptyListIndex.contains(nIndex)) {
                    items.add(WaterMarkImageItem(id))
                } else {
                    items.add(item)
                }
            }
            return items
        } catch (ignore: Exception) {

            // An empty string makes Gson return null, and iterating over that throws, so the first
            // load also ends here. The defaults are written back so later loads find valid JSON.
            val defaults = createDefaultLogoItems()
            val data = Gson().toJson(defaults)
            logoJsonString = data as String

            return defaults
        }
    }

    fun saveLogoItems(items: ArrayList<WaterMarkImageItem>) {
        try {
            val data = Gson().toJson(items)
            logoJsonString = data as String
        } catch (ignore: Exception) {
        }
    }

    /**
     * The background-only path returns fresh defaults and doesn't write them back. In every other
     * path the list is parsed from the stored string, and the defaults are written only when
     * parsing fails.
     */
    fun loadNameItems(isOnlyBackgroundApplyWatermark: Boolean = false): ArrayList<WaterMarkNamedItem> {
        if (isOnlyBackgroundApplyWatermark) {
            return createDefaultNameItems()
        }
        val listType = object : TypeToken<ArrayList<WaterMarkNamedItem>>() {}.type
        try {
            val loadItems = Gson().fromJson<ArrayList<WaterMarkNamedItem>>(nameJsonString, listType)
            for (item in loadItems) {
            }
            return loadItems


        } catch (ignore: Exception) {

            val defaults = createDefaultNameItems()
            val data = Gson().toJson(defaults)
            nameJsonString = data as String

            return defaults
        }
    }

    fun saveNameItems(items: ArrayList<WaterMarkNamedItem>) {
        try {
            val data = Gson().toJson(items)
            nameJsonString = data as String
        } catch (ignore: Exception) {
        }
    }

    fun loadSocialItems(isOnlyBackgroundApplyWatermark: Boolean = false): ArrayList<WaterMarkMixedItem> {
        if (isOnlyBackgroundApplyWatermark) {
            return copySocialItems()
        }
        val listType = object : TypeToken<ArrayList<WaterMarkMixedItem>>(){}.type
        try {
            val loadItems = Gson().fromJson<ArrayList<WaterMarkMixedItem>>(
                socialNameJsonString,
                listType
            )
            // Each loaded item takes its drawable id from the built-in entry with the same id, so
            // the resource id always comes from the current table. Loaded items whose id isn't in
            // the table keep the stored value.
            for (loadItem in loadItems) {
                for (item in socialItems) {
                    if (item.id == loadItem.id) {
                        loadItem.redId = item.redId
                    }
                }
            }
            return loadItems
        } catch (ignore: Exception) {

            val defaults = copySocialItems()
            val data = Gson().toJson(defaults)
            socialNameJsonString = data as String

            return defaults
        }
    }

    fun saveSocialItems(items: ArrayList<WaterMarkMixedItem>) {
        try {
            val data = Gson().toJson(items)
            socialNameJsonString = data as String
        } catch (ignore: Exception) {
        }
    }

    /**
     * Wraps the list in WaterMarkListResponse before serializing. loadSavedItems reads it back
     * through the same wrapper type.
     */
    fun saveSavedItems(loadItems: ArrayList<WatermarkSaveItem>) {
        try {
            val items = WaterMarkListResponse(loadItems)
            val json = Gson().toJson(items)
            waterMarkSavedItemsString2 = json
        } catch (ignore: Exception) {
        }
    }

    /**
     * Each item's attribString is parsed into a class chosen by its id. Any outer failure returns
     * an empty list, which covers an empty or broken stored string, because a null result from
     * Gson throws when its data is read. If the wrapper parses but holds no data, null is
     * returned.
     */
    fun loadSavedItems(): ArrayList<WatermarkSaveItem>? {
        val listType = object : TypeToken<WaterMarkListResponse>(){}.type
        try {
            val list =
                Gson().fromJson<WaterMarkListResponse>(
                    waterMarkSavedItemsString2,
                    listType
                )
            list.data?.let {
                for (item in it) {
                    try {
                        // The ranges are checked in this order and the first match wins. Ids 4000
                        // to 4999 (social) are parsed as text attributes, 5000 to 5999 (logo) as
                        // alpha, defaultId to defaultId + 999 as text, and anything else, such as
                        // original id 999, as alpha. A parse failure only leaves that item's
                        // attrib unset, and the loop continues.
                        when {
                            item.watermarkId >= 4000 && item.watermarkId <= 4999 ->
                            {
                                val attrib = Gson().fromJson(item.attribString, TextItemAttrib::class.java)
                                item.attrib = attrib
                            }
                            item.watermarkId >= 5000 && item.watermarkId <= 5999 ->
                            {
                                val attrib = Gson().fromJson(item.attribString, AlphaItemAttrib::class.java)
                                item.attrib = attrib
                            }
                            item.watermarkId >= WaterMarkConstants.defaultId && item.watermarkId <= WaterMarkConstants.defaultId + 999 ->
                            {
                                val attrib = Gson().fromJson(item.attribString, TextItemAttrib::class.java)
                                item.attrib = attrib
                            }
                            else ->
                            {
                                val attrib = Gson().fromJson(item.attribString, AlphaItemAttrib::class.java)
                                item.attrib = attrib
                            }
                        }

                    } catch (ignore: Exception) {
                    }
                }
            }
            return list.data

        } catch (ignore: Exception) {

            return arrayListOf()
        }
    }


    /**
     * Membership test against the fixed free list. 4009 returns true and 4005 returns false.
     */
    fun isSocialFree(id: Int): Boolean {
        return socialFreeItemList.contains<Int>(id)
    }

    /**
     * Always returns true, so every flavor check in this object takes the bizny path.
     * isVidoFlavor, below, always returns false.
     */
    fun isBiznyFlavor(): Boolean {
        return true
    }

    fun isVidoFlavor(): Boolean {
        return false
    }

}
