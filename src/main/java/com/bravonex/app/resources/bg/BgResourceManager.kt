package com.bravonex.app.resources.bg

/**
 * The background panel's name for BeijingResourceManager.
 */
typealias BgResourceManager = BeijingResourceManager
