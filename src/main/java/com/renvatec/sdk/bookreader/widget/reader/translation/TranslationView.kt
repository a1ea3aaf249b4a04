/*
 * Shows the translation of the playing sentence in a GradientTextView whose progress follows the
 * audio player, plus an operator bar with show, play/pause and quit controls for long split
 * sentences. While attached, the view listens to the activity's player and collects
 * currentPlayTrackFlow. Each track goes through showTrack, which sets visibility, stores the
 * track, sets the text and calls startAnimator. startAnimator and getPosition turn player
 * position, duration and speed into progress measured from the first split sentence, and delay the
 * start while playback has not reached it. The size getters measure parts on demand so a parent
 * can reserve space.
 */
package com.renvatec.sdk.bookreader.widget.reader.translation

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.isEnglish
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.preference.BookPreference
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.data.isNormal
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.NBViewKt
import com.renvatec.sdk.nb_tools.isTablet
import com.renvatec.sdk.nb_tools.manualWrapMeasure
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.media.NBPlayer
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.renvatec.sdk.reader.databinding.MergeTranslationViewBinding
import com.renvatec.sdk.sdk_rj.R
import com.renvatec.sdk.widgets.GradientTextView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TranslationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), PlayerListener {
    private val binding = MergeTranslationViewBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Null when the context is not a BookReaderActivity; every player, view model and findViewById
     * access then does nothing.
     */
    private val activity: BookReaderActivity? = context as? BookReaderActivity
    /**
     * The pending animation start; startAnimator removes it before posting a new one, so at most
     * one is queued.
     */
    private var delayedTask: Runnable? = null
    /**
     * Set by injectTrackInfo; supplies the replay URL and split data, and once set stops
     * applyTranslationTextSize from using default sizes.
     */
    private var trackInfo: TrackInfo? = null
    var callback: (() -> Unit)? = null
    val gradientTextView: GradientTextView
        get() = binding.gradientTextView
    /**
     * Same view as gradientTextView; the measuring helpers use this name.
     */
    val translationTextView: GradientTextView
        get() = binding.gradientTextView

    /**
     * The text is still empty here, so the text view starts hidden; the first animator start runs
     * later through safePost and reads the playing state only then.
     */
    init {
        initSkin()
        initListener()
        applyTranslationTextSize()
        updateTranslationTextVisibility()
        with(NBViewKt) {
            this@TranslationView.safePost { startAnimator(activity?.player?.isPlaying == true) }
        }
    }

    fun restoreScale(scale: Float) {
        // Scale is written only while the bar is visible; a bar shown later keeps its previous
        // scale.
        if (binding.clOperator.isVisible) {
            // 使用目标基准点和当前值的差值
            // 比如当前系统设置为 1.3 倍，当前适配 1.0 倍，系统需要缩小到 1 - (1.3 - 1.0) = 0.7。
            val targetScale = 1f - (scale - 1f)
            binding.clOperator.apply {
                scaleX = targetScale
                scaleY = targetScale
            }
        }
    }

    private fun initSkin() {
        ResourcesUtil.setSkinImage(binding.imgShow, R.drawable.pdp_show_long_translation)
        ResourcesUtil.setSkinImage(binding.imgPlayState, R.drawable.pdp_selector_play_pause)
        ResourcesUtil.setSkinImage(binding.imgQuite, R.drawable.pdp_ic_translation_close)
    }

    fun injectTrackInfo(trackInfo: TrackInfo, isShowSplitting: Boolean) {
        this.trackInfo = trackInfo
        val isHandColseTrackView = BookPreference.getSettingSwitchStatus("setting_hand_close_trackview", false)
        NBLog.d("TAG-I","isHandColseTrackView: $isHandColseTrackView")

        // With an English subject, normal track mode and the hand-close preference on, the bar
        // always shows: with splitting it has show, quit and play controls, without it only the
        // tvQuite1/imgQuite1 quit pair. In every other case the whole bar follows isShowSplitting.
        if (activity?.viewModel?.initRepo?.subject.isEnglish() && activity?.viewModel?.currentTrackMode.isNormal() && isHandColseTrackView) {

            binding.clOperator.isVisible = true
            if (isShowSplitting){
                binding.tvShow.isVisible = true
                binding.imgShow.isVisible = true
                binding.tvQuite.isVisible =true
                binding.imgQuite.isVisible = true
                binding.tvPlayState.isVisible = true
                binding.imgPlayState.isVisible = true

                binding.tvQuite1.isVisible =false
                binding.imgQuite1.isVisible = false
            }else{
                binding.tvShow.isVisible = false
                binding.imgShow.isVisible = false
                binding.tvQuite.isVisible =false
                binding.imgQuite.isVisible = false
                binding.tvPlayState.isVisible = false
                binding.imgPlayState.isVisible = false

                binding.tvQuite1.isVisible =true
                binding.imgQuite1.isVisible = true
            }
        }else{
            binding.clOperator.isVisible = isShowSplitting
        }
        // The play label is synced here only when splitting is shown; later changes come through
        // onIsPlayingChanged.
        if (isShowSplitting)
            setPlayState(activity?.player?.isPlaying == true)
    }

    fun setTranslationText(text: String?) {
        // Size is applied before the text, then visibility is recomputed, hiding the view for null
        // or blank text.
        applyTranslationTextSize()
        gradientTextView.text = text
        updateTranslationTextVisibility()
    }

    private fun initListener() {
        with(NBViewKt) {
            binding.run {
                tvShow.withClick(imgShow) { callback?.invoke() }
                tvPlayState.withClick(imgPlayState) {
                    val player = activity?.player ?: return@withClick
                    // An idle or ended player has nothing to resume, so the track audio is loaded
                    // again from position 0; otherwise the button toggles pause and play.
                    if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
                        player.playAudio(trackInfo?.track_url, true, 0L)
                    } else {
                        if (player.isPlaying) {
                            player.pause()
                        } else {
                            player.play()
                        }
                    }
                }
                // Both quit pairs do the same thing: mark the track hidden and clear the view
                // model's current play track.
                tvQuite.withClick(imgQuite) {
                    activity?.viewModel?.hideTrack = true
                    activity?.viewModel?.currentPlayTrack = null
                }
                tvQuite1.withClick(imgQuite1) {
                    activity?.viewModel?.hideTrack = true
                    activity?.viewModel?.currentPlayTrack = null
                }
            }
        }
    }

    /**
     * Only onIsPlayingChanged and onPlayerSpeedChanged add behaviour; the other overrides just
     * call the interface defaults.
     */
    override fun onEvents(player: IMediaPlayer, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onPlayerStateChanged(playbackState: Int) {
        super.onPlayerStateChanged(playbackState)
    }

    override fun onProgressUpdate(position: Long) {
        super.onProgressUpdate(position)
    }

    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // Playing reschedules the animation from the current position; pausing drops any pending
        // start and stops the text animator.
        setPlayState(isPlaying)
        if (isPlaying) {
            startAnimator(true)
        } else {
            removeCallbacks(delayedTask)
            gradientTextView.stopAnimator()
        }
    }

    override fun onPlayerError(error: Exception) {
        super.onPlayerError(error)
    }

    /**
     * Durations in getPosition are scaled by speed, so the running animation is restarted to pick
     * up the new rate; while paused it only takes its place.
     */
    override fun onPlayerSpeedChanged(speed: Float) {
        super.onPlayerSpeedChanged(speed)
        gradientTextView.stopAnimator()
        startAnimator(activity?.player?.isPlaying == true)
    }

    private fun setPlayState(isPlaying: Boolean) {
        // The selected state picks the image from the pdp_selector_play_pause drawable set in
        // initSkin.
        binding.imgPlayState.isSelected = isPlaying
        binding.tvPlayState.text = if (isPlaying) "暂停" else "播放"
    }

    private fun startAnimator(isPlaying: Boolean) {
        val player = activity?.player
        if (activity?.viewModel?.bookDataProvider?.isShowTranslate() == true) {
            // 距离第一个分句开始还需等待的时长
            var waitToSentence = 0L
            var sentenceEvaluatingStart = 0L
            // Without a long-sentence split both values stay 0, so progress counts from the start
            // of the audio with no wait. Example: the split starts at 3000 ms and the player is at
            // 1200 ms, so waitToSentence is 1800.
            if (trackInfo?.hasLongSentenceSplit() == true) {
                val currentPosition = player?.currentPosition ?: 0L
                sentenceEvaluatingStart = trackInfo?.sentence_evaluating?.firstOrNull()?.audio_start?.toLong() ?: 0L
                // 当前的位置 小于 分句位置时才设置等待时间
                waitToSentence = if (currentPosition < sentenceEvaluatingStart) sentenceEvaluatingStart - currentPosition else 0L
            }

            if (isPlaying) {
                removeCallbacks(delayedTask)
                delayedTask = Runnable {
                    val (position, max) = getPosition(player, sentenceEvaluatingStart)
                    gradientTextView.startAnimator(position, max)
                }
                // The wait is media time, so it is divided by speed: 1800 ms at 2x gives a 900 ms
                // delay.
                val delay = (waitToSentence / (player?.playbackSpeed ?: 1f)).toLong()
                postDelayed(delayedTask, delay)
            } else {
                // Paused before the first split sentence, progress is left as showTrack set it.
                if (waitToSentence == 0L) {
                    val (position, max) = getPosition(player, sentenceEvaluatingStart)
                    gradientTextView.setInitProgress(position, max)
                }
            }
        }
    }

    /**
     * Returns progress and total from sentenceEvaluatingStart, both divided by speed. Example:
     * position 5000, start 2000, duration 11000, speed 1.5 gives (2000, 6000); a position before
     * the start becomes 0.
     */
    private fun getPosition(player: NBPlayer?, sentenceEvaluatingStart: Long): Pair<Long, Long> {
        val position = player?.currentPosition ?: 0L
        val positionFromStart = if (position > sentenceEvaluatingStart) position - sentenceEvaluatingStart else 0L
        val speed = player?.playbackSpeed ?: 1f
        val duration = player?.duration ?: 0L
        val durationFromStart = (duration - sentenceEvaluatingStart) / speed
        return (positionFromStart / speed).toLong() to durationFromStart.toLong()
    }

    fun getTranslationHeight(exactlyWidth: Int): Int {
        // Height to reserve at the given width: wrapped text plus operator bar, each 0 when
        // hidden.
        return getTranslationTextHeight(exactlyWidth) + getSentenceSplittingHeight()
    }

    fun getOperatorWidth(): Int {
        return if (binding.clOperator.isVisible) {
            binding.clOperator.apply(::manualWrapMeasure).measuredWidth
        } else {
            0
        }
    }

    private fun getTranslationTextHeight(exactlyWidth: Int): Int {
        return if (translationTextView.isVisible) {
            // Horizontal padding is removed so the text wraps at the width actually left for it.
            val width = exactlyWidth - (translationTextView.paddingLeft + translationTextView.paddingRight)
            translationTextView.apply { manualWrapMeasure(width) }.measuredHeight
        } else {
            0
        }
    }

    fun getTranslationTextWidth(): Int {
        return if (translationTextView.isVisible) {
            translationTextView.apply(::manualWrapMeasure).measuredWidth
        } else {
            0
        }
    }

    fun getSentenceSplittingHeight(): Int {
        return if (binding.clOperator.isVisible) {
            binding.clOperator.apply(::manualWrapMeasure).measuredHeight
        } else {
            0
        }
    }

    fun supportScrolling(usableSpace: Int) {
        gradientTextView.supportScrolling(usableSpace)
    }

    // Update visibility whenever the translation view re-renders text.
    private fun updateTranslationTextVisibility() {
        binding.gradientTextView.isVisible = !gradientTextView.text.isNullOrBlank()
    }

    private fun applyTranslationTextSize() {
        // A config size is used whenever the SDK is initialised and sets one. Otherwise the
        // default of 14 sp on tablets and 10 sp elsewhere applies only before any track is
        // injected. After that the current size stays.
        val textSize = getConfigKaraokeTextSizeSp()
            ?: if (trackInfo == null) {
                if (context.isTablet()) 14f
                else 10f
            } else {
                null
            }
        textSize ?: return
        gradientTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    private fun getConfigKaraokeTextSizeSp(): Float? {
        // Before SDK init the config is not read and null is returned.
        if (!PdpSDKManager.hasInit()) return null
        return PdpSDKManager.config.karaokeTextSizeSp
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listener registration and flow collection here are paired with their removal and cancel
        // in onDetachedFromWindow.
        activity?.player?.addListener(this)
        trackJob = activity?.lifecycleScope?.launch {
            activity.viewModel.currentPlayTrackFlow.collect { showTrack(it) }
        }
    }

    /**
     * Held so detach can cancel the collection; each attach launches a new one.
     */
    private var trackJob: Job? = null

    /**
     * While the translation switch is on, the playing sentence's translation (its segments'
     * translations, in order) is shown here, read along with the audio; without a sentence or a
     * translation the view goes.
     */
    private fun showTrack(track: TrackInfo?) {
        // Segment translations are joined with no separator and null ones are skipped; a track
        // without segments gives null text.
        val text = track?.sentence_evaluating?.mapNotNull { it.trans }?.joinToString("")
        val show = activity?.viewModel?.bookDataProvider?.isShowTranslate() == true && !text.isNullOrBlank()
        isVisible = show
        // The long-sentence bar goes with this view and with a sentence that has no split.
        if (!show || track?.hasLongSentenceSplit() != true) activity?.findViewById<View>(R.id.splitting_sentence_view)?.isVisible = false
        if (!show || track == null) return
        // The old animation stops before the new text goes in. Progress is reset to 0 of 1, then
        // startAnimator starts at once, after a wait or not at all.
        gradientTextView.stopAnimator()
        injectTrackInfo(track, track.hasLongSentenceSplit())
        setTranslationText(text)
        gradientTextView.setInitProgress(0L, 1L)
        startAnimator(activity?.player?.isPlaying == true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activity?.player?.removeListener(this)
        trackJob?.cancel()
        // Drops a start still waiting for the first split sentence.
        removeCallbacks(delayedTask)
    }
}
