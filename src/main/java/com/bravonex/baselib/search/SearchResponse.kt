package com.bravonex.baselib.search

/** One answer of the material search service. */
sealed class SearchResponse

/** Trending keywords and the labels the service knows as such (searched as they are). */
class KeywordsResponse(val data: KeywordsData) : SearchResponse()

class KeywordsData(val topLabels: List<String> = emptyList(), val keywords: List<String> = emptyList())

/** The materials found for a keyword. */
class ResultResponse(val data: List<SearchResultItem>) : SearchResponse()

/** A found material: its id in the store lists, its kind (1 sticker) and its thumbnail. */
class SearchResultItem(val id: Int = 0, val type: Int = 1, val name: String? = null, val thumbnail: String? = null)

/** Keywords completing what the user typed. */
class AutocompleteResponse(val data: AutocompleteData) : SearchResponse()

class AutocompleteData(val keywords: List<String>? = null)
