/*
 * Paints a dimming overlay whose shape follows the view model's current track mode. In
 * repeat-reading mode, unless an evaluation is in progress, it dims the view and punches rounded,
 * outlined holes at each track's show rect from setTrackInfoList. Recite and follow-reading modes
 * dim the whole view, and other modes add nothing.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

class PageShadow @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private var trackInfoList: List<TrackInfo> = ArrayList()
    private val activity by lazy(PageShadowActivityProvider(context))
    private val viewModel: BookVM by lazy { ViewModelProvider(activity)[BookVM::class.java] }
    private val backgroundPaint: Paint = Paint().apply {
        // Semi-transparent black used for the dim fill.
        color = Color.parseColor("#b3000000")
    }
    private val rectRadius by lazy(PageShadowRectRadiusProvider(context))
    private val rectPaint: Paint = Paint().apply {
        // CLEAR sets covered pixels to transparent, so drawing with this paint erases the dim fill
        // in the track areas.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val borderPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.pdp_theme)
        style = Paint.Style.STROKE
        strokeWidth = context.tabletDp2px(1f)
        isAntiAlias = true
    }

    /**
     * The new list is only painted on the next draw; this method does not invalidate.
     */
    fun setTrackInfoList(list: List<TrackInfo>) {
        trackInfoList = list
    }

    override fun onDraw(canvas: Canvas) {
        when (viewModel.currentTrackMode) {
            TrackMode.REPEAT_READING -> { //跟读模式
                val isEvaluating = activity.repeatReadingHelper.inProcess()
                if (isEvaluating) { //评测时不绘制
                    super.onDraw(canvas)
                } else {
                    val canvasSave = canvas.save()
                    // The offscreen layer confines CLEAR to the dim rect drawn into it, so the
                    // holes erase only that fill and not what was already on the canvas.
                    val count = canvas.saveLayer(
                        0f, 0f, width.toFloat(), height.toFloat(), null
                    )
                    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
                    // Cut each track area out of the dimmed layer and outline it
                    trackInfoList.forEach {
                        it.getShowRect().apply {
                            canvas.drawRoundRect(this, rectRadius, rectRadius, rectPaint)
                            // The outline is drawn after the clear so it sits on the hole's edge
                            // instead of being erased.
                            canvas.drawRoundRect(this, rectRadius, rectRadius, borderPaint)
                        }
                    }
                    // Composites the layer, holes included, back onto the canvas before the
                    // default drawing.
                    canvas.restoreToCount(count)
                    super.onDraw(canvas)
                    canvas.restoreToCount(canvasSave)
                }
            }

            TrackMode.RECITE, TrackMode.FOLLOW_READING -> {
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
                super.onDraw(canvas)
            }

            else -> super.onDraw(canvas)
        }
    }
}
