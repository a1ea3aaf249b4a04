/*
 * Keeps one score tag per track area in a track container, keyed by track id, and provides
 * addTagView, which sizes an overlay view to a rect and records that rect for the container to
 * place it. Tags sit on each area's top-right corner and show the recite or follow score for the
 * current mode. Hiding sets them GONE and clears a flag, so tags updated later stay hidden until
 * showScoreTag; initTag must run before other calls, as container is lateinit.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.helper.setSentenceScore
import com.renvatec.sdk.bookreader.viewmodel.getBookViewModel
import com.renvatec.sdk.bookreader.widget.reader.BaseElementView
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.data.isRecite
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R
import com.renvatec.sdk.widgets.FlatTextView

/**
 * 加到选区容器上的视图：位置和大小由 R.id.tag_element_rect（容器坐标）决定
 */
internal fun ViewGroup.addTagView(view: View, rect: RectF) {
    // The rect is kept as a view tag because LayoutParams carry only the size; width and height
    // are truncated to whole pixels.
    view.setTag(R.id.tag_element_rect, rect)
    addView(view, ViewGroup.LayoutParams(rect.width().toInt(), rect.height().toInt()))
}

internal class TrackFollowAndReciteTagDelegate : ITrackFollowAndReciteTag {

    private lateinit var container: TrackInfoContainer
    /**
     * Tag views by track_id; tags no longer attached to the container are dropped at the next
     * update.
     */
    private val tagViews = mutableMapOf<Int, FlatTextView>()
    /**
     * Checked on every update, so tags created while hidden stay GONE.
     */
    private var isShowTag = true

    override fun initTag(container: TrackInfoContainer) {
        this.container = container
    }

    override fun showScoreTag() {
        isShowTag = true
        updateScoreTag(null)
    }

    override fun hideScoreTag() {
        isShowTag = false
        tagViews.values.forEach { it.visibility = View.GONE }
    }

    /**
     * 为容器中的跟读/背诵选区显示评分（背诵模式用 reciteScore，否则 followScore）。
     * track 为 null 时按当前选区全部重建。
     */
    override fun updateScoreTag(track: TrackInfo?) {
        // With no view model, the mode counts as not reciting and follow scores are used.
        val isRecite = container.context.getBookViewModel()?.currentTrackMode?.isRecite() == true
        // Tags the container dropped with its areas (mode change) are forgotten.
        tagViews.values.removeAll { it.parent != container }
        // Only children whose element is a TrackInfo count as areas, so tag views and other
        // children are skipped.
        val areaTracks = container.children.mapNotNull { (it as? BaseElementView<*>)?.elementInfo as? TrackInfo }.toList()
        // A full rebuild removes every tag view first, so each area then gets a fresh tag.
        if (track == null) {
            tagViews.values.forEach { container.removeView(it) }
            tagViews.clear()
        }
        // Given a track, only areas with its track_id update, and the score comes from the passed
        // track rather than the area's own.
        areaTracks.filter { track == null || it.track_id == track.track_id }.forEach { area ->
            val source = track ?: area
            val score = if (isRecite) source.reciteScore else source.followScore
            // A tag is created and attached only the first time an area needs one; later updates
            // reuse it.
            val tag = tagViews.getOrPut(area.track_id) {
                FlatTextView(container.context).apply {
                    gravity = Gravity.CENTER
                    textSize = 10f
                    container.addTagView(this, tagRect(area))
                }
            }
            tag.setSentenceScore(score)
            // A null score hides the tag even while tags are shown.
            tag.visibility = if (score != null && isShowTag) View.VISIBLE else View.GONE
        }
    }

    override fun bringSelectLayerToFront() {
        tagViews.values.forEach { it.bringToFront() }
        // bringToFront changes the child order, and the layout request makes the new order take
        // effect.
        container.requestLayout()
    }

    /** 选区右上角 */
    private fun tagRect(track: TrackInfo): RectF {
        val rect = track.getShowRect()
        val width = tabletDp2px(container.context, 36f)
        val height = tabletDp2px(container.context, 18f)
        // The tag's right edge lines up with the area's, and it is centred on the area's top edge:
        // right 300, top 100, width 72, height 36 give 228 to 300 by 82 to 118.
        return RectF(rect.right - width, rect.top - height / 2, rect.right, rect.top + height / 2)
    }
}
