package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.reader.databinding.PdpTrackViewBinding
import com.renvatec.sdk.sdk_rj.R

/**
 * A follow-reading area: a framed track that starts the follow evaluation when tapped and shows the
 * play animation while its own audio plays.
 */
class TrackFollowElementView(context: Context) : BaseElementView<TrackInfo>(context) {
    private val binding = PdpTrackViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        clipChildren = false
        setOnClickListener { onElementClick() }
    }

    override fun initElementInfo(elementInfo: TrackInfo, isAdd: Boolean) {
        binding.viewTrack.borderColor = ResourcesUtil.getSkinColor(context, R.color.pdp_color_track_board)
        binding.ivTrackPlayAnim.setImageDrawable(
            ResourcesUtil.getSkinDrawable(context, R.drawable.pdp_repeat_play_icon_frame_anim)
        )
        ResourcesUtil.setSkinBackground(binding.ivTrackPlayAnim, R.drawable.pdp_track_play_icon_bg)
        binding.ivTrackPlayAnim.isVisible = false
    }

    /**
     * A dim veil over the area (while a score panel covers the page).
     */
    fun showTrackShadow(show: Boolean) {
        setBackgroundColor(if (show) SHADOW_COLOR else Color.TRANSPARENT)
    }

    /**
     * Runs the play animation if the track playing is this area's, else stops it.
     */
    fun playTrackAnimation() {
        val info = elementInfo
        if (info == null || viewModel.currentPlayTrack?.track_id != info.track_id) {
            cancelAnimation()
            return
        }
        binding.ivTrackPlayAnim.isVisible = true
        (binding.ivTrackPlayAnim.drawable as? AnimationDrawable)?.takeIf { !it.isRunning }?.start()
    }

    fun cancelAnimation() {
        (binding.ivTrackPlayAnim.drawable as? AnimationDrawable)?.stop()
        binding.ivTrackPlayAnim.isVisible = false
    }

    override fun onElementClick() {
        val info = elementInfo ?: return
        viewModel.enterFollowEvaluation(info)
    }

    private companion object {
        const val SHADOW_COLOR = 0x66000000
    }
}
