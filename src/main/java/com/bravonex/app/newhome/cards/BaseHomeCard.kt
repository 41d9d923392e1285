/*
 * Gives home cards no-op defaults for the NewHomeStateSource visibility and activation callbacks,
 * a null unique tag, and a mutable cardPosition for subclasses.
 */
package com.bravonex.app.newhome.cards

import android.view.View

abstract class BaseHomeCard : NewHomeStateSource {

    var cardPosition: Int = 0

    override fun onVisible(newIsVisiable: Boolean, position: Int) {
    }

    override fun onInvisible() {
    }

    override fun setActive(newActiveView: View, position: Int) {
    }

    override fun deactivate(currentView: View, position: Int) {
    }

    override fun getUniqueTag(): String? {
        return null
    }
}
