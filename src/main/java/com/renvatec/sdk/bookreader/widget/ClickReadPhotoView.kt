/*
 * Shows one book page image in a zoomable PhotoView and draws click-read overlays on it: a dim
 * layer with cut-out track areas in the recite, follow-reading and repeat-reading modes, play
 * badges on video areas, and a blinking highlight of all areas. setBookPageInfo binds a page,
 * chooses its URL and starts the load. Once loaded, the bitmap is rescaled to its un-zoomed
 * display size and handed to the page's track, video and control elements. Mode, zoom permission
 * and padding come from the view model of the BookReaderActivity behind the context. Page changes
 * and emissions from the track-mode and zoom flows all lead to updateImageZoomEnable.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.BookPageImageInfo
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.TrackTagFlickerType
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.delegate.track.ITrackTagDraw
import com.renvatec.sdk.bookreader.delegate.track.TrackTagDrawImpl
import com.renvatec.sdk.bookreader.listener.BookPageChangeListener
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.widget.photoview.PhotoView
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.nb_tools.glide.load
import com.renvatec.sdk.nb_tools.isValid
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

import kotlinx.coroutines.launch

/**
 * initPlayTagDraw, drawTrackVideoTag and startTrackHintFlicker are overridden here, so the
 * TrackTagDrawImpl versions of those three are not used.
 */
class ClickReadPhotoView(
    context: Context,
    attributeSet: AttributeSet
) : PhotoView(context, attributeSet),ITrackTagDraw by TrackTagDrawImpl(), BookPageChangeListener {

    /**
     * The init block reads viewModel, so this lazy value is resolved while the view is being
     * constructed. That requires a context that is, or wraps, a BookReaderActivity.
     */
    private val activity by lazy(ActivityProvider(context))
    private val rectRadius by lazy(RectRadiusProvider(context))
    private val viewModel by lazy { activity.viewModel }
    private val bookDataProvider by lazy { activity.bookDataProvider }
    private var trackInfoList: List<TrackInfo> = ArrayList()
    private var videoInfoList: List<VideoInfo> = ArrayList()
    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#b3000000")
    }
    private val transparentRectPaint = Paint().apply {
        // CLEAR erases pixels, and only the dim layer is meant to be erased. That is why onDraw
        // draws into the saveLayer opened at its start; without that layer, the erase would also
        // remove the page image.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val repeatRectPaint = Paint().apply {
        color = Color.parseColor("#F6C344")
        // 255 * 0.3 = 76.5, truncated to 76.
        alpha = (255 * 0.3f).toInt()
    }
    private val borderPaint = Paint().apply {
        color = ResourcesUtil.getSkinColor(context, R.color.pdp_color_track_board)
        style = Paint.Style.STROKE
        strokeWidth = tabletDp2px(context, 1f)
        isAntiAlias = true
    }
    fun getTrackInfoList(): List<TrackInfo> = trackInfoList
    fun getVideoInfoList(): List<VideoInfo> = videoInfoList
    fun getTrackVideoList(): List<BaseElementInfo> = trackVideoList
    /**
     * Holds tracks and videos together, and is used only by the flicker highlight.
     */
    private var trackVideoList: List<BaseElementInfo> = ArrayList()
    var bookPage: BookPage? = null
    // 提示框闪烁的透明度（0 不绘制）与动画
    private var flickerAlpha = 0
    private var flickerAnimator: ValueAnimator? = null
    /**
     * Assigned by initPlayTagDraw from init, which runs before any draw. A draw before that would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var videoTagPaint: Paint
    private lateinit var videoTagIconPaint: Paint
    private val videoTagPath = Path()

    /**
     * Every listener and flow emission calls updateImageZoomEnable, whatever its value, because
     * that method reads the current state from the view model itself.
     */
    init {
        initPlayTagDraw(this)

        viewModel.addPageChangeListener(this)
        //监听轨道模式改变
        activity.lifecycleScope.launch {
            viewModel.trackModeStateFlow.collect(TrackModeCollector(this@ClickReadPhotoView))
        }
        //监听缩放状态改变
        activity.lifecycleScope.launch {
            viewModel.imageZoomStateFlow.collect(ZoomStateCollector(this@ClickReadPhotoView))
        }
    }

    override fun onBookPageChange(pageIndex: Int, bookPage: BookPage?) {
        // A page that is no longer shown goes back to its un-zoomed size.
        val page = this.bookPage
        // Zoom is kept when the new page is this one or its right half. For example, a view
        // holding page 5 keeps its scale when the new page is 4 and its rightBookPage is 5.
        if (page != null && page != bookPage && page != bookPage?.rightBookPage && scale != 1f) {
            setScale(1f)
        }
        updateImageZoomEnable()
    }

    /**
     * 自定义设置图像缩放类型
     */
    private fun setImageScaleType() {
        setPadding(
            0,
            viewModel.bookItemPaddingTopValue,
            0,
            viewModel.bookItemPaddingBottomValue
        )
        this.setAdjustViewBounds(true)
        // In landscape, the left page is aligned to its end edge and the right page to its start
        // edge, so that the two halves meet.
        val scaleType = if (viewModel.isLandscape() && viewModel.isNotV3orV4()) {
            if (bookPage?.isLeftPage == true) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
        } else null
        this.setScaleType(scaleType)
    }

    override fun onDraw(canvas: Canvas) {
        drawTitlePaddingRectBg(canvas)
        super.onDraw(canvas)
        // Everything after this point is drawn into an offscreen layer. restoreToCount composites
        // it, which lets the CLEAR paint cut holes in the dim layer only.
        val checkpoint = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        val trackMode = viewModel.currentTrackMode
        //背诵、跟读以及未在复读中的复读模式下，绘制半透明的底色。
        if (trackMode == TrackMode.RECITE
            || trackMode == TrackMode.FOLLOW_READING
            || (trackMode == TrackMode.REPEAT_READING && !activity.repeatReadingHelper.inProcess())
        ) {
            //只有非V3/V4格式才需要半透明的底色
            if (viewModel.isNotV3orV4()) {
                canvas.drawRect(
                    0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint
                )
            }

        }
        // Moves the origin to the content area and applies the fit matrix, so that the rects from
        // getShowRect are drawn in the image's coordinates rather than the view's.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.concat(getFitMatrix())
        //复读模式下，轨道区域清除半透明底色并绘制边框
        if (trackMode == TrackMode.REPEAT_READING) {
            //如果在复读中，只需要展示复读轨道
            val list = if (activity.repeatReadingHelper.inProcess()) {
                // Matches by equals against the helper's list, so only the tracks being repeated
                // get cut out.
                trackInfoList.filter {
                    //是复读轨道
                    activity.repeatReadingHelper.allTrackInfoList.indexOf(it) != -1
                }
            } else {
                trackInfoList
            }
            drawTrackRect(canvas, list)
        }
        drawTrackVideoTag(canvas)
        canvas.restoreToCount(checkpoint)
    }

    /**
     * Runs before super.onDraw, filling only the top padding band that the image leaves uncovered.
     */
    private fun drawTitlePaddingRectBg(canvas: Canvas) {
        //上边padding区域绘制底色，遮盖顶部
        ContextCompat.getDrawable(context, R.drawable.pdp_shape_title_bg)?.let {
            it.setBounds(0, 0, width, paddingTop)
            it.draw(canvas)
        }
    }

    /**
     * For each track, the CLEAR pass removes the dim fill inside the rounded rect, and the stroke
     * then outlines it.
     */
    private fun drawTrackRect(canvas: Canvas, trackList: List<TrackInfo>) {
        trackList.forEach {
            val rectF = it.getShowRect()
            canvas.drawRoundRect(rectF, rectRadius, rectRadius, transparentRectPaint)
            canvas.drawRoundRect(rectF, rectRadius, rectRadius, borderPaint)
        }
    }

    internal fun updateImageZoomEnable(){
        // The overlays of repeat, follow and recite reading are drawn un-zoomed, so zoom is only
        // offered in normal and continue reading, and only while the view model allows it.
        val trackMode = viewModel.currentTrackMode
        val zoomable = viewModel.imageZoomStateFlow.value &&
                (trackMode == TrackMode.NORMAL || trackMode == TrackMode.CONTINUE_READING)
        // The property is written only when the value changes, but the view always redraws.
        if (isZoomable != zoomable) isZoomable = zoomable
        invalidate()
    }

    fun setBookPageInfo(
        bookPage: BookPage?,
        requestListener: (Boolean, Bitmap?) -> Unit
    ) {
        // bookPage is set first, because setImageScaleType reads isLeftPage and the load callback
        // compares against it.
        this.bookPage = bookPage
        setImageScaleType()
        setTrackInfoList(bookPage?.track_info ?: emptyList())
        setVideoInfoList(bookPage?.video_info ?: emptyList())
        setTrackVideoList((bookPage?.track_info ?: emptyList()) + (bookPage?.video_info ?: emptyList()))
        // page_url_source wins when it is non-empty; otherwise page_url is used.
        val url = bookPage?.page_url_source?.takeIf { it.isNotEmpty() } ?: bookPage?.page_url
        if (url.isNullOrEmpty()) {
            setImageDrawable(null)
            // With no URL, the image is cleared and the listener receives false. Middle and end
            // fill pages still report true, because BitmapResultCallback counts them as loaded.
            BitmapResultCallback(requestListener, bookPage?.fillPageType).invoke(false)
            return
        }
        val onLoaded: (Boolean, Bitmap?) -> Unit = { success, _ ->
            // Only a result for the page still shown here counts.
            if (this.bookPage === bookPage) {
                if (success) onPageBitmapShown(bookPage)
                // Passes imageBitmap, which is the scaled copy if onPageBitmapShown replaced it.
                requestListener(success, imageBitmap)
            }
        }
        load(url, ImageRequestCallback(onLoaded, bookPage?.fillPageType))
    }

    /**
     * The page bitmap is scaled to the size it is shown at (un-zoomed), and handed to the page's
     * elements, whose fractional rects are then measured on it.
     */
    private fun onPageBitmapShown(bookPage: BookPage?) {
        val bitmap = imageBitmap ?: return
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        var shown = bitmap
        if (contentWidth > 0 && contentHeight > 0) {
            // Example: with a content size of 1000x800 and a bitmap of 2000x1000, fit = min(0.5,
            // 0.8) = 0.5. The bitmap is shown at 1000x500 and replaced by that scaled copy.
            val fit = minOf(contentWidth / bitmap.width.toFloat(), contentHeight / bitmap.height.toFloat())
            val showWidth = (bitmap.width * fit).toInt()
            val showHeight = (bitmap.height * fit).toInt()
            // No copy is made when the size already matches, or when rounding yields zero.
            if (showWidth > 0 && showHeight > 0 && (showWidth != bitmap.width || showHeight != bitmap.height)) {
                shown = Bitmap.createScaledBitmap(bitmap, showWidth, showHeight, true)
                setImageBitmap(shown)
            }
        }
        bookPage ?: return
        // Records both the shown size and the original size, so that element rects can be related
        // to either.
        bookPage.imageInfo = BookPageImageInfo(
            shown.width.toFloat(), shown.height.toFloat(), bitmap.width.toFloat(), bitmap.height.toFloat()
        )
        bookPage.track_info?.forEach { it.scaleBitmap = shown }
        bookPage.video_info?.forEach { it.scaleBitmap = shown }
        bookPage.control_info?.forEach { it.scaleBitmap = shown }
        invalidate()
    }

    override fun startTrackHintFlicker(type: TrackTagFlickerType){
        // Does nothing until a valid bitmap is shown. A new call cancels a running blink and
        // restarts it.
        if (!bitmapHasShow()) return
        flickerAnimator?.cancel()
        // Two blinks of the click-read areas.
        flickerAnimator = ValueAnimator.ofInt(0, 255, 0, 255, 0).apply {
            duration = 1200L
            addUpdateListener {
                flickerAlpha = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    override fun initPlayTagDraw(view: ClickReadPhotoView) {
        videoTagPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesUtil.getSkinColor(view.context, R.color.pdp_theme)
            style = Paint.Style.FILL
        }
        videoTagIconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    //视频轨道漂浮框绘制。
    override fun drawTrackVideoTag(canvas: Canvas) {
        // A small play badge at the top-right corner of each video area.
        val radius = tabletDp2px(context, 7f)
        videoInfoList.forEach {
            val rect = it.getShowRect()
            if (rect.isEmpty) return@forEach
            val cx = rect.right - radius
            val cy = rect.top + radius
            canvas.drawCircle(cx, cy, radius, videoTagPaint)
            videoTagPath.reset()
            // With a radius of 10, the triangle's points are (cx-3.5, cy-4.5), (cx+5, cy) and
            // (cx-3.5, cy+4.5), giving a right-pointing play arrow.
            videoTagPath.moveTo(cx - radius * 0.35f, cy - radius * 0.45f)
            videoTagPath.lineTo(cx + radius * 0.5f, cy)
            videoTagPath.lineTo(cx - radius * 0.35f, cy + radius * 0.45f)
            videoTagPath.close()
            canvas.drawPath(videoTagPath, videoTagIconPaint)
        }
        // The flicker after a tap on empty space: every click-read area lights up briefly.
        if (flickerAlpha > 0) {
            // These paints are shared with drawTrackRect, so their alphas are scaled for this pass
            // and then restored. Example: fill alpha 76 with flickerAlpha 128 gives 76*128/255 =
            // 38, while the border takes 128 directly.
            val fillAlpha = repeatRectPaint.alpha
            val borderAlpha = borderPaint.alpha
            repeatRectPaint.alpha = fillAlpha * flickerAlpha / 255
            borderPaint.alpha = flickerAlpha
            trackVideoList.forEach {
                val rectF = it.getShowRect()
                canvas.drawRoundRect(rectF, rectRadius, rectRadius, repeatRectPaint)
                canvas.drawRoundRect(rectF, rectRadius, rectRadius, borderPaint)
            }
            repeatRectPaint.alpha = fillAlpha
            borderPaint.alpha = borderAlpha
        }
    }

    /**
     * Null while the drawable is absent or is not a BitmapDrawable.
     */
    val imageBitmap: Bitmap?
        get() = (drawable as? BitmapDrawable)?.bitmap

    fun bitmapHasShow(): Boolean {
        return imageBitmap.isValid()
    }

    fun setTrackInfoList(list: List<TrackInfo>) {
        trackInfoList = list
        invalidate()
    }

    fun setTrackVideoList(list: List<BaseElementInfo>) {
        trackVideoList = list
        invalidate()
    }

    fun setVideoInfoList(list: List<VideoInfo>) {
        videoInfoList = list
        invalidate()
    }
}
