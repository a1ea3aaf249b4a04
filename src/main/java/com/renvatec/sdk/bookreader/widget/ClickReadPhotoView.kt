package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.TrackTagFlickerType
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.delegate.track.ITrackTagDraw
import com.renvatec.sdk.bookreader.delegate.track.TrackTagDrawImpl
import com.renvatec.sdk.bookreader.listener.BookPageChangeListener
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.widget.photoview.PhotoView
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

import kotlinx.coroutines.launch

class ClickReadPhotoView(
    context: Context,
    attributeSet: AttributeSet
) : PhotoView(context, attributeSet),ITrackTagDraw by TrackTagDrawImpl(), BookPageChangeListener {

    /**
     * Each lazy provider runs at most once per view; init reaches viewModel, so the activity
     * lookup happens during construction.
     */
    private val activity by lazy(ActivityProvider(context))
    private val rectRadius by lazy(RectRadiusProvider(context))
    private val viewModel by lazy { activity.viewModel }
    private val bookDataProvider by lazy { activity.bookDataProvider }
    private var trackInfoList: List<TrackInfo> = ArrayList()
    private var videoInfoList: List<VideoInfo> = ArrayList()
    private val backgroundPaint = Paint().apply {
        // Alpha 0xb3 is 179 of 255, about 70% opaque black.
        color = Color.parseColor("#b3000000")
    }
    private val transparentRectPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val repeatRectPaint = Paint().apply {
        color = Color.parseColor("#F6C344")
        // 255 * 0.3 = 76.5, which truncates to an alpha of 76.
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
    private var trackVideoList: List<BaseElementInfo> = ArrayList()
    var bookPage: BookPage? = null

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
        JniLib1789960911.cV(this, pageIndex, bookPage, 777)
    }

    /**
     * 自定义设置图像缩放类型
     */
    private fun setImageScaleType() {
        setPadding(
            0,
            viewModel.bookItemPaddingTop_2,
            0,
            viewModel.bookItemPaddingBottom_2
        )
        this.setAdjustViewBounds(true)
        val scaleType = if (viewModel.isLandscape() && viewModel.isNotV3orV4()) {
            // In a landscape spread, left pages sit at the right edge and right pages at the left,
            // so the two meet in the middle.
            if (bookPage?.isLeftPage() == true) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
        } else null
        this.setScaleType(scaleType)
    }

    override fun onDraw(canvas: Canvas) {
        // This is drawn before super.onDraw so the page image paints over it; it covers only the
        // top padding band.
        drawTitlePaddingRectBg(canvas)
        super.onDraw(canvas)
        // The offscreen layer keeps the CLEAR paint's effect inside this layer, so track rects cut
        // holes in the dim overlay only, not in the page bitmap super.onDraw already drew.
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
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        // Track rects are in image coordinates, so the padding offset and fit matrix map them onto
        // the displayed bitmap.
        canvas.concat(getFitMatrix())
        //复读模式下，轨道区域清除半透明底色并绘制边框
        if (trackMode == TrackMode.REPEAT_READING) {
            //如果在复读中，只需要展示复读轨道
            val list = if (activity.repeatReadingHelper.inProcess()) {
                // Only tracks that indexOf finds in the repeat list are cleared; all others stay
                // dimmed.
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
        // This undoes the layer, translate and concat together, so drawing after onDraw is back in
        // view coordinates.
        canvas.restoreToCount(checkpoint)
    }

    private fun drawTitlePaddingRectBg(canvas: Canvas) {
        //上边padding区域绘制底色，遮盖顶部
        ContextCompat.getDrawable(context, R.drawable.pdp_shape_title_bg)?.let {
            it.setBounds(0, 0, width, paddingTop)
            it.draw(canvas)
        }
    }

    private fun drawTrackRect(canvas: Canvas, trackList: List<TrackInfo>) {
        trackList.forEach {
            val rectF = it.getShowRect()
            canvas.drawRoundRect(rectF, rectRadius, rectRadius, transparentRectPaint)
            // The border is stroked after the clear; the other way round, CLEAR would erase the
            // border's inner half along the rect edge.
            canvas.drawRoundRect(rectF, rectRadius, rectRadius, borderPaint)
        }
    }

    internal fun updateImageZoomEnable(){
        JniLib1789960911.cV(this, 787)
    }

    fun setBookPageInfo(
        bookPage: BookPage?,
        requestListener: (Boolean, Bitmap?) -> Unit
    ) {
        JniLib1789960911.cV(this, bookPage, requestListener, 778)
    }

    override fun startTrackHintFlicker(type: TrackTagFlickerType){
        JniLib1789960911.cV(this, type, 782)
    }

    override fun initPlayTagDraw(view: ClickReadPhotoView) {
        JniLib1789960911.cV(this, view, 776)
    }

    //视频轨道漂浮框绘制。
    override fun drawTrackVideoTag(canvas: Canvas) {
        JniLib1789960911.cV(this, canvas, 774)
    }

    fun getImageBitmap(): Bitmap? {
        return JniLib1789960911.cL(this, 775) as Bitmap?
    }



    fun bitmapHasShow(): Boolean {
        return JniLib1789960911.cZ(this, 773)
    }

    fun setTrackInfoList(list: List<TrackInfo>) {
        JniLib1789960911.cV(this, list, 779)
    }

    fun setTrackVideoList(list: List<BaseElementInfo>) {
        JniLib1789960911.cV(this, list, 780)
    }

    fun setVideoInfoList(list: List<VideoInfo>) {
        JniLib1789960911.cV(this, list, 781)
    }
}
