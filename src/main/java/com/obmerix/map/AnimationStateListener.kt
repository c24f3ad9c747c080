package com.obmerix.map

import android.animation.Animator

/**
 * Keeps the fragment's isAnimating flag in sync with the animation's running state.
 */
class AnimationStateListener(private val fragment: MapFragment) : Animator.AnimatorListener {
    /**
     * Repeats leave the flag unchanged, so it stays true until the animation ends or is cancelled.
     */
    override fun onAnimationRepeat(animation: Animator) = Unit
    override fun onAnimationStart(animation: Animator) {
        fragment.isAnimating = true
    }

    override fun onAnimationEnd(animation: Animator) {
        fragment.isAnimating = false
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the flag is cleared either way.
     */
    override fun onAnimationCancel(animation: Animator) {
        fragment.isAnimating = false
    }
}
