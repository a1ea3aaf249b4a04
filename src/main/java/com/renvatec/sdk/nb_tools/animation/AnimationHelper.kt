/*
 * View animations for fading in and sliding in or out from the bottom.
 */
package com.renvatec.sdk.nb_tools.animation

import android.view.View

object AnimationHelper {

    /** 淡入 */
    fun alphaIn(view: View, duration: Long) {
        // Cancels any running animation so that the start values set next take effect.
        view.animate().cancel()
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }

    /** 从底部淡入上移显示 */
    fun showAlphaTranslateFromBottomAnimate(view: View, duration: Long) {
        view.animate().cancel()
        view.alpha = 0f
        // Starts one view height below. A view not laid out yet has height 0, so it only fades.
        view.translationY = view.height.toFloat()
        // The animator is shared per view, so a listener left by an earlier animation is cleared.
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setListener(null).start()
    }

    /** 淡出下移到底部隐藏，结束后回调 [onEnd] */
    fun hideAlphaTranslateToBottomAnimate(view: View, duration: Long, onEnd: () -> Unit) {
        view.animate().cancel()
        // withEndAction runs only if the animation ends without being cancelled, so a later call
        // can skip onEnd.
        view.animate().alpha(0f).translationY(view.height.toFloat()).setDuration(duration)
            .withEndAction(onEnd).start()
    }
}
