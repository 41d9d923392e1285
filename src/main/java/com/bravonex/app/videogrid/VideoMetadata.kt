package com.bravonex.app.videogrid

/**
 * What the picker shows of a video: its duration in milliseconds and its size as "WIDTHxHEIGHT".
 */
data class VideoMetadata(val duration: Int, val size: String)
