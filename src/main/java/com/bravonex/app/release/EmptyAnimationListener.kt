/*
 * All three animation callbacks are empty, so attaching this listener adds no behaviour at start,
 * repeat or end.
 */
package com.bravonex.app.release

import android.view.animation.Animation

class EmptyAnimationListener : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
}
