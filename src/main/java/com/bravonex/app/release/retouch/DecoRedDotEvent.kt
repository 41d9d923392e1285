package com.bravonex.app.release.retouch

/**
 * Posted when the decoration stickers changed, so the sticker tab shows its red dot.
 */
class DecoRedDotEvent
