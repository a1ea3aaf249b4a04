/*
 * Shows one track element on a reader page as a bordered box, a play-animation icon and an
 * optional bitmap, all sized from the element's show rect. addElementToPage builds and positions a
 * fresh instance on the container and links a TrackInfoContainer, which clicks then show or hide.
 * setTrackDrawBitmap stores a bitmap and invalidates an overlay child; the overlay's onDraw calls
 * back into drawTrackBitmap, which refills the shared scratch rects on each pass. Of the player
 * callbacks, only onIsPlayingChanged does anything: it drives the icon's frame animation.
 * Translation requests go to a TrackTranslationProcessor built with this view's viewModel.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.media3.common.Player

import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.delegate.track.ITrackClickScale
import com.renvatec.sdk.bookreader.delegate.track.TrackClickAnimationDelegate
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.widget.reader.translation.TrackTranslationProcessor
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.renvatec.sdk.reader.databinding.PdpTrackViewBinding
import com.renvatec.sdk.sdk_rj.R

/**
 * Click scaling comes from a TrackClickAnimationDelegate, which is bound to this view in init.
 */
class TrackElementView(context: Context) : BaseElementView<TrackInfo>(context),
    PlayerListener, ITrackClickScale by TrackClickAnimationDelegate() {
    /**
     * Set by addElementToPage only when the container is a TrackInfoContainer. While it is null,
     * clicks and playTrackInfo do nothing.
     */
    internal var trackInfoContainer: TrackInfoContainer? = null
    val binding = PdpTrackViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var trackDrawBitmap: Bitmap? = null
    /**
     * Key of the last logged draw, so the draw log runs only when the bitmap size or the target
     * rect changes.
     */
    private var lastTrackBitmapLogKey: String? = null

    private val trackTranslationTask = TrackTranslationProcessor(viewModel, this)

    /**
     * Two density-independent pixels, truncated to whole pixels; at density 2.75 this is 5.5,
     * which becomes 5.
     */
    private val borderWidth by lazy {
        (2 * context.resources.displayMetrics.density).toInt()
    }

    private val trackBitmapPaint =
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val trackViewRect = Rect()
    private val trackImageRect = Rect()
    private val trackContentRect = Rect()
    private val trackDrawRect = RectF()
    private val trackBitmapOverlay = TrackBitmapOverlayView(context)

    init {
        // Lets child views draw outside this view's bounds.
        clipChildren = false
        // The overlay sits directly below the play animation icon
        binding.root.addView(
            trackBitmapOverlay,
            binding.root.indexOfChild(binding.ivTrackPlayAnim),
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Runs after the overlay is added, so the delegate receives the fully built view.
        initTrackClickScaleDelegate(this)
    }

    /**
     * Only the image's height is set from the show rect, truncated to an Int; width comes from the
     * layout.
     */
    override fun initElementInfo(info: TrackInfo, isAdd: Boolean) {
        binding.ivTrack.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = info.getShowRect().height().toInt()
        }

        binding.viewTrack.borderColor =
            ResourcesUtil.getSkinColor(context, R.color.pdp_color_track_board)

        binding.ivTrackPlayAnim.apply {
            setImageDrawable(
                ResourcesUtil.getSkinDrawable(
                    context,
                    R.drawable.pdp_repeat_play_icon_frame_anim
                )
            )
            ResourcesUtil.setSkinBackground(this, R.drawable.pdp_track_play_icon_bg)

        }
    }

    /**
     * Toggles the linked container, hiding it if it is showing and showing it otherwise.
     */
    override fun onElementClick() {
        if (trackInfoContainer?.isShowing() == true) {
            trackInfoContainer?.hide()
        } else {
            playTrackInfo()
        }
    }

    fun playTrackInfo() {
        trackInfoContainer?.show()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        anim(isPlaying)
    }

    /**
     * Stopping also sets the skin drawable again, so the next true callback starts whatever
     * drawable is then on the view.
     */
    private fun anim(isPlaying: Boolean) {
        val view = binding.ivTrackPlayAnim
        val drawable = view.drawable as? AnimationDrawable
        if (isPlaying) {
            // Skipping start when the animation is already running makes repeated "playing"
            // callbacks harmless.
            if (drawable != null && !drawable.isRunning) {
                drawable.start()
            }
        } else {
            drawable?.stop()
            view.setImageDrawable(
                ResourcesUtil.getSkinDrawable(context, R.drawable.pdp_repeat_play_icon_frame_anim)
            )
        }
    }

    /**
     * These callbacks are empty; only the playing state affects this view.
     */
    override fun onEvents(player: IMediaPlayer, events: Player.Events) {

    }

    override fun onPlayerError(error: Exception) {

    }

    override fun onPlayerStateChanged(playbackState: Int) {
    }

    override fun onProgressUpdate(position: Long) {

    }

    override fun onVolumeChanged(volume: Float) {

    }

    override fun onPlayerSpeedChanged(speed: Float) {
    }

    /**
     * After the container is hidden and dropped, clicks no longer open anything until another
     * container is linked.
     */
    fun stopPlayTrackInfo() {
        trackInfoContainer?.forSDKHide()
        trackInfoContainer = null
    }

    fun trackVisibility(isVisible: Boolean) {
        binding.ivTrack.isVisible = isVisible
        binding.viewTrack.isVisible = isVisible
    }

    /**
     * This works as a factory and does not add this instance. Example: a show rect at left 100,
     * top 50, size 300x40, with a border width of 4 gives a 304x44 view placed at x 98, y 48.
     */
    override fun addElementToPage(container: BaseElementContainer<*>, elementInfo: TrackInfo): BaseElementView<TrackInfo> {
        val rect = elementInfo.getShowRect()
        val view = TrackElementView(context)
        view.initElementInfo(elementInfo, true)
        view.clipChildren = false
        // The border is drawn around the element, so the view grows by its width
        container.addView(
            view,
            ViewGroup.LayoutParams(
                rect.width().toInt() + borderWidth,
                rect.height().toInt() + borderWidth
            )
        )
        view.x = rect.left - borderWidth / 2f
        view.y = rect.top - borderWidth / 2f
        // The sentence's rect for the click hit test, and the container a click toggles.
        view.showViewRectF = rect
        view.trackInfoContainer = container as? TrackInfoContainer
        return view
    }

    /**
     * The draw rect is set here and computed again on each draw, so a later change to the show
     * rect still takes effect.
     */
    fun setTrackDrawBitmap(bitmap: Bitmap?) {
        trackDrawBitmap = bitmap
        Log.d(
            TRACK_BITMAP_DEBUG_TAG,
            "setTrackDrawBitmap: hasBitmap=${bitmap != null}, size=${bitmap?.width}x${bitmap?.height}"
        )
        trackBitmapOverlay.invalidate()
        updateTrackDrawRect(bitmap)
    }

    override fun translationElementView(elementInfo: TrackInfo, desiredRectF: RectF?) {
        trackTranslationTask.translationModifiedData(elementInfo, desiredRectF)
    }

    /**
     * The view and image rects are filled only for the log. Drawing is skipped when the target has
     * zero or negative width or height, and the whole bitmap is stretched into the draw rect.
     */
    private fun drawTrackBitmap(canvas: Canvas) {
        trackDrawBitmap?.let { bitmap ->
            trackViewRect.set(0, 0, width, height)
            binding.ivTrack.getHitRect(trackImageRect)
            updateTrackDrawRect(bitmap)
            if (trackDrawRect.width() <= 0f || trackDrawRect.height() <= 0f) return
            logTrackBitmapDraw(bitmap)
            trackContentRect.set(0, 0, bitmap.width, bitmap.height)
            canvas.drawBitmap(bitmap, trackContentRect, trackDrawRect, trackBitmapPaint)
        }
    }

    /**
     * Each size uses the show rect's size if it is positive, then the bitmap's size, then this
     * view's size. Example: a 300x40 show rect with a border width of 4 gives a rect from 4,4 to
     * 304,44. The offset is the full border width, not half of it.
     */
    private fun updateTrackDrawRect(bitmap: Bitmap?) {
        val offset = borderWidth.toFloat()
        val drawWidth = elementInfo?.getShowRect()?.width()?.takeIf { it > 0f }
            ?: bitmap?.width?.toFloat()
            ?: width.toFloat()
        val drawHeight = elementInfo?.getShowRect()?.height()?.takeIf { it > 0f }
            ?: bitmap?.height?.toFloat()
            ?: height.toFloat()
        trackDrawRect.set(
            offset,
            offset,
            offset + drawWidth,
            offset + drawHeight,
        )
    }

    /**
     * Not clickable, not focusable and hidden from accessibility, so it only paints the bitmap and
     * takes no focus or accessibility role.
     */
    private inner class TrackBitmapOverlayView(context: Context) : View(context) {
        init {
            isClickable = false
            isFocusable = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        override fun onDraw(canvas: Canvas) {
            drawTrackBitmap(canvas)
        }
    }

    /**
     * Two draws that have the same bitmap size and target rect produce the same key, so only the
     * first of them is logged.
     */
    private fun logTrackBitmapDraw(bitmap: Bitmap) {
        // Only log when the drawn bitmap or its target rect changes
        val logKey = "${bitmap.width}x${bitmap.height}-${formatRect(trackDrawRect)}"
        if (lastTrackBitmapLogKey == logKey) return
        lastTrackBitmapLogKey = logKey
        Log.d(
            TRACK_BITMAP_DEBUG_TAG,
            "drawTrackBitmap: viewRect=${trackViewRect.left},${trackViewRect.top},${trackViewRect.right},${trackViewRect.bottom}, imageRect=${trackImageRect.left},${trackImageRect.top},${trackImageRect.right},${trackImageRect.bottom}, drawRect=${formatRect(trackDrawRect)}, contentRect=${trackContentRect.left},${trackContentRect.top},${trackContentRect.right},${trackContentRect.bottom}, borderWidth=$borderWidth, widgetWidth=$width, widgetHeight=$height"
        )
    }

    private fun formatRect(rect: RectF): String {
        return "${rect.left},${rect.top},${rect.right},${rect.bottom}"
    }

    companion object {
        const val MAX_SCALE = 1.4f
        private const val TRACK_BITMAP_DEBUG_TAG = "TrackBitmapDebug"
    }
}
