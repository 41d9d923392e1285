package com.bravonex.baselib.sns.data.response

/**
 * A response value tagged with where it came from (the caller's source codes, e.g. network,
 * local copy or cache). The value is null when that source had nothing.
 */
data class ResponseWithDataSource<T>(val value: T?, val source: Int)
