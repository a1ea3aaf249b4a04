/*
 * Draws the repeat-reading start and end flags on one track container. Each update removes the
 * flags from the previous call, then, only in repeat mode, takes the view model's start and end
 * tracks and adds a small labelled square for each one that is among this container's areas.
 * initRepeatReadingTrackClick must run first, since container is lateinit.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.graphics.Color
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.renvatec.sdk.bookreader.data.RepeatFlagTag
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.viewmodel.getBookViewModel
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.data.isRepeat
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

internal class RepeatReadingTrackClickDelegate : IRepeatReadingTrackClick {

    private lateinit var container: TrackInfoContainer
    /**
     * Flags from the last update, kept so the next update removes exactly these views.
     */
    private val flagViews = mutableListOf<View>()

    override fun initRepeatReadingTrackClick(container: TrackInfoContainer) {
        this.container = container
    }

    /**
     * 复读模式下，在本页的开始句左上角插"起"、结束句右下角插"止"；其他模式清除旗帜
     */
    override fun updateTrackFlagState() {
        // Clearing comes first, so leaving repeat mode or a missing view model still removes old
        // flags.
        flagViews.forEach { container.removeView(it) }
        flagViews.clear()
        val viewModel = container.context.getBookViewModel() ?: return
        if (!viewModel.currentTrackMode.isRepeat()) return
        // Only tracks on this container's page get flags; a start track on another page leaves
        // only the end flag here.
        val pageTracks = container.getElementInfoList()
        val size = tabletDp2px(container.context, 18f)
        // The Boolean marks start (true) or end; a missing start or end track is skipped by
        // listOfNotNull.
        listOfNotNull(
            viewModel.getRepeatStartTrack()?.let { it to true },
            viewModel.getRepeatEndTrack()?.let { it to false }
        ).filter { (track, _) -> pageTracks.contains(track) }.forEach { (track, start) ->
            val rect = track.getShowRect()
            // A square centred on a corner: a start track at left 100, top 50 with size 36 gives
            // 82 to 118 by 32 to 68.
            val tag = RepeatFlagTag(
                if (start) RectF(rect.left - size / 2, rect.top - size / 2, rect.left + size / 2, rect.top + size / 2)
                else RectF(rect.right - size / 2, rect.bottom - size / 2, rect.right + size / 2, rect.bottom + size / 2),
                start
            )
            val flag = TextView(container.context).apply {
                text = if (tag.start) "起" else "止"
                gravity = Gravity.CENTER
                textSize = 10f
                setTextColor(Color.WHITE)
                setBackgroundColor(ResourcesUtil.getSkinColor(context, R.color.pdp_color_track_board))
            }
            container.addTagView(flag, tag.showRect)
            flagViews.add(flag)
        }
    }
}
