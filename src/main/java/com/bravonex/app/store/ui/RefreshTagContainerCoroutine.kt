/*
 * Waits 100 ms, then on the main thread selects the tab held in the ref, doing nothing if it is
 * null.
 */
package com.bravonex.app.store.ui

import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun refreshTagContainer(selectedTab: Ref.ObjectRef<TabLayout.Tab?>) {
    delay(100)
    withContext(Dispatchers.Main) {
        selectedTab.element?.select()
    }
}
