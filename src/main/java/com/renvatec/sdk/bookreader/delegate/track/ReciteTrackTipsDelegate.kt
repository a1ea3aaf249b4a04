/*
 * Adds and removes the recitation overlays on a track container: a pill-shaped tip above a
 * sentence showing its opening and closing text, and a Lottie success animation centred on it,
 * played with a sound. At most one of each exists, since each show first removes the previous one.
 * Views are placed through addTagView with rects in container coordinates, and initReciteTips must
 * run first because container is lateinit.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.renvatec.sdk.bookreader.BookReaderUtil
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.isEnglish
import com.renvatec.sdk.bookreader.helper.getReciteLottie
import com.renvatec.sdk.bookreader.helper.getReciteSucSound
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.nb_tools.getActivity
import com.renvatec.sdk.nb_tools.tabletDp2px

internal class ReciteTrackTipsDelegate : IReciteTrackTips {

    private lateinit var container: TrackInfoContainer
    private var tipsView: TextView? = null
    private var lottieView: LottieAnimationView? = null

    /**
     * Looked up on each access rather than stored; the cast fails if the container's activity
     * isn't a BookReaderActivity.
     */
    private val activity get() = container.context.getActivity() as BookReaderActivity

    override fun initReciteTips(container: TrackInfoContainer) {
        this.container = container
    }

    /**
     * 在句子上方提示句首与句尾（英语为首尾单词或字母，其他为首尾字）
     */
    override fun showReciteTips(track: TrackInfo) {
        hideReciteTips()
        val (first, last) = BookReaderUtil.splitEvalSentence(
            isEnglish(activity.viewModel.initRepo.subject), false, track.track_text
        )
        // The old tip was already removed above, so an empty split leaves no tip at all.
        if (first.isEmpty()) return
        val rect = track.getShowRect()
        // The tip spans the track's full width and sits directly on top of it, from top minus
        // height down to top.
        val height = tabletDp2px(container.context, 24f)
        tipsView = TextView(container.context).apply {
            text = "$first……$last"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                // A radius of half the height makes both ends fully round.
                cornerRadius = height / 2
                // Alpha 0xCC is 204 of 255, so about 80% opaque black.
                setColor(0xCC000000.toInt())
            }
            // addTagView sizes the view to the rect, e.g. a track spanning 100 to 300 gives a 200
            // px wide tip.
            container.addTagView(this, RectF(rect.left, rect.top - height, rect.right, rect.top))
        }
    }

    override fun hideReciteTips() {
        tipsView?.let { container.removeView(it) }
        tipsView = null
    }

    /**
     * 背诵成功：在句子上播放成功动画与音效
     */
    override fun showReciteSuccessLottie(track: TrackInfo) {
        hideReciteSuccessLottie()
        // The engine type picks both the animation files and the success sound.
        val engineType = activity.viewModel.initRepo.engineType ?: ""
        val (json, images) = getReciteLottie(engineType)
        val rect = track.getShowRect()
        // An 80 dp square centred on the track: with centre (200, 150) and size 160 it spans 120
        // to 280 by 70 to 230.
        val size = tabletDp2px(container.context, 80f)
        lottieView = LottieAnimationView(container.context).apply {
            imageAssetsFolder = images
            // If the animation fails to load, the view is removed so nothing is left on the page.
            setFailureListener { hideReciteSuccessLottie() }
            setAnimation(json)
            container.addTagView(this, RectF(rect.centerX() - size / 2, rect.centerY() - size / 2, rect.centerX() + size / 2, rect.centerY() + size / 2))
            playAnimation()
        }
        // The sound plays whether or not the animation later loads.
        activity.playBookSound(getReciteSucSound(engineType))
    }

    override fun hideReciteSuccessLottie() {
        lottieView?.let {
            // The animation is stopped before its view leaves the container.
            it.cancelAnimation()
            container.removeView(it)
        }
        lottieView = null
    }
}
