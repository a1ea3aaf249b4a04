package com.renvatec.sdk.bookreader.widget.reader

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import androidx.core.animation.doOnEnd
import androidx.core.view.isVisible
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.widget.RectRadiusProvider
import com.renvatec.sdk.sdk_rj.R

/**
 * A recite area. Before reciting it is picked or unpicked by a tap; while reciting it covers the
 * text and shows its place in the order, and it opens up again once recited.
 */
class TrackReciteElementView(context: Context) : BaseElementView<TrackInfo>(context) {
    private var isChecked = false
    private val themeColor = ResourcesUtil.getSkinColor(context, R.color.pdp_theme)
    private val boardColor = ResourcesUtil.getSkinColor(context, R.color.pdp_color_track_board)
    private val strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
    private val radius = RectRadiusProvider(context)()
    private val shape = GradientDrawable().apply { cornerRadius = radius }
    private val orderView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        isVisible = false
    }

    init {
        background = shape
        addView(orderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { onElementClick() }
        showNormal()
    }

    override fun initElementInfo(elementInfo: TrackInfo, isAdd: Boolean) {
        if (isAdd) checkTrack(false)
    }

    /**
     * Picks or unpicks the area (a tap, or select all) for the recitation.
     */
    fun checkTrack(checked: Boolean) {
        if (checked != isChecked) elementInfo?.let { viewModel.reciteSelectedTrackInfo(checked, it) }
        isChecked = checked
        showNormal()
    }

    /**
     * Covers the text; order is the area's zero-based place in the recitation.
     */
    fun startRecite(order: Int, info: TrackInfo) {
        orderView.text = "${order + 1}"
        orderView.isVisible = true
        shape.setColor(themeColor)
        shape.setStroke(strokeWidth, themeColor)
    }

    fun recitingTrack() {
        shape.setColor(themeColor)
        shape.setStroke(strokeWidth * 2, boardColor)
    }

    fun recitedTrack() {
        orderView.isVisible = false
        shape.setColor(Color.TRANSPARENT)
        shape.setStroke(strokeWidth, themeColor)
    }

    /**
     * A short sideways shake around the current place, then onEnd.
     */
    fun shakeSelf(onEnd: () -> Unit) {
        val x = translationX
        val d = 6 * resources.displayMetrics.density
        ObjectAnimator.ofFloat(this, "translationX", x, x - d, x + d, x - d, x + d, x).apply {
            duration = 400L
            doOnEnd { onEnd() }
        }.start()
    }

    fun reciteFinish() {
        orderView.isVisible = false
        showNormal()
    }

    fun showTrackShadow(show: Boolean) {
        foreground = if (show) GradientDrawable().apply {
            cornerRadius = radius
            setColor(SHADOW_COLOR)
        } else null
    }

    private fun showNormal() {
        shape.setColor(if (isChecked) Color.argb(77, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)) else Color.TRANSPARENT)
        shape.setStroke(strokeWidth, if (isChecked) themeColor else boardColor)
    }

    /**
     * Picks or unpicks the area for reciting; not while a recitation runs (the area is then not clickable).
     */
    override fun onElementClick() {
        if (!isClickable) return
        checkTrack(!isChecked)
    }

    private companion object {
        const val SHADOW_COLOR = 0x66000000
    }
}
