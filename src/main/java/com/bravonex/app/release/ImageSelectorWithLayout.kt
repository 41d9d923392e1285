package com.bravonex.app.release

/**
 * The picker opened when ImageContainer enables picking with a layout; it picks the same way and
 * the editor then offers the layouts for the picked count.
 */
class ImageSelectorWithLayout : ImageSelector()
